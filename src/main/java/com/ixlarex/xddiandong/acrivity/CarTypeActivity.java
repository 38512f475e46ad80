/*
 * Lists car models in a grid and passes the chosen one on to CarColorActivity. onCreate binds the
 * views, attaches an adapter over the carTypes list and requests the model list from the server.
 * The response callback refills that same list in place and tells the adapter to redraw. A grid
 * tap forwards the tapped model's id and name, plus the vehicle id from the launching intent when
 * one was given.
 */
package com.ixlarex.xddiandong.acrivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.adapter.CarTypeAdapter;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.entity.CarType;
import com.ixlarex.xddiandong.utils.ToastUtils;

import app.core.net.http.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarTypeActivity extends BaseActivity {
    @Bind(R.id.gridview)
    GridView mGridview;
    /**
     * The adapter is given this same list instance, so the grid reflects changes only when the
     * list is modified in place and the adapter is notified.
     */
    private List<CarType> carTypes = new ArrayList<CarType>();
    @Bind(R.id.title)
    TextView mTitle;
    String vehicleInfoId;//车辆id
    CarTypeAdapter adapter;

    @OnClick(R.id.title_left)
    void left() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_type_grid);

        //黄油刀绑定注解
        ButterKnife.bind(this);

        mTitle.setText("选择车型");
        adapter = new CarTypeAdapter(appContext, carTypes);
         mGridview.setAdapter(adapter);
        loadCarTypes();

        // Read from the intent after the request is sent; the click handler below is its only
        // reader.
        vehicleInfoId = getIntent().getStringExtra("VEHICLEINFO_ID");
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CarTypeActivity.this, CarColorActivity.class);
                intent.putExtra("MODEL_ID", carTypes.get(position).getMODEL_ID());
                //若不为null且不为""则同时传递车辆id
                if (vehicleInfoId != null && !vehicleInfoId.equals("")) {
                    intent.putExtra("VEHICLEINFO_ID", vehicleInfoId);
                }
                intent.putExtra("MODEL_NAME", carTypes.get(position).getCarname());
                startActivity(intent);
            }
        });
    }

    /**
     * 从后台加载车型列表
     */
    private void loadCarTypes() {
        HttpClient.sendRequest(ApiUrls.CAR_MODEL_LIST,buildRequestParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception e) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onResponse(String response) {
                System.out.println("车的型号:" + response);
                JSONObject object;
                try {
                    object = new JSONObject(response);
                    // Only a result of "1" replaces the list; any other value shows the server's
                    // message and leaves the current items.
                    if (object.getString("result").equals("1")) {
                        JSONArray varList = object.getJSONArray("varList");
                        // Cleared first so the list holds only this response's models.
                        carTypes.clear();
                        for(int i=0;i<varList.length();i++){
                            JSONObject item = varList.getJSONObject(i);
                            CarType carType = new CarType();
                            carType.setCarname(item.getString("MODEL_NAME"));
                            carType.setImage(item.getString("IMG_URL"));
                            carType.setMODEL_ID(item.getString("MODEL_ID"));
                            carTypes.add(carType);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(CarTypeActivity.this, object.getString("message"));
                    }
                } catch (JSONException e) {
                    // getString and getJSONArray throw when a key is missing. Because the list was
                    // already cleared, a failure partway through keeps the items built so far. For
                    // example, if the third entry lacks IMG_URL, the grid shows the first two.
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();

                }

            }


        });
    }

    /**
     * Builds the session parameters for the model-list request from the member and session ids
     * held statically on MyApplication; only the member id is logged.
     */
    public Map<String, String> buildRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("MEMBER_ID", MyApplication.memberId);
        params.put("SESSION_ID", MyApplication.sessionId);
        Log.e("测试接口参数：", " " + MyApplication.memberId);
        return params;
    }
}
