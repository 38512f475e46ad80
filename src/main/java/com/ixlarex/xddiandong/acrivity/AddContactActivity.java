/*
 * Screen for adding a contact. The user types a name and a phone number and sets six toggles;
 * tapping sure checks the phone field and then posts the form to ApiUrls.ADD_CONTACT_URL.
 * buildContactParams builds the request body from the text fields, the toggle states, and the
 * memberId and frameNumber held statically in MyApplication. A reply whose result is "1" shows the
 * server message and closes the screen; any other result shows the message and keeps the form open
 * for another try.
 */
package com.ixlarex.xddiandong.acrivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.SessionSigner;
import com.ixlarex.xddiandong.utils.ToastUtils;

import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;

import app.core.net.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 添加新的联系人
public class AddContactActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.edit_nickname)
    EditText edit_nickname;
    @Bind(R.id.edit_phone)
    EditText edit_phone;

    /**
     * buildContactParams sends each toggle under its own key, as "1" when checked and "0"
     * otherwise.
     */
    @Bind(R.id.BOOT)
    ToggleButton BOOT;
    @Bind(R.id.SEAT)
    ToggleButton SEAT;
    @Bind(R.id.POWR)
    ToggleButton POWR;
    @Bind(R.id.PROTECT)
    ToggleButton PROTECT;
    @Bind(R.id.LOCATION)
    ToggleButton LOCATION;
    @Bind(R.id.TRAIL)
    ToggleButton TRAIL;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        ButterKnife.bind(this);
        mTitle.setText("");
    }

    @OnClick(R.id.title_left)
    void left(){
        finish();
    }

    @OnClick(R.id.sure)
    void sure(){
        // Two checks run before any request. The trimmed text must not be empty, and the untrimmed
        // text must be exactly 11 characters long, so an 11-digit number with a trailing space has
        // 12 characters and fails the length test.
        String phone = edit_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)){
            ToastUtils.showToast(this,"");
            return;
        }
        if (edit_phone.getText().toString().length() != 11){
            ToastUtils.showToast(this,"");
            return;
        }
        addContact();
    }

    private void addContact(){
        // The header value comes from SessionSigner.buildSessionId() and is added before each
        // post, so every submission builds it again.
        HttpClient.addHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.post(ApiUrls.ADD_CONTACT_URL,buildContactParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onError(HttpResponse httpResponse, Exception e) {
                Toast.makeText(getApplicationContext(),"操作失败，请检查网络后重试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println(""+ response);
                try {
                    // A body that is not JSON, or that lacks result or message, throws
                    // JSONException. The exception is only printed, so the user sees no toast in
                    // that case.
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    if(result.equals("1")){
                        ToastUtils.showToast(AddContactActivity.this,jsonObject.getString("message"));
                        finish();
                    }else{
                        ToastUtils.showToast(AddContactActivity.this,jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private Map<String,String> buildContactParams(){
        Map<String,String> params = new HashMap<String, String>();
        params.put("memberId",MyApplication.memberId);
        // The phone goes out untrimmed while the name is trimmed. The POWR toggle is sent under
        // the key POWER.
        params.put("phone",edit_phone.getText().toString());
        params.put("frameNumber", MyApplication.frameNumber);
        params.put("name", edit_nickname.getText().toString().trim());
        params.put("BOOT", BOOT.isChecked() ? "1" : "0");
        params.put("SEAT", SEAT.isChecked() ? "1" : "0");
        params.put("POWER", POWR.isChecked() ? "1" : "0");
        params.put("PROTECT", PROTECT.isChecked() ? "1" : "0");
        params.put("LOCATION", LOCATION.isChecked() ? "1" : "0");
        params.put("TRAIL", TRAIL.isChecked() ? "1" : "0");
        return params;
    }
}
