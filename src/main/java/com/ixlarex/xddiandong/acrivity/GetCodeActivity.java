/*
 * Confirms a phone number by SMS code and then makes it the account's login phone. onCreate reads
 * the number from the intent, requests a code and starts a 60-second countdown. When the code view
 * reports six characters, the code is checked on the server. On result "1" a confirmation popup is
 * built; confirming it posts the change, saves the number under LOGINNAME and closes the screen.
 * The steps share the phone, countDownTimer, popupWindow and popupView fields, so showConfirmPopup
 * depends on showModifyPhonePopup having filled the popup fields first.
 */
package com.ixlarex.xddiandong.acrivity;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.ixlarex.xddiandong.utils.CodeCountDownTimer;
import com.ixlarex.xddiandong.utils.MobileVerifyView;
import com.ixlarex.xddiandong.utils.ToastUtils;

import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;
import app.core.net.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetCodeActivity extends BaseActivity {


    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.again_code)
    TextView mAgaincode;
    /**
     * Created in onCreate after the first code request; again_code and the failed-check branch
     * both use this same instance.
     */
    private CodeCountDownTimer countDownTimer;
    @Bind(R.id.code)
    MobileVerifyView mobileVerifyView;
    /**
     * Taken from the "phone" intent extra. It feeds all three request bodies and the popup text,
     * and it is saved on a successful change.
     */
    String phone;
    private PopupWindow popupWindow;
    View popupView;
    @Bind(R.id.select_size_layout)
    LinearLayout selectSizeFragmentLayout;
    String verifyCode;

    /**
     * Posts the phone and entered code. Result "1" opens the confirmation popup. Any other result
     * cancels the countdown and calls its onFinish directly, then shows the server message. A body
     * that cannot be parsed, or that lacks "result", is only printed.
     */
    private void checkVerifyCode(final String code) {
        HttpClient.post(ApiUrls.VERIFY_CODE_URL, buildVerifyCodeParams(code), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse response, Exception exception) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String body) {
                System.out.println("验证码"+body);
                try {
                    JSONObject json=new JSONObject(body);
                    if (json.getString("result").equals("1")){
                            showModifyPhonePopup();
                    }else {
                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                        ToastUtils.showToast(appContext, json.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On result "1" the phone is saved as LOGINNAME and the activity closes; any other result
     * keeps the screen open and shows the server message.
     */
    private void modifyPhone() {
        HttpClient.post(ApiUrls.MODIFY_PHONE_URL, buildModifyPhoneParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse response, Exception exception) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String body) {
                System.out.println("修改手机号" + body);

                try {
                    JSONObject json=new JSONObject(body);
                    if (json.getString("result").equals("1")){
                            BleHelper.putStringPref(appContext, "LOGINNAME", phone);
                            finish();
                    }else {
                        ToastUtils.showToast(appContext, json.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * A new popup and view are built on every successful check.
     */
    private void showModifyPhonePopup() {
        // A fresh popup is built on each successful check and replaces the previous one held in
        // the fields.
        this.popupView = getLayoutInflater().inflate(R.layout.layout_pow_modify_phone, null);
        this.popupWindow = new PopupWindow(this.popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Restores full window brightness on every dismissal, including an outside touch or the
        // back key, not only on the two buttons.
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
               popupWindow.dismiss();
                WindowManager.LayoutParams lp = GetCodeActivity.this.getWindow().getAttributes();
                lp.alpha = 1.0F;
                GetCodeActivity.this.getWindow().setAttributes(lp);
            }
        });
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        // A non-null background lets outside touches dismiss the popup on older platform versions.
        // showConfirmPopup later swaps it for a transparent one.
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        showConfirmPopup();
    }

    /**
     * Posts the phone with a fixed type value. Both result branches show the server message, so
     * success and failure differ only in that text.
     */
    private void sendVerifyCode() {
        HttpClient.post(ApiUrls.SEND_CODE_URL, buildSendCodeParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse response, Exception exception) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(String body) {
                System.out.println("验证码" + body);
                try {
                    JSONObject json = new JSONObject(body);
                    String result = json.getString("result");
                    String msg = json.getString("message");
                    if (result.equals("1")) {
                        ToastUtils.showToast(appContext, msg);
                    } else {
                        ToastUtils.showToast(appContext, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requires popupView and popupWindow from showModifyPhonePopup. Dims the window to 0.4 while
     * shown.
     */
    private void showConfirmPopup() {
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole activity window to 40% while the popup is shown; the cancel, confirm and
        // dismiss paths each set it back to 1.0.
        lp.alpha = 0.4F;
        getWindow().setAttributes(lp);
        TextView cancleTv = (TextView) popupView.findViewById(R.id.cancel);
        TextView sureTv = (TextView) popupView.findViewById(R.id.sure);
        TextView content = (TextView) popupView.findViewById(R.id.phone_content);
        // Shows the phone number being confirmed, taken from the shared phone field.
        content.setText("您的登录手机号码将会被修改" + phone+ "，确认继续修改？");
        cancleTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                WindowManager.LayoutParams lp = GetCodeActivity.this.getWindow().getAttributes();
                lp.alpha = 1.0F;
                GetCodeActivity.this.getWindow().setAttributes(lp);
            }
        });
        sureTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The request is asynchronous, so the popup closes right away and finish() happens
                // later, inside modifyPhone's callback.
                modifyPhone();
                popupWindow.dismiss();
                WindowManager.LayoutParams lp = GetCodeActivity.this.getWindow().getAttributes();
                lp.alpha = 1.0F;
                GetCodeActivity.this.getWindow().setAttributes(lp);
            }
        });
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        // Both branches show the popup centred over selectSizeFragmentLayout; below API 24
        // update() is also called after showing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            int[] location = new int[2];
            popupView.getLocationOnScreen(location);
            this.popupWindow.showAtLocation(selectSizeFragmentLayout, Gravity.CENTER, 0, 0);
            this.popupWindow.update();
            return;
        }
        this.popupWindow.showAtLocation(selectSizeFragmentLayout, Gravity.CENTER, 0, 0);
    }

    public Map<String, String> buildSendCodeParams() {
        Map<String, String> params = new HashMap<>();
        params.put("phone", this.phone);
        params.put("type", "kerendiandong");
        return params;
    }

    public Map<String, String> buildVerifyCodeParams(String code) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", this.phone);
        params.put("check", code);
        return params;
    }

    /**
     * Uses upper-case keys, unlike the other two builders. The member and session ids are read
     * from MyApplication's static fields at call time.
     */
    public Map<String, String> buildModifyPhoneParams() {
        Map<String, String> params = new HashMap<>();
        params.put("PHONE", this.phone);
        params.put("MEMBER_ID", MyApplication.memberId);
        params.put("SESSION_ID", MyApplication.sessionId);
        return params;
    }

    /**
     * Requests a new code and restarts the same timer that onCreate created.
     */
    @OnClick({R.id.again_code})
    void again_code() {
        sendVerifyCode();
        countDownTimer.start();
    }

    @OnClick({R.id.title_left})
    void left() {
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_code);
        ButterKnife.bind(this);
        this.mTitle.setText("获取验证码");
        phone = getIntent().getStringExtra("phone");
        sendVerifyCode();
        // 60000 ms total with 1000 ms ticks gives 60 ticks; the timer is given the resend label
        // and the text suffix it shows.
        this.countDownTimer = new CodeCountDownTimer(60000, 1000, this.mAgaincode, "s后可重新获取验证码");
        countDownTimer.start();
        this.mobileVerifyView.setTextWatcher(new MobileVerifyView.OnCodeChangedListener() {
            public void onCodeChanged(String code) {
                System.out.println("验证码值 " + code);
                // A check is sent each time the code reaches exactly six characters, so deleting
                // and retyping a digit sends another request.
                if (code.length() == 6) {
                    checkVerifyCode(code);
                    verifyCode = code;
                }
            }
        });
    }
}
