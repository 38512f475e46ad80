/*
 * Start screen whose two buttons change meaning with login state. onCreate sets their labels from
 * MyApplication.memberId, and the click handlers read the labels back to pick the next screen.
 * With no member id, the first button leads to verification-code login and the second to
 * MainActivity. With one, the first leads to MainActivity and the second to BindingTypeActivity.
 */
package com.ixlarex.xddiandong.acrivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;

public class LoginActivity extends Activity {

    //标题栏返回按键
    @OnClick(R.id.title_left)
    void left(){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // On Lollipop and later the content extends under a transparent status bar; earlier
        // versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //清除透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //内容延伸到状态栏下方
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏背景色为透明色
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        //根据用户ID设置两个按钮的文字
        if (MyApplication.memberId == null || MyApplication.memberId.equals("")) {
            mLoginRegister.setText(getString(R.string.login_name));
            mVirtualExperienceBtn.setText(getString(R.string.virtual_experience));
        } else {
            mLoginRegister.setText(getString(R.string.virtual_experience));
            mVirtualExperienceBtn.setText(getString(R.string.now_binding));
        }
    }

    @Bind(R.id.login_register)
    Button mLoginRegister;
    @OnClick(R.id.login_register)
    void login() {
        // The label holds the state: comparing it with login_name picks the target, so the texts
        // set in onCreate must stay in step with these checks.
        if (mLoginRegister.getText().toString().equals(getString(R.string.login_name))) {
            startActivity(new Intent(this, VerificationCodeActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
    }
    //虚拟体验与绑定车辆
    @Bind(R.id.virtual_experience_btn)
    Button mVirtualExperienceBtn;
    @OnClick(R.id.virtual_experience_btn)
    void virtual_experience() {
        // The virtual_experience label is only set here when logged out; the now_binding label
        // leads to BindingTypeActivity.
        if (mVirtualExperienceBtn.getText().toString().equals(getString(R.string.virtual_experience))) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, BindingTypeActivity.class));
        }
    }
}
