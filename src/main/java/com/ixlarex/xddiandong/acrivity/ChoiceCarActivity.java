/*
 * Shows the user's vehicles in a swipeable pager with a row of dot indicators. From this screen
 * the user can pick one vehicle as the current one, open a vehicle's settings page, or open the
 * scanner once permissions are granted. onCreate binds the views, gives the adapter the cars list
 * and calls loadCarList, and onRestart calls loadCarList again each time the screen comes back.
 * loadCarList refills cars in place and notifies the adapter. The dots are added by
 * setupPageIndicator under the showIndicatorOnLoad guard. determine copies the IMEI of the car at
 * currentPosition into MyApplication.imei.
 */
package com.ixlarex.xddiandong.acrivity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.adapter.ChoiceCarPagerAdapter;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.entity.ChoiceCar;
import com.ixlarex.xddiandong.utils.MyViewPager;
import com.ixlarex.xddiandong.utils.ToastUtils;

import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;
import app.core.net.http.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceCarActivity extends BaseActivity {

    @Bind(R.id.viewpager)
    MyViewPager viewpager; // 使用 MyViewPager

    @Bind(R.id.pager_radiogroup)
    RadioGroup pager_radiogroup;

    ChoiceCarPagerAdapter carAdapter; // 车辆轮播适配器
    private List<ChoiceCar> cars = new ArrayList<>(); // 车辆数据列表

    /**
     * Holds the raw pager position from onPageSelected, not reduced modulo the car count, so
     * determine checks it against cars.size() before using it.
     */
    int currentPosition; // 当前选中车辆的位置
    /**
     * Set to false once dots are added and before opening the settings page, so a reload does not run
     * setupPageIndicator again. That method adds dots rather than replacing them.
     */
    boolean showIndicatorOnLoad = true; // 控制是否在加载时显示指示点

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_car);
        ButterKnife.bind(this);

        // 初始化 ViewPager 适配器
        carAdapter = new ChoiceCarPagerAdapter(appContext, cars);
        // The adapter starts with an empty list, so nothing shows until loadCarList fills cars and
        // calls notifyDataSetChanged.
        viewpager.setAdapter(carAdapter);

        // 从服务器加载车辆列表
        loadCarList();

        // 设置车辆设置按钮的点击事件
        carAdapter.setSettingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the car_setting view is handled here; clicks from any other view id do
                // nothing.
                switch (v.getId()) {
                    case R.id.car_setting:
                        showIndicatorOnLoad = false; // 返回后不再初始化指示点
                        // The page index comes from a tag that the clicked view carries under the
                        // key R.id.car_setting, and it is used directly as an index into cars.
                        int position = (Integer) v.getTag(R.id.car_setting); // 获取当前位置
                        String vehicleInfoId = cars.get(position).getVEHICLEINFO_ID(); // 获取车辆ID

                        // 跳转到车辆设置页面
                        Intent intent = new Intent(ChoiceCarActivity.this, CarTypeActivity.class);
                        intent.putExtra("VEHICLEINFO_ID", vehicleInfoId);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    // 从服务器加载车辆列表
    private void loadCarList() {
        // Sends MEMBER_ID and SESSION_ID; on failure the user only sees a toast and cars keeps
        // whatever it held before.
        HttpClient.post(ApiUrls.vehicleListUrl, buildRequestParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse response, Exception e) {
                // 请求失败，显示提示
                Toast.makeText(ChoiceCarActivity.this, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                System.out.println("所有车的列表:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result); // 解析 JSON
                    // getString throws JSONException when the key is absent; the catch below only
                    // prints it. A result other than "0" or "1" is ignored without feedback.
                    String code = jsonObject.getString("result"); // 获取状态码
                    if (code.equals("0")) {
                        // 请求失败，显示错误消息
                        Toast.makeText(ChoiceCarActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } else if (code.equals("1")) {
                        // 解析车辆信息列表
                        JSONArray carArray = jsonObject.getJSONArray("vehicleMessage");
                        // Clearing first makes a reload replace the list instead of appending to
                        // it. Each entry must have all six keys, because a missing key throws
                        // mid-loop and leaves cars partly filled and the adapter not notified.
                        cars.clear(); // 清空旧数据
                        for (int i = 0; i < carArray.length(); i++) {
                            JSONObject carObject = carArray.getJSONObject(i);
                            ChoiceCar car = new ChoiceCar();
                            car.setImage(carObject.getString("IMG_URL"));
                            car.setDEVECENAME(carObject.getString("DEVICE_NAME"));
                            car.setROLE(carObject.getString("ROLE"));
                            car.setTime(carObject.getString("BUY_TIME"));
                            car.setIMEI(carObject.getString("IMEI"));
                            car.setVEHICLEINFO_ID(carObject.getString("VEHICLEINFO_ID"));
                            cars.add(car); // 添加到车辆列表
                        }
                        carAdapter.notifyDataSetChanged(); // 刷新 ViewPager
                        // The first load with cars adds one dot per car. Later reloads skip it.
                        if (showIndicatorOnLoad) {
                            setupPageIndicator(); // 标志为真时初始化指示点
                            // Example: a first load with 3 cars adds 3 dots and sets the flag
                            // false. A first load with 0 cars adds none and leaves the flag true,
                            // so a later reload that returns cars still adds its dots.
                            showIndicatorOnLoad = cars.isEmpty(); // 已有指示点后不再添加
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 初始化分页指示点
    private void setupPageIndicator() {
        // All buttons share one params object. The 20 margins are in pixels.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                ViewPager.LayoutParams.WRAP_CONTENT,
                ViewPager.LayoutParams.WRAP_CONTENT
        );
        params.leftMargin = 20;
        params.rightMargin = 20;

        for (int i = 0; i < cars.size(); i++) {
            RadioButton rb = new RadioButton(ChoiceCarActivity.this);
            // Disabled dots cannot be tapped, so the selection changes only when the pager is
            // swiped.
            rb.setEnabled(false); // 设置控件为不可交互
            // Button ids 0 to n-1 match page indexes, which lets check(position) select a dot by
            // index.
            rb.setId(i);
            rb.setButtonDrawable(R.drawable.choice_dot_selector);
            pager_radiogroup.addView(rb, params);
        }

        pager_radiogroup.check(0); // 默认选中第一个点
        currentPosition = 0;

        // 监听 ViewPager 滑动事件
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 滑动过程中不处理
            }

            @Override
            public void onPageSelected(int position) {
                // 更新指示点的选中状态
                pager_radiogroup.check(position % cars.size());
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 滑动状态变化不处理
            }
        });
    }

    // 构建请求参数
    public Map<String, String> buildRequestParams() {
        // Session values are read from MyApplication's static fields each time the map is built.
        Map<String, String> params = new HashMap<>();
        params.put("MEMBER_ID", MyApplication.memberId);
        params.put("SESSION_ID", MyApplication.sessionId);
        return params;
    }

    // 右上角按钮点击事件，申请权限后打开扫码页面
    @OnClick(R.id.title_right)
    void title_right() {
        requestScanPermissions();
    }

    private void requestScanPermissions() {
        // Only permissions not yet granted are collected, so the system prompt asks only for what
        // is missing.
        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.VIBRATE);
        }

        if (!permissions.isEmpty()) {
            // Request code 2 is the value matched in onRequestPermissionsResult, which opens the
            // scanner once every requested permission is granted.
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 2);
        } else {
            startActivity(new Intent(ChoiceCarActivity.this, MipcaActivityCapture.class));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            // An empty grantResults, which happens when the request is interrupted, opens nothing
            // and shows no toast.
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    // One denied permission is enough to show the toast and stop.
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "权限被拒绝了,无法使用该功能", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                startActivity(new Intent(ChoiceCarActivity.this, MipcaActivityCapture.class));
            }
        }
    }

    // “左箭头”按钮点击事件
    @OnClick(R.id.title_left)
    void left() {
        finish();
    }

    // “确定”按钮点击事件
    @OnClick(R.id.determine)
    void determine() {
        // Covers an empty or not yet loaded list, and a position left over from a longer list.
        // Example: with cars empty and currentPosition 0, it returns without a toast.
        if (currentPosition >= cars.size()) {
            return; // 车辆列表未加载或为空
        }
        // 记录当前选中车辆的 IMEI
        MyApplication.imei = cars.get(currentPosition).getIMEI();
        // 显示成功提示
        ToastUtils.showToast(ChoiceCarActivity.this, "设置成功");
    }

    @Override
    protected void onRestart() {
        // onRestart runs when the activity comes back from being stopped, for example after
        // CarTypeActivity or the scanner closes, so edited vehicles are fetched again.
        super.onRestart();
        // 返回当前 Activity 时重新加载车辆列表
        loadCarList();
    }
}
