/*
 * Offers three ways to bind a vehicle and starts a separate screen for each: QuitActivity for
 * Bluetooth scanning, CodeActivity for typing a device code and HandBindingActivity for scanning a
 * code. This screen is not finished when it starts another, so backing out of a binding screen
 * returns here.
 */
package com.ixlarex.xddiandong.acrivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixlarex.xddiandong.R;

/**
 * 选择绑定方式：蓝牙绑定、设备码绑定、扫码绑定
 */
public class BindingTypeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_type);
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.ble_binding).setOnClickListener(this);
        findViewById(R.id.code_binding).setOnClickListener(this);
        findViewById(R.id.scan_binding).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; the title-bar back button just finishes this
        // screen, and any other id is ignored.
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.ble_binding://蓝牙扫描绑定车辆
                startActivity(new Intent(this, QuitActivity.class));
                break;
            case R.id.code_binding://输入设备码绑定
                startActivity(new Intent(this, CodeActivity.class));
                break;
            case R.id.scan_binding://扫码绑定
                startActivity(new Intent(this, HandBindingActivity.class));
                break;
            default:
                break;
        }
    }
}
