/*
 * Lets the user pick a color for a car model, then either updates an existing vehicle record or
 * adds a new one. The model id, model name and vehicle-info id come from the launching intent.
 * loadColorList fetches the colors for the model into colorList, which the grid adapter shares,
 * and preselects the first color. Tapping a grid cell changes selectedColor, the preview image and
 * the color name. confirm picks the request by whether a vehicle-info id was passed: without one
 * it adds a vehicle and starts QuitActivity, and with one it updates the record and only shows the
 * server's message.
 */
package com.ixlarex.xddiandong.acrivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.adapter.CarColorAdapter;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.entity.CarColor;
import com.ixlarex.xddiandong.utils.DensityUtil;
import com.ixlarex.xddiandong.utils.ToastUtils;
import com.squareup.picasso.Picasso;

import app.core.net.http.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarColorActivity extends BaseActivity {

    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.name)
    TextView mName;
    @Bind(R.id.color_name)
    TextView color_name;
    @Bind(R.id.gridView)
    GridView mGridview;
    @Bind(R.id.image)
    ImageView image;
    @Bind(R.id.confirm)
    Button confirm;

    /**
     * The adapter is given this same list instance. The list must therefore be cleared and filled
     * in place, and then followed by notifyDataSetChanged, rather than replaced.
     */
    private List<CarColor> colorList = new ArrayList<>();
    CarColorAdapter colorAdapter;
    private int imageSize;

    String modelId;
    /**
     * Holds the COLOR_ID of the chosen entry and is sent under the key COLOR. It stays null until
     * the list loads or a cell is tapped, so confirming earlier sends a null color.
     */
    String selectedColor;
    String modelName;
    String vehicleInfoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_color);
        ButterKnife.bind(this);
        mTitle.setText("");
        modelId = getIntent().getStringExtra("MODEL_ID");
        modelName = getIntent().getStringExtra("MODEL_NAME");
        vehicleInfoId = getIntent().getStringExtra("VEHICLEINFO_ID");
        colorAdapter = new CarColorAdapter(appContext, colorList);
        mGridview.setAdapter(colorAdapter);
        // The 80 dp value is converted once and used for both width and height of the preview.
        imageSize = DensityUtil.dip2px(appContext, 80.0F);
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes colorList directly. This works because the adapter draws its
                // cells from the same list.
                selectedColor = colorList.get(position).getCOLOR_ID();
                // The server's image path is appended to imageBaseUrl to form the full URL.
                String newUrl = MyApplication.imageBaseUrl + colorList.get(position).getImage();
                Log.i("车的颜色图片地址 ", newUrl);
                // resize with centerInside fits the whole image inside the square while keeping
                // its aspect ratio. A failed load shows default_error instead.
                Picasso.get()
                        .load(newUrl)
                        .error(R.mipmap.default_error)
                        .resize(imageSize, imageSize)
                        .centerInside()
                        .into(image);
                color_name.setText(colorList.get(position).getColor());
            }
        });
        loadColorList();
    }

    @OnClick(R.id.confirm)
    void confirm() {
        // A null or empty id sends ADD_VEHICLE_INFO. Any other id sends UPDATE_VEHICLE_INFO for
        // that record.
        if (vehicleInfoId == null || vehicleInfoId.equals("")) {
            //调用连接蓝牙接口
            saveAndConnectBle();
        } else {
            saveVehicleInfo();
        }
    }

    @OnClick(R.id.title_left)
    void left() {
        finish();
    }

    private void loadColorList() {
        HttpClient.post(ApiUrls.CAR_COLOR_LIST, buildColorListParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse e, Exception reason) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                System.out.println("" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    if (result.equals("1")) {
                        JSONArray varList = jsonObject.getJSONArray("varList");
                        // The list is cleared only on success, so a failed reply keeps the old
                        // colors. If parsing throws partway through, the entries added so far stay
                        // in the list, but the adapter is not notified.
                        colorList.clear();

                        for (int i = 0; i < varList.length(); i++) {
                            JSONObject ob = varList.getJSONObject(i);
                            CarColor color = new CarColor();
                            color.setImage(ob.getString("IMG_URL"));
                            color.setRGB(ob.getString("RGB"));
                            color.setColor(ob.getString("COLOR"));
                            color.setCOLOR_ID(ob.getString("COLOR_ID"));
                            colorList.add(color);
                        }
                        // An empty list leaves the preview, the color name and selectedColor as
                        // they were.
                        if (!colorList.isEmpty()) {
                            String newUrl = MyApplication.imageBaseUrl + colorList.get(0).getImage();
                            Picasso.get()
                                    .load(newUrl)
                                    .error(R.mipmap.car_default_error)
                                    .resize(imageSize, imageSize)
                                    .centerInside()
                                    .into(image);
                            color_name.setText(colorList.get(0).getColor());
                            selectedColor = colorList.get(0).getCOLOR_ID();
                        }
                        mName.setText(modelName);
                        // The adapter is notified only after the loop has finished, so the grid
                        // redraws once with all the colors.
                        colorAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(CarColorActivity.this, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void saveVehicleInfo() {
        HttpClient.post(ApiUrls.UPDATE_VEHICLE_INFO, buildVehicleParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse e, Exception reason) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                System.out.println("保存用户信息:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Both results show only the server's message, and the activity stays open
                    // either way.
                    if (jsonObject.getString("result").equals("1")) {
                        ToastUtils.showToast(CarColorActivity.this, jsonObject.getString("message"));
                    } else {
                        ToastUtils.showToast(CarColorActivity.this, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*连接蓝牙*/
    private void saveAndConnectBle() {
        HttpClient.post(ApiUrls.ADD_VEHICLE_INFO, buildBleParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse e, Exception reason) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                System.out.println("保存用户信息:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On success, QuitActivity is started without finishing this screen. On
                    // failure, the user stays here with the server's message.
                    if (jsonObject.getString("result").equals("1")) {
                        Intent intent = new Intent(CarColorActivity.this, QuitActivity.class);
                        startActivity(intent);
                    } else {
                        ToastUtils.showToast(CarColorActivity.this, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks for the colors of modelId, which comes from the intent and is null if the extra was
     * missing.
     */
    public Map<String, String> buildColorListParams() {
        Map<String, String> params = new HashMap<>();
        String memberId = MyApplication.memberId;
        params.put("MEMBER_ID", memberId);
        params.put("SESSION_ID", MyApplication.sessionId);
        params.put("MODEL_ID", modelId);
        Log.e("", " " + memberId);
        return params;
    }

    /**
     * Identifies the record to change by VEHICLEINFO_ID and sends the model name together with the
     * chosen color id.
     */
    public Map<String, String> buildVehicleParams() {
        Map<String, String> params = new HashMap<>();

        params.put("MEMBER_ID", MyApplication.memberId);
        params.put("SESSION_ID", MyApplication.sessionId);
        params.put("VEHICLEINFO_ID", vehicleInfoId);
        params.put("MODEL_NAME", modelName);
        params.put("COLOR", selectedColor);
        Log.e("", " " + selectedColor + "  " + modelName);
        return params;
    }

    /**
     * The add request identifies the vehicle by the static IMEI instead of a vehicle-info id.
     * Otherwise it sends the same model name and color as buildVehicleParams.
     */
    public Map<String, String> buildBleParams() {
        Map<String, String> params = new HashMap<>();

        params.put("MEMBER_ID", MyApplication.memberId);
        params.put("SESSION_ID", MyApplication.sessionId);
        params.put("IMEI", MyApplication.imei);
        params.put("MODEL_NAME", modelName);
        params.put("COLOR", selectedColor);
        Log.e("", " " + selectedColor + "  " + modelName);
        return params;
    }
}
