/*
 * Screen for renaming one vehicle. onCreate reads the vehicle's "FrameNumber" extra. Tapping the
 * right title runs right(), which validates the typed name before modifyDeviceName posts it with
 * an authorization header. On a server result of "1" the screen closes. The app-wide car name is
 * updated, and a name-changed broadcast is sent, only when the renamed frame number equals
 * MyApplication.currentFrameNumber.
 */
package com.ixlarex.xddiandong.acrivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.ixlarex.xddiandong.utils.SessionSigner;
import com.ixlarex.xddiandong.utils.ToastUtils;

import app.core.net.api.ApiUrls;
import app.core.net.config.AppConstants;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;
import app.core.net.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改车辆名称
 */
public class ModifyCarNameActivity extends BaseActivity{

    @Bind(R.id.device_name)
    EditText device_name;
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.title_right)
    TextView mTitleRight;

    /**
     * Set once in onCreate from the intent extra (null if the extra is absent). It is sent in the
     * request and compared with the current vehicle on success.
     */
    String frameNumber;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_vehicle_name);
        ButterKnife.bind(this);
        frameNumber = getIntent().getStringExtra("FrameNumber");
        mTitle.setText("");
        mTitleRight.setText("");
        mTitleRight.setTextColor(getResources().getColor(R.color.xiaodao_blue));
    }

    @OnClick(R.id.title_left)
    void left() {
        finish();
    }

    @OnClick(R.id.title_right)
    void right(){
        // Validation uses the trimmed text, so a name of only spaces counts as empty. A name like
        // " abcdefghi " trims to 9 characters and is rejected. The untrimmed text is what gets
        // sent.
        if(TextUtils.isEmpty(device_name.getText().toString().trim())){
            ToastUtils.showToast(appContext,"");
        }else if(device_name.getText().toString().trim().length()>8){
            ToastUtils.showToast(appContext,"");
        }else{
            modifyDeviceName(device_name.getText().toString());
        }
    }

    /**
     * 修改设备昵称
     */
    private void modifyDeviceName(final String deviceName){
        // The header is set on HttpClient just before the post, so this request carries the value
        // SessionSigner builds at that moment.
        HttpClient.setHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.post(ApiUrls.MODIFY_DEVICE_NAME, buildRenameParams(deviceName), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse httpResponse, Exception e) {
                // A failure only shows a toast. The screen stays open, so the user can tap save
                // again.
                Toast.makeText(ModifyCarNameActivity.this, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String s) {
                System.out.println(s + "");
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getString throws if "result" or "message" is missing. The catch below then
                    // swallows it, and no toast is shown.
                    String result = jsonObject.getString("result");
                    String message = jsonObject.getString("message");
                    ToastUtils.showToast(ModifyCarNameActivity.this,message);
                    // Only "1" counts as success. Any other result shows the server message and
                    // leaves the screen open.
                    if (result.equals("1")) {
                        // Renaming a vehicle other than the current one must not overwrite the
                        // current car name or notify listeners.
                        if (MyApplication.currentFrameNumber.equals(frameNumber)) {
                            MyApplication.carName = deviceName;
                            BleHelper.broadcastState(AppConstants.ACTION_NAME_CHANGED, 1, ModifyCarNameActivity.this);
                        }
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the POST form from the member id, the new name and the frame number received in
     * onCreate.
     */
    public Map<String, String> buildRenameParams(String deviceName) {
        Map<String, String> params = new HashMap<>();
        params.put("memberId", MyApplication.memberId);
        params.put("deviceName", deviceName);
        params.put("frameNumber", frameNumber);
        return params;
    }
}
