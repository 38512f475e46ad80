/*
 * Shows one fault report fetched from the server. onCreate reads the report id from the
 * BREAKDOWNS_ID extra, fixes the thumbnail size and sends a single detail request. The response
 * fills the text views, loads the main image and adds one thumbnail per stored picture name to the
 * linear row.
 */
package com.ixlarex.xddiandong.acrivity;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.ScreenUtils;
import com.ixlarex.xddiandong.utils.ToastUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.core.net.http.HttpResponse;

import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaultDetailsActivity extends BaseActivity {

    @Bind(R.id.title)
    TextView title;


    @Bind(R.id.image)
    ImageView image;

    @Bind(R.id.fault_car_name)
    TextView fault_car_name;

    @Bind(R.id.time)
    TextView time;

    @Bind(R.id.phone)
    TextView phone;

    @Bind(R.id.address)
    TextView address;

    @Bind(R.id.connect)
    TextView connect;

    @Bind(R.id.linear)
    LinearLayout linear;

    LinearLayout.LayoutParams imageLayoutParams;
    /**
     * Thumbnail side in pixels: a third of the screen width after 100 px of margins, e.g. (1080 -
     * 100) / 3 = 326 px.
     */
    public int imageSize;

    /**
     * Report id from the launching intent; null if the extra is absent. It is sent as RESPONSE_ID.
     */
    String responseId;

    @OnClick(R.id.title_left)
    void left() {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fault_details);
        ButterKnife.bind(this);
        title.setText("");
        responseId = getIntent().getStringExtra("BREAKDOWNS_ID");
        //图片大小控制
        imageSize = (ScreenUtils.getScreenMetrics(appContext).widthPixels - 100) / 3;
        imageLayoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
        imageLayoutParams.setMargins(20, 10, 0, 0);
        loadFaultDetails();
    }

    /**
     * Only result "1" fills the screen; any other result shows the server's message. Every field
     * is read before any view is updated, so a missing key throws JSONException and leaves the
     * screen unchanged apart from the failure toast.
     */
    private void loadFaultDetails() {
        HttpClient.post(ApiUrls.FAULT_DETAIL_URL, buildDetailParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onSuccess(String responseBody) {
                System.out.println("" + responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    String result = jsonObject.getString("result");
                    if (result.equals("1")) {
                        JSONObject object = jsonObject.getJSONObject("faultMessage");
                        String IMG_URL = object.getString("IMG_URL");
                        String PICNAME = object.getString("PICNAME");
                        String PHONE = object.getString("PHONE");
                        String LOCATION = object.getString("LOCATION");
                        String CONTENT = object.getString("CONTENT");
                        String DATE = object.getString("DATE");
                        String DEVICE_NAME = object.getString("DEVICE_NAME");
                        fault_car_name.setText(DEVICE_NAME);
                        // Picture names are relative, so MyApplication.imageBaseUrl is prepended;
                        // car_default_error shows if loading fails.
                        RequestCreator requestCreator = Picasso.get().load(MyApplication.imageBaseUrl +IMG_URL);
                        requestCreator.error(R.mipmap.car_default_error);
                        requestCreator.into(image);
                        phone.setText(PHONE);
                        address.setText(LOCATION);
                        connect.setText(CONTENT);
                        time.setText(DATE);
                        // PICNAME holds comma-separated names, so "a.jpg,b.jpg" gives two
                        // thumbnails. An empty PICNAME still splits into one empty name, so one
                        // thumbnail is added for the base URL alone.
                        String[] strings = PICNAME.split(",");
                        for (int i = 0; i < PICNAME.split(",").length; i++) {
                            String s = strings[i];
                            ImageView imageView = new ImageView(appContext);
                            // Tiles are appended without clearing the row, which relies on the
                            // request being made once per screen.
                            linear.addView(imageView, imageLayoutParams);
                            RequestCreator requestCreator1 = Picasso.get().load(MyApplication.imageBaseUrl+s );
                            requestCreator1.error(R.mipmap.default_error);
                            requestCreator1.resize(imageSize, imageSize);
                            requestCreator1.centerCrop();
                            requestCreator1.into(imageView);
                        }

                    } else {
                        ToastUtils.showToast(FaultDetailsActivity.this,jsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpResponse response, Exception error) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Member and session values are read from MyApplication statics when the request is built,
     * alongside the report id from the intent.
     */
    public Map<String, String> buildDetailParams() {
        Map<String, String> params = new HashMap<>();
        params.put("MEMBER_ID", MyApplication.memberId);
        params.put("SESSION_ID", MyApplication.sessionId);
        params.put("RESPONSE_ID", responseId);
        Log.e("", " " + MyApplication.memberId);
        return params;
    }
}
