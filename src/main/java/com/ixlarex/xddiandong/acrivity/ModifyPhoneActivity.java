/*
 * Screen where the user enters a new phone number. get_code_btn checks the number and forwards it
 * to GetCodeActivity as the "phone" extra. left() closes the screen.
 */
package com.ixlarex.xddiandong.acrivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.utils.ToastUtils;

/**
 * 修改手机号码
 */
public class ModifyPhoneActivity extends BaseActivity {
    @Bind(R.id.phone)
    EditText mPhone;

    @Bind(R.id.title)
    TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone_number);
        ButterKnife.bind(this);
        mTitle.setText("");
    }

    @OnClick(R.id.title_left)
    void left() {
        finish();
    }

    @OnClick(R.id.get_code_btn)
    void get_code_btn() {
        // Emptiness is tested on the trimmed text, but the length rule on the raw text. Spaces
        // therefore count toward the required 11 characters, and the raw text is what is
        // forwarded.
        if (TextUtils.isEmpty(mPhone.getText().toString().trim())) {
            ToastUtils.showToast(appContext, "请输入手机号");
        } else if (mPhone.getText().toString().length() != 11) {
            ToastUtils.showToast(appContext, "请输入正确的手机号");
        } else {
            Intent intent = new Intent(this, GetCodeActivity.class);
            intent.putExtra("phone", mPhone.getText().toString());
            // This screen stays open underneath GetCodeActivity, so going back returns here with
            // the number still typed.
            startActivity(intent);
        }
    }
}
