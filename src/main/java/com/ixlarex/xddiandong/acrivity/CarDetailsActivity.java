/*
 * Shows the member's cars through one shared cars list in two views. A horizontal strip picks a
 * car, and a vertical list has a header showing the picked car's name, model, color, time and
 * picture. loadCars sends memberId and the stored "address" preference as equipmentCode. It
 * refills cars, checks the first car and fills the header from it. A strip tap moves the check and
 * selectedIndex, then posts message 1 to handler, which redraws the header from that car. List
 * rows open CarSettingActivity, and the header's modify button opens the rename screen.
 */
package com.ixlarex.xddiandong.acrivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.adapter.CarDetailsAdapter;
import com.ixlarex.xddiandong.adapter.CarSettingAdapter;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.entity.CarDetails;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.ixlarex.xddiandong.utils.HorizontalListView;
import com.ixlarex.xddiandong.utils.SessionSigner;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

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

/**
 * 车辆信息
 */

public class CarDetailsActivity extends BaseActivity{
	@Bind(R.id.horizontallistview)		HorizontalListView horizontalListView;
	@Bind(R.id.listview)					ListView mListview;
	@Bind(R.id.title)						TextView mTitle;
	/**
	 * These header views live in the inflated header, not the content layout, so initHeader fills
	 * them instead of ButterKnife.bind.
	 */
	TextView carNameView;
	ImageView imageView;
	TextView modelNameView;
	TextView colorView;
	TextView timeView;
	ImageView modifyView;

	String imei;
	String currentName;
	String connectId;

	CarDetailsAdapter horizontalAdapter;
	/**
	 * Both adapters read this same list, so one refill plus two notifyDataSetChanged calls updates
	 * the strip and the list together.
	 */
	private List<CarDetails> cars = new ArrayList<>();
	CarSettingAdapter listAdapter;

	@OnClick(R.id.title_left)
	void left(){
		finish();
	}

