/*
 * Lets the user find nearby BLE devices with a matching name, pick one and bind it to the account
 * over HTTP. onCreate asks for location permission, then checkBluetoothEnabled either starts a
 * scan or asks to turn Bluetooth on; matching scan results are added to devices on the UI thread
 * and message 3 refreshes the adapter. Confirming a row posts message 2, which saves version data
 * and calls bindVehicle; its result "1" triggers addVehicle, whose own "1" saves the address,
 * opens MainActivity and finishes. scanning, scanTimer and devices are shared by the UI thread,
 * worker threads, the AsyncTask and the Timer thread.
 */
package com.ixlarex.xddiandong.acrivity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.adapter.BluetoothDeviceAdapter;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.entity.BluetoothDeviceInfo;
import com.ixlarex.xddiandong.utils.AdManager;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.ixlarex.xddiandong.view.MyListView;
import com.ixlarex.xddiandong.utils.SessionSigner;
import com.ixlarex.xddiandong.utils.ToastUtils;

import app.core.net.api.ApiUrls;
import app.core.net.codec.BleDataParser;
import app.core.net.codec.ByteCursor;
import app.core.net.config.AppConstants;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;

import app.core.net.http.HttpResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QuitActivity extends BaseActivity {

	@Bind(R.id.title)
	TextView mTitle;

	/**
	 * 获取当前时间
	 */
	private static String getCurrentTime() {
		// Formats the current time in the default time zone as year-month-day hour:minute:second
		// with 24-hour hours; getVehicleParams sends it as buyTime.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String timeString = dateFormat.format(date);
		System.out.println("时间:" + timeString);
		return timeString;
	}
	
	/**
	 * 车辆绑定信息
	 */
	private void bindVehicle() {
		// The authorization header is set just before the request, so it carries a session id
		// built by SessionSigner at call time.
		HttpClient.addHeader("authorization", SessionSigner.buildSessionId());
		HttpClient.request(ApiUrls.BIND_VEHICLE, getVehicleParams(), new HttpCallbacks.ResponseCallback() {
			@Override
			public void onFailure(HttpResponse response, Exception ex) {
				Toast.makeText(QuitActivity.this, "操作失败，请检查网络后重试",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String resp) {
				System.out.println("车辆绑定接口:" + resp);
				JSONObject obj = null;
				try {
					obj = new JSONObject(resp);
					String result = obj.getString("result");
					Toast toast = null;
					// Result "0" only shows the server message; "1" first starts addVehicle and
					// then shows the message; any other value returns before show(), so the toast
					// is shown only when one was made.
					if (result.equals("0")) {
						toast = Toast.makeText(QuitActivity.this,
								obj.getString("message"), Toast.LENGTH_SHORT);
					} else if (result.equals("1")) {
						addVehicle();
						toast = Toast.makeText(QuitActivity.this,
								obj.getString("message"), Toast.LENGTH_SHORT);
					} else {
						return;
					}
					toast.show();
				} catch (JSONException e) {
					// A body that is not JSON, or that lacks result or message, ends here with
					// only a stack trace and no toast for the user.
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * 蓝牙绑定接口
	 */
	private void bindBluetooth() {
		// Sends member id, session id, IMEI and the picked device address; AdManager's loading
		// indicator is dismissed on failure and on any response that parses as JSON.
		HttpClient.request(ApiUrls.BIND_BLUETOOTH,getBluetoothBindParams(),new HttpCallbacks.ResponseCallback() {
			
			@Override
			public void onFailure(HttpResponse arg0, Exception e) {
				AdManager.dismissLoading();
				Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试",
						Toast.LENGTH_SHORT).show();		
			}
			
			@Override
			public void onResponse(String response) {
				System.out.println("蓝牙绑定"+response);
				try {
					JSONObject json = new JSONObject(response);
					String result  = json.getString("result");
					AdManager.dismissLoading();
					// On "1" MainActivity starts as the only activity of a new task (NEW_TASK with
					// CLEAR_TASK), and bind state 1 is broadcast under BIND_STATE_KEY; any other
					// result shows the server message.
					if(result.equals("1")){
						Intent intent = new Intent(QuitActivity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						BleHelper.broadcastState(AppConstants.BIND_STATE_KEY,1,QuitActivity.this);
					}else{
						ToastUtils.showToast(QuitActivity.this,json.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * 返回
	 */
	@OnClick(R.id.title_left)
	void left() {
		finish();
	}

	/**
	 * 检查蓝牙开关状态
	 */
	private void checkBluetoothEnabled() {
		// BleHelper.scanning records whether Bluetooth is usable; the refresh listener reads it
		// and refuses to rescan while it is false.
		if (bluetoothAdapter == null) {// 该设备没有蓝牙模块
			BleHelper.scanning = false;
			Toast.makeText(this,
					R.string.bluetooth_is_not_available,
					Toast.LENGTH_SHORT).show();
		} else if (!bluetoothAdapter.isEnabled()) {// 未开启蓝牙
			BleHelper.scanning = false;
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Request code 1; onActivityResult checks only resultCode, so accepting this prompt
			// starts the scan and declining leaves scanning off.
			startActivityForResult(intent, 1);
		} else {// 已开启蓝牙
			BleHelper.scanning = true;
			startScan();
		}
	}

	/**
	 * 车辆设置接口
	 */
	private void addVehicle() {
		// Reached only after bindVehicle received result "1"; it posts default vehicle settings
		// keyed by the device address.
		HttpClient.addHeader("authorization", SessionSigner.buildSessionId());
		HttpClient.request(ApiUrls.ADD_VEHICLE_SETTING, getVehicleSettingParams(),
				new HttpCallbacks.ResponseCallback() {
					@Override
					public void onFailure(HttpResponse response, Exception ex) {
						Toast.makeText(QuitActivity.this, "操作失败，请检查网络后重试",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String resp) {
						System.out.println("新增车辆设置接口:" + resp);
						JSONObject obj = null;
						try {
							obj = new JSONObject(resp);
							String result = obj.getString("result");
							Toast toast = null;
							if (result.equals("0")) {
								toast = Toast
										.makeText(QuitActivity.this,
												obj.getString("message"),
												Toast.LENGTH_SHORT);
							} else if (result.equals("1")) {
								// On success the picked address is saved as the "address"
								// preference, then MainActivity opens with extra quit=1 and this
								// activity finishes; the toast is made afterwards with this
								// activity as its context.
								BleHelper.putStringPref(appContext, "address", deviceAddress);
								Intent intent = new Intent(QuitActivity.this,
										MainActivity.class);
								intent.putExtra("quit", "1");
								startActivity(intent);
								finish();
								toast = Toast
										.makeText(QuitActivity.this,
												obj.getString("message"),
												Toast.LENGTH_SHORT);
							} else {
								return;
							}
							toast.show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK starts scanning, whatever the requestCode.
		if (resultCode == RESULT_OK) {
			BleHelper.scanning = true;
			startScan();
		}
	}

	private MyListView listView;
	/**
	 * Read once when the activity object is built and null on hardware without Bluetooth, which
	 * checkBluetoothEnabled reports; the scans themselves use MyApplication.getBluetoothAdapter().
	 */
	BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Fixed value sent as frameNumber by getVehicleParams.
	 */
	String frameNumber = "123451";
	private ArrayList<BluetoothDeviceInfo> devices;
	/**
	 * Keeps startScan from starting twice; ScanStopTask clears it on the Timer thread, and the
	 * refresh listener sets and clears it.
	 */
	private boolean scanning = false;//是否正在扫描设备
	/**
	 * Index into devices, equal to the tapped list position minus one; stays -1 until a row is
	 * tapped.
	 */
	private int selectedIndex = -1;// 当前选中设备
	BluetoothDeviceAdapter adapter;//列表适配器
	/**
	 * Only one pending stop is kept: each scan start cancels the previous Timer before scheduling
	 * a new 10-second one.
	 */
	private Timer scanTimer;//定时器

	/**
	 * 
	 * 扫描设备10秒后 停止搜索
	 * 
	 */
	class ScanStopTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's own thread; it stops the LE scan and clears scanning so that
			// startScan can run again.
			MyApplication.getBluetoothAdapter().stopLeScan(leScanCallback);
			scanning = false;
		}
	}

	MyListView.RefreshListener refreshListener = new MyListView.RefreshListener() {
		@Override
		public void onRefresh() {
			// A false BleHelper.scanning means Bluetooth was missing or off at the last check, so
			// the pull only shows a message and ends.
			if (!BleHelper.scanning) {
				ToastUtils.showToastResId(QuitActivity.this, R.string.bluetooth_is_not_available);
				listView.finishRefresh();
			} else {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							// The background step stops any running scan, waits 500 ms and re-arms
							// the 10-second stop timer; the list itself is changed only in
							// onPostExecute, on the UI thread.
							MyApplication.getBluetoothAdapter().stopLeScan(leScanCallback);
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (scanTimer != null) {
								scanTimer.cancel();
								scanTimer = null;
							}
							scanTimer = new Timer();
							scanTimer.schedule(new ScanStopTask(), 10000L);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						MyApplication.getBluetoothAdapter().stopLeScan(leScanCallback);
						// A pull during a scan stops it; a pull while idle clears the list, starts
						// a fresh scan and arms a new 10-second stop. For example, two pulls in a
						// row first stop and then restart scanning.
						if (scanning) {
							scanning = false;
							Log.e("QuitActivity", "onPostExecute()");
							// 完成下拉刷新
							listView.finishRefresh();
						} else {
							if (devices != null) {
								devices.clear();
							}
							if (adapter != null) {
								adapter.clear();
							}
							MyApplication.getBluetoothAdapter().startLeScan(leScanCallback);
							scanning = true;
							listView.finishRefresh();
							if (scanTimer != null) {
								scanTimer.cancel();
								scanTimer = null;
							}
							scanTimer = new Timer();
							scanTimer.schedule(new ScanStopTask(), 10000L);
						}
					}
				}.execute(null, null, null);
			}
		}
	};
	/**
	 * 搜索新的蓝牙设备监听器
	 */
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		// One flag on the callback object serves every result; it is reset to false after each
		// check, so each device starts unmatched.
		private boolean found = false;
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			runOnUiThread(new Runnable() { // 在主线程处理：列表只在主线程改动
				public void run() {
					short manufacturerType;
					short version;
					short code;
					short distinguish;
					String deviceName = device.getName();
					// Devices that advertise no name are ignored.
					if (deviceName == null) {
						return;
					}
					// A name passes if it contains "Xiao" (case-sensitive) or "XIAODAO"; any other
					// name is only logged.
					if (deviceName.contains("Xiao") || deviceName.contains("Xiao Dao") || deviceName.contains("XIAODAO")) {
						// 取出厂商信息 19:type 20:version 21:code 11:区分
						manufacturerType = BleDataParser.parseShort(scanRecord, 19,
								new ByteCursor(0));
						version = BleDataParser.parseShort(scanRecord, 20,
								new ByteCursor(0));
						code = BleDataParser.parseShort(
								scanRecord, 21, new ByteCursor(0));
						distinguish = BleDataParser
								.parseShort(scanRecord, 11, new ByteCursor(0));
						String address = device.getAddress();

						Log.e("QuitActivity", "device" + device.getName());
						// Duplicates are matched by device address, so a device seen again in
						// later advertisements is added once and keeps its first rssi.
						for (BluetoothDeviceInfo dev : devices) {
							if (dev.getBluetoothDevice().getAddress()
									.equals(address)) {
								found = true;
								break;
							}
						}
						if (!found) {
							BluetoothDeviceInfo deviceInfo = new BluetoothDeviceInfo();
							deviceInfo.setBluetoothDevice(device);
							deviceInfo.setVersion(version);
							// The version name shown in the connect dialog is fixed at 1 here,
							// whatever version was parsed.
							deviceInfo.setVersionname(1);
							deviceInfo.setCode(code);
							deviceInfo.setDistinguish(distinguish);
							deviceInfo.setManufacturertype(manufacturerType);
							Log.i("QuitActivity", "添加了" + device.getName());
							deviceInfo.setRssi(rssi);
							devices.add(deviceInfo);
						}
						found = false;
						// Devices are added on the main thread, as every other change to the list is.
						// Message 3 hands the list to the adapter.
						handler.obtainMessage(3).sendToTarget();
					}else{
						Log.e("QuitActivity", deviceName+">不是Acme的产品");
					}
				}
			});
		}
	};
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// 停止扫描
			MyApplication.getBluetoothAdapter().stopLeScan(leScanCallback);
			// Row 0 holds no device, so rows are offset by one: position 3 maps to devices index
			// 2. The scan is stopped before this check, so tapping row 0 still ends scanning.
			if (position == 0) {
				return;
			}
			int versionname = devices.get(position - 1).getVersion() / 16;
			selectedIndex = position - 1;
			final BluetoothDevice bluetoothDevice = devices
					.get(position - 1).getBluetoothDevice();
			showConnectDialog(bluetoothDevice.getAddress(),
					bluetoothDevice.getName(),
					devices.get(position-1).getVersionname() + "");
			// Set before the dialog can be confirmed, so the pairing case and all three parameter
			// builders use this address.
			deviceAddress = bluetoothDevice.getAddress();
		}
	};

	/**
	 * 搜索设备
	 */
	private void startScan() {
		// Returns early while a scan is running; the list and adapter are cleared on the calling
		// thread before the worker thread restarts the LE scan.
		if (scanning) {
			return;
		}
		scanning = true;
		devices.clear();
		if (adapter != null) {
			adapter.clear();
		}

		// The worker thread stops any earlier scan, sleeps 500 ms, starts the scan and arms the
		// 10-second ScanStopTask, which keeps the sleep off the UI thread.
		new Thread() {
			@Override
			public void run() {
				MyApplication.getBluetoothAdapter().stopLeScan(leScanCallback);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				MyApplication.getBluetoothAdapter().startLeScan(leScanCallback);

				if (scanTimer != null) {
					scanTimer.cancel();
					scanTimer = null;
				}
				scanTimer = new Timer();
				scanTimer.schedule(new ScanStopTask(), 10000L);
			}
		}.start();
	}

	/**
	 * 连接提示框
	 */
	private void showConnectDialog(final String address, String name,
								   final String versionname) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		// Not cancelable, so the user must choose pair or cancel.
		builder.setCancelable(false);
		builder.setTitle("提示");
		builder.setMessage(getResources().getString(
				R.string.is_connect_the_device));
		builder.setPositiveButton(getResources().getString(R.string.pair),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Pair hands the address to the handler as message 2 under the key "ID";
						// the handler runs it on the UI thread, where devices and selectedIndex
						// are read.
						new Thread(new Runnable() {
							@Override
							public void run() {
								Message msg = handler
										.obtainMessage(2);
								Bundle data = new Bundle();
								data.putString("ID", address);
								msg.setData(data);
								msg.sendToTarget();
							}
						}).start();
					}
				});

		builder.setNegativeButton(
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// 取消连接
						if (devices.size() > 0) {
							devices.get(selectedIndex).setConnecting(false);
							if (adapter != null)
								adapter.setDevices(devices);
						}
					}
				});
		builder.show();
	}

	/**
	 * Created while the activity object is built on the main thread, so this no-argument Handler
	 * runs messages 2 to 5 on the main looper, whichever thread sends them.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 2: // 配对
					Bundle data = msg.getData();
					String address = data.getString("ID");
					int code = devices.get(selectedIndex).getCode();
					int versionname = devices.get(selectedIndex)
							.getVersion();
					int Manufacturertype = devices.get(selectedIndex)
							.getManufacturertype();
					// code holds one decimal digit in each hex nibble, and subtracting 6 for each
					// unit of the high nibble yields its decimal value. For 0x23 (35): 35 - 2*6 =
					// 23, saved as versiocode "2.3".
					int decimalCode = code - code / 16 * 6;
					float versionCode = ((float) decimalCode) / 10;
					BleHelper.putStringPref(QuitActivity.this, "versiocode",
							versionCode + "");
					BleHelper.putIntPref(QuitActivity.this, "Manufacturertype",
							Manufacturertype);
					BleHelper.putIntPref(QuitActivity.this, "versionname",
							versionname);

					// 正在连接
					if (devices.size() > 0) {
						devices.get(selectedIndex).setConnecting(true);
						if (adapter != null)
							adapter.setDevices(devices);
					}
					// Sets both the local and the shared connected flags and saves the address,
					// then starts the chain of bindVehicle followed by addVehicle.
					connected = true;
					BleHelper.connected = true;
					BleHelper.putStringPref(BaseActivity.appContext, "address", deviceAddress);
					bindVehicle();
					break;
				case 3: // 扫描到设备
					// The adapter is built here only if it is missing; onCreate already builds
					// one, so usually only setDevices runs.
					if (adapter == null) {
						adapter = new BluetoothDeviceAdapter(
								QuitActivity.this);
						adapter.setDevices(devices);
						listView.setAdapter(adapter);
					} else {
						adapter.setDevices(devices);
					}
					break;
				case 4: // 连接超时
					AdManager.dismissLoading();
					// A timeout clears the connecting mark only when a row was picked and the list
					// is not empty; BleHelper.serviceReady is cleared in every case.
					if (selectedIndex != -1 && devices.size() > 0) {
						devices.get(selectedIndex).setConnecting(
								false);
						if (adapter != null)
							adapter.setDevices(devices);
						ToastUtils.showToastResId(QuitActivity.this,R.string.connect_time_out);
					}
					BleHelper.serviceReady = false;
					break;
				case 5: // 蓝牙绑定
					// Starts the bluetooth bind request; its success path resets the task to
					// MainActivity.
					bindBluetooth();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quit);
		ButterKnife.bind(this);
		mTitle.setText("蓝牙绑定");
		listView = findViewById(R.id.devicesListView_quit);
		devices = new ArrayList<BluetoothDeviceInfo>();
		adapter = new BluetoothDeviceAdapter(this);
		adapter.setDevices(devices);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);
		// Location permission is requested first with request code 1; checkBluetoothEnabled runs
		// now only if it is already granted, otherwise after onRequestPermissionsResult grants it.
		if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
		} else {
			//检查蓝牙是否开启
			checkBluetoothEnabled();
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1) {
			// An empty grantResults, as when the permission request is interrupted, counts as
			// denied.
			if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
				//检查蓝牙是否开启
				checkBluetoothEnabled();
			}else {
				ToastUtils.showToast(this, "未获取权限");
			}
		}
	}

	/**
	 * 车辆绑定参数
	 */
	public Map<String, String> getVehicleParams() {
		// memberId and the current time are read at call time; modelName, color and
		// hardwareVersion are fixed values, and equipmentCode is the picked device address.
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", MyApplication.memberId);
		map.put("modelName", "测试");
		map.put("color", "白");
		map.put("equipmentCode", deviceAddress);
		map.put("frameNumber", frameNumber);
		map.put("buyTime", getCurrentTime());
		map.put("hardwareVersion", "0.1");
		return map;
	}
	
	/**
	 * 蓝牙绑定参数
	 */
	public Map<String, String> getBluetoothBindParams() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("MEMBER_ID", MyApplication.memberId);
		map.put("SESSION_ID",MyApplication.sessionId);
		map.put("IMEI",MyApplication.imei);
		map.put("VEHICLE_ID",deviceAddress);
		return map;
	}

	/**
	 * 车辆设置参数
	 */
	public Map<String, String> getVehicleSettingParams() {
		Map<String, String> map = new HashMap<String, String>();
		// frameNumber here carries the device address, not the frameNumber field; the other
		// settings are fixed defaults.
		map.put("frameNumber", deviceAddress);
		map.put("muteSet", "0");
		map.put("distanceSet", "4");
		map.put("phoneDistanceSet", "5");
		map.put("speedModeSet", "1");
		map.put("voltageSet", "1");
		map.put("bluetoothSet", "1");
		map.put("keyShareSet", "1");
		return map;
	}

	private boolean connected;
	/**
	 * Null until a row is tapped; read by all three parameter builders and saved as the "address"
	 * preference.
	 */
	private String deviceAddress;

}