	@OnClick(R.id.title_right)
	void title_right(){
		Intent intent = new Intent(this,BindingTypeActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_details);
		ButterKnife.bind(this);
		mTitle.setText("车辆信息");
		horizontalAdapter = new CarDetailsAdapter(getApplicationContext(),cars);
		listAdapter = new CarSettingAdapter(getApplicationContext(),cars);
		horizontalListView.setAdapter(horizontalAdapter);
		View header = LayoutInflater.from(this).inflate(R.layout.activity_header_carlist,null);
		initHeader(header);
		// The header is added before setAdapter, which older Android versions require for header
		// views.
		mListview.addHeaderView(header);
		mListview.setAdapter(listAdapter);
		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// All checks are cleared first so only the tapped car ends up checked.
				for (CarDetails car : cars) {
					car.setIsChecked(false);
				}
				imei = cars.get(position).getIMEI();
				currentName = cars.get(position).getName();
				cars.get(position).setIsChecked(true);
				selectedIndex  = position;
				// The header redraw goes through handler message 1, which reads selectedIndex, so
				// selectedIndex must be set before this post.
				handler.obtainMessage(1).sendToTarget();
				horizontalAdapter.notifyDataSetChanged();
			}
		});

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header row, so list position p maps to cars[p-1]; e.g. tapping
				// position 2 opens the second car. vehicleInfoId holds the connectId from the
				// load.
				if (position > 0 ) {
					Intent intent = new Intent(appContext,CarSettingActivity.class);
					intent.putExtra("vehicleInfoId", cars.get(position-1).getVehicleInfoId());
					intent.putExtra("equipmentCode" ,cars.get(position-1).getEquipmentCode());
					intent.putExtra("frameNumber" ,cars.get(position-1).getFrameNumber());
					intent.putExtra("pictureUrl",cars.get(position-1).getImage());
					startActivity(intent);
				}
			}
		});
		loadCars();
	}

	private void initHeader(View view) {
		carNameView = ButterKnife.findById(view, R.id.car_name);
		imageView = ButterKnife.findById(view, R.id.image);
		modelNameView = ButterKnife.findById(view, R.id.model_name);
		colorView = ButterKnife.findById(view, R.id.color);
		timeView = ButterKnife.findById(view, R.id.time);
		modifyView = ButterKnife.findById(view, R.id.modify);
		modifyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the first load succeeds there is no car to rename, so the tap is ignored.
				if (cars.isEmpty()) {
					return;
				}
				Intent intent = new Intent(CarDetailsActivity.this,ModifyCarNameActivity.class);
				// selectedIndex is 0 after each load and changes on a horizontal tap. Until then this
				// renames the first car.
				intent.putExtra("FrameNumber",cars.get(selectedIndex).getFrameNumber());
				startActivity(intent);
			}
		});
	}

	/**
	 * Created during field initialization on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// Shows the full addTime string, whereas loadCars shows only its first 10
				// characters for the first car.
				timeView.setText(cars.get(selectedIndex).getBUY_TIME());
				carNameView.setText(cars.get(selectedIndex).getName());
				modelNameView.setText(cars.get(selectedIndex).getMODEL_NAME());
				colorView.setText(cars.get(selectedIndex).getCOLOR());
				String url = cars.get(selectedIndex).getImage();
				RequestCreator requestCreator = Picasso.get().load(url);
				requestCreator.error(R.mipmap.car_home_horizontal);
				requestCreator.into(imageView);
			}
		}
	};
	/**
	 * Index into cars of the car shown in the header and used by the modify button.
	 */
	int selectedIndex  = 0;

	@Override
	protected void onRestart() {
		super.onRestart();
		loadCars();
	}

	//获取该用户车辆的列表
	private void loadCars() {
		HttpClient.addHeader("authorization", SessionSigner.buildSessionId());
		HttpClient.request(ApiUrls.VEHICLE_LIST,buildCarsParams(),new HttpCallbacks.ResponseCallback() {
			@Override
			public void onFailure(HttpResponse httpResponse, Exception e) {
				Toast.makeText(CarDetailsActivity.this,"操作失败，请检查网络后重试",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				System.out.println("所有车的列表:"+response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String result = jsonObject.getString("result");
					// Result "0" shows the server message and "1" refills the list; any other
					// result changes nothing.
					if (result.equals("0")) {
						Toast.makeText(CarDetailsActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
					}else if (result.equals("1")) {
						JSONArray jsonArray = jsonObject.getJSONArray("vehicleList");
						// If a later entry lacks a key, the JSONException leaves cars partly
						// filled and the adapters are not notified.
						cars.clear();
						for (int i = 0; i < jsonArray.length() ; i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							final CarDetails details = new CarDetails();
							details.setImage(json.getString("pictureUrl"));
							details.setName(json.getString("deviceName"));
							details.setCOLOR(json.getString("color"));
							details.setBUY_TIME(json.getString("addTime"));
							details.setMODEL_NAME(json.getString("modelName"));
							details.setVehicleInfoId(json.getString("connectId"));
							details.setEquipmentCode(json.getString("equipmentCode"));
							details.setFrameNumber(json.getString("frameNumber"));
							// The first car fills the header directly instead of going through
							// handler, and becomes the checked car.
							if (i == 0) {
								timeView.setText(json.getString("addTime").substring(0,10));
								currentName = json.getString("deviceName");
								carNameView.setText(currentName);
								modelNameView.setText(json.getString("modelName"));
								colorView.setText(json.getString("color"));
								String url = json.getString("pictureUrl");
								RequestCreator requestCreator = Picasso.get().load(url);
								requestCreator.error(R.mipmap.car_home_horizontal);
								requestCreator.into(imageView);
								details.setIsChecked(true);
								// Resets the selection on every reload, so the header and modify
								// button follow the new first car.
								selectedIndex = 0;

								connectId = json.getString("connectId");

							}else {
								details.setIsChecked(false);
							}
							cars.add(details);
						}
						horizontalAdapter.notifyDataSetChanged();
						listAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public Map<String,String > buildCarsParams(){
		Map<String, String> params = new HashMap<>();
		// The car list is requested by the Bluetooth address saved under "address", sent as
		// equipmentCode.
		String address = BleHelper.getStringPref(appContext, "address");
		params.put("memberId", MyApplication.memberId);
		params.put("equipmentCode",address);
		return params;
	}


}
