/*
 * Settings screen for one vehicle's Bluetooth lock. It restores toggle and sensitivity state from
 * stored preferences, sends lock commands through the shared BLE manager, and exchanges the
 * vehicle's configuration, PIN and unbind requests with the server. The PIN flow runs as a chain:
 * a toggle handler generates and sends a PIN, `PinPollTask` polls a preference, then
 * `PinDialogTask` waits for a connection. Messages posted to `handler` then move the result onto
 * the UI thread. Many actions run only when this screen's `equipmentCode` matches the globally
 * connected equipment code.
 */
package com.ixlarex.xddiandong.acrivity;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.AdManager;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.ixlarex.xddiandong.utils.BluetoothPairingHelper;
import com.ixlarex.xddiandong.utils.ProgressCountDownTimer;
import com.ixlarex.xddiandong.utils.SessionSigner;
import com.ixlarex.xddiandong.utils.StatusBarUtil;
import com.ixlarex.xddiandong.utils.ToastUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.ble.LockCommands;
import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;
import app.core.net.http.HttpResponse;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CarSettingActivity extends BaseActivity {

	/**PIN码已写入设备,延时弹出配对提示*/
	private static final int PIN_WRITTEN = 1;
	
	/** Pin码生成 */
	private static final int PIN_COMPLETE = 2;

	//灵敏度
	private ToggleButton reactionToggle;
	//已装PIN码
	private ToggleButton pinToggle;
	private ToggleButton shakeToggle;
	private ToggleButton powerToggle;
	private ToggleButton speakTipsToggle;
	private ToggleButton muteToggle;
	private SeekBar seekBar;
	//生成的PIn码
	String generatedPin;
	private PopupWindow popupWindow;
	View popupView;
	@Bind(R.id.title)TextView mTitle;
	String frameNumber;
	String pictureUrl;
	String bluetoothAddress;
	@Bind(R.id.image)
	ImageView image;
	@Bind(R.id.select_size_layout)
	LinearLayout selectSizeFragmentLayout;
	@Bind(R.id.pin_code)TextView pin_code;		
	@Bind(R.id.ota_text)TextView ota_text;
	@Bind(R.id.ota_linear)LinearLayout ota_linear;
	@Bind(R.id.update_content)TextView update_content;
	
	String equipmentCode;
	
	/**
	 * Poll counter shared between the PIN toggle handler and `PinPollTask`. The toggle sets it to
	 * 1 before polling starts, and the task stops once it reaches 10.
	 */
	int pinAttempts=1;

	
	
	/**
	 * Created lazily by `startCountdown` and reused for every later countdown on this screen.
	 */
	private ProgressDialog progressDialog=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_setting);
		// Binding must follow `setContentView`, otherwise the `@Bind` fields such as `mTitle` are
		// still null when used on the next line.
		ButterKnife.bind(this);
		mTitle.setText("");
		StatusBarUtil.setStatusBarColor(CarSettingActivity.this, getResources().getColor(R.color.xiaodao_backgroud), 0);
		
		// `getExtras()` is dereferenced directly, so the launching intent must carry extras. The
		// values read here become the `frameNumber` sent by the request builders.
		frameNumber=getIntent().getExtras().getString("frameNumber");
		pictureUrl=getIntent().getExtras().getString("pictureUrl");
		//加载车辆配置信息
		loadVehicleInfo();
		
		bluetoothAddress=BleHelper.getStringPref(this, "address");
		reactionToggle=(ToggleButton)findViewById(R.id.reactionToggleButton_setting);
		shakeToggle=(ToggleButton)findViewById(R.id.shake_ToggleButton_setting);
		seekBar=(SeekBar)findViewById(R.id.seekBar);
		powerToggle=(ToggleButton)findViewById(R.id.power_ToggleButton_setting);
		
		String vehicleInfoId=getIntent().getExtras().getString("vehicleInfoId");
		
		equipmentCode=getIntent().getExtras().getString("equipmentCode");
		
		
		// `initSettings` assigns `pinToggle`, which `fetchPin`'s callback reads, so it has to run
		// before the PIN request is issued.
		initSettings();
		
		// The server PIN is fetched only when a device address has been stored; for null or empty
		// the PIN field stays as laid out.
		if(bluetoothAddress!=null&&!bluetoothAddress.equals("")){
			
			fetchPin();
		}

	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the configuration each time the screen comes back from the stop state, so
		// picture and frame number reflect any change made in the screens launched from here.
		loadVehicleInfo();
		}

	/**
	 * 控制各个位置的开关
	 */
	private void initSettings() {
		String reaction=BleHelper.getStringPref(this, "reaction");
		// The reaction flag counts as on when it is "true" or empty. An empty value reads as on,
		// so the toggle starts checked on first use.
		restoreToggle(reaction, reactionToggle);
		reactionToggle.setOnCheckedChangeListener(checkedListener);
		
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		// Sensitivity levels run from 0 to 9. Level 0 is also shown whenever reaction is stored as
		// "false", regardless of the saved level.
		seekBar.setMax(9);

		int level=BleHelper.getIntPref(this, "seekBar");
		if ("false".equals(reaction)) {
			seekBar.setProgress(0);
		}else {
			seekBar.setProgress(level);
		}
		
		pinToggle=(ToggleButton)findViewById(R.id.pin_ToggleButton_setting);
		// The stored PIN state belongs to the currently connected device, so it is applied only
		// when this screen shows that device. Otherwise the toggle keeps its layout default.
		if (MyApplication.connectedEquipmentCode.equals(equipmentCode)) {
			String pin=BleHelper.getStringPref(this, "PIN");
			setToggleFromFlag(pin, pinToggle);
		}
		pinToggle.setOnCheckedChangeListener(checkedListener);

		String shockUnlock=BleHelper.getStringPref(this, "IsShake");
		setToggleFromFlag(shockUnlock, shakeToggle);
		shakeToggle.setOnCheckedChangeListener(checkedListener);
		
		String powerToggleCode=BleHelper.getStringPref(this, "");
		setToggleFromFlag(powerToggleCode, powerToggle);
		powerToggle.setOnCheckedChangeListener(checkedListener);
		
		speakTipsToggle=(ToggleButton)findViewById(R.id.speakTipsToggleButton_setting);
		String speakTips=BleHelper.getStringPref(this, "speakTips");
		restoreToggle(speakTips, speakTipsToggle);
		speakTipsToggle.setOnCheckedChangeListener(checkedListener);
		
		muteToggle=(ToggleButton)findViewById(R.id.muteToggleButton_setting);
		// The listener is attached before the state is restored below. `setChecked` fires it
		// whenever the state changes, so restoring can itself send a switch command to the lock.
		muteToggle.setOnCheckedChangeListener(checkedListener);
		if (MyApplication.connectedEquipmentCode.equals(equipmentCode)) {
			// Any stored value other than "false", including the empty default, restores the
			// toggle as checked.
			String mute=BleHelper.getStringPrefOrDefault(appContext, "mute", "");
			if (mute.equals("false")) {
				muteToggle.setChecked(false);
			}else {
				muteToggle.setChecked(true);
			}
		}
		
	}
	
	/**
	 * Created on the activity's thread, so Timer tasks post here to get their follow-up work back
	 * onto the UI thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PIN_WRITTEN:
				// The pairing step starts 1000 ms after the PIN is confirmed. The task then
				// rechecks the BLE connection every 200 ms until it is up.
				Timer timer = new Timer();
				timer.schedule(new PinDialogTask(), 1000, 200);
				break;
			case PIN_COMPLETE:
				// 上传PIN码
				uploadPin(generatedPin);
				// The PIN is uploaded, shown and copied to the clipboard before the connection
				// check, so these happen even when no dialog follows.
				pin_code.setText(generatedPin);
				AdManager.dismissLoading();
				ClipboardManager copy = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				copy.setPrimaryClip(ClipData.newPlainText("simple text", generatedPin));
				if(BleHelper.isConnected){
					AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
					builder.setTitle("");
		            builder.setMessage("");
		            
		            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String pin = BleHelper.getStringPref(CarSettingActivity.this, "PIN");
							 // 设置已装pin码
					    	BleHelper.putStringPref(CarSettingActivity.this,"pin_code", generatedPin);
					    	 // Pairing uses `bluetoothAddress` from preferences, not
					    	 // `equipmentCode`, as the remote device address.
					    	 BluetoothDevice btDevice = MyApplication.getBluetoothAdapter().getRemoteDevice(bluetoothAddress);
					    	 try {
					    	           //与设备配对
					    	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					            	// On Android 12 and later the click does nothing further
					            	// without the connect permission. The PIN has already been
					            	// stored under "pin_code" at that point.
					            	if (androidx.core.content.ContextCompat.checkSelfPermission(CarSettingActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
					                    return ;
					            	}
					            }
					            // Pairing is started only for an unbonded device; an already
					            // bonded device needs no action.
					            if (btDevice.getBondState() == BluetoothDevice.BOND_NONE) { //如果未配对
					                BluetoothPairingHelper.pairDevice(btDevice.getClass(), btDevice);
					                
					        }else if(btDevice.getBondState() == BluetoothDevice.BOND_BONDED){//如果已配对
					        }
					    	      
					    	    }catch (Exception e){
					    	        e.printStackTrace();
					    	    }
						}
		            });
		            builder.setPositiveButtonIcon(getDrawable(android.R.drawable.checkbox_on_background));

		            builder.setNegativeButton("", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
		            builder.show();
				}
				
				break;
			default:
				break;
			}
		}
	};
	/**
	 * PIN码查询
	 *
	 */
	private class PinPollTask extends TimerTask {

		/**
		 * Runs every 200 ms on the Timer thread. It stops as soon as the lock has reported the PIN
		 * under the "PIN" preference, or after repeated misses. Example: the counter starts at 1,
		 * each miss adds one, and the ninth miss at about 1600 ms reaches 10. That miss cancels
		 * the task and hides the loading view.
		 */
		@Override
		public void run() {
			
			String pin = BleHelper.getStringPref(appContext, "PIN");
			if (pin.equals("true")) {
				cancel();
				handler.obtainMessage(PIN_WRITTEN).sendToTarget();
			}else{
				// The counter is not reset on success, only when the miss limit is reached.
				pinAttempts++;
				if (pinAttempts == 10) {
					pinAttempts = 0;
					cancel();
					AdManager.dismissLoading();
				}
			}
		}
	}
	/**
	 * Waits for `BleHelper.isConnected` before handing off to `PIN_COMPLETE`. It cancels itself on
	 * the first connected check and has no attempt limit.
	 */
	private class PinDialogTask extends TimerTask {
		@Override
		public void run() {
			if (BleHelper.isConnected) {
				cancel();
				handler.obtainMessage(PIN_COMPLETE).sendToTarget();
			}
		}
	}

	/**
	 * 设置开启或者关闭灵敏度
	 */
	private class BluetoothThread extends Thread{
		
		/**
		 * Sends the PIN-set command used when reaction is turned off. The initial delay applies
		 * only if a connection exists and no other send is in progress. `isSending` is cleared
		 * after the send interval so the next sender can claim it.
		 */
		@Override
		public void run() {
			if (MainActivity.bleManager != null) {
				if (BleHelper.isConnected && !BleHelper.isSending) {
					BleHelper.isSending = true;
					SystemClock.sleep(BleHelper.firstSendDelay);
				}
				MainActivity.bleManager.sendMessage(LockCommands.pinSetCommand, true);
				SystemClock.sleep(BleHelper.sendInterval);
				BleHelper.isSending = false;
			}
		}
	}
	
	/**
	 * Runs the server unbind for this frame and member. Local cleanup happens only when the
	 * response's "result" is "1". On failure or any other result, prefs, globals and the
	 * connection stay as they were.
	 */
	private void unbindDevice() {
		 
		// Every request in this screen sets a fresh session header immediately before posting.
		HttpClient.addHeader("authorization", SessionSigner.buildSessionId());
		HttpClient.post(ApiUrls.UNBIND_URL, buildMemberParams(), new HttpCallbacks.ResponseCallback(){

				@Override
				public void onFailure(HttpResponse response, Exception exception) {
					Toast.makeText(CarSettingActivity.this, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(String result) {
					System.out.println(""+result);
					  try {
		          		  JSONObject object = new JSONObject(result);
		          		  String status = object.getString("result");
		          		  if(status.equals("1")){
		          			  
		          			// Clearing the stored address and frame number means the next
		          			// `onCreate` of this screen skips the PIN fetch.
		          			BleHelper.putStringPref(appContext, "address", "");
		      				BleHelper.putStringPref(appContext, "frameNumber", "");
		      				
		      				MyApplication.connectedEquipmentCode = "";
		      				MyApplication.currentFrameNumber = "";
		      				MainActivity.bleManager.disconnect();
		      				BleHelper.autoConnect = false;
		      				// Unpairing uses `equipmentCode` as the Bluetooth address of the
		      				// device to forget.
		      				BluetoothDevice btDevice = MyApplication.getBluetoothAdapter().getRemoteDevice(equipmentCode);
		      				try {
		      				           // 取消配对
		      				        	BluetoothPairingHelper.unpairDevice(btDevice.getClass(), btDevice);
		      				           }catch (Exception e){
		      				           e.printStackTrace();
		      				       }

		      	          //开另一个线程睡眠200ms再启动主Activity        
		      	          new Thread(){ 
		      	                    // Starting `MainActivity` with NEW_TASK and CLEAR_TASK drops
		      	                    // this screen and every other activity in the task, after a
		      	                    // 200 ms pause on a separate thread.
		      	                    public void run(){ 
		      	                               try{ 
		      	                                         Thread.sleep(200); 
		      	                               }catch(Exception e){ 
		      	                                         e.printStackTrace(); 
		      	                               } 
		      	                               Intent intent =  new Intent(CarSettingActivity.this,MainActivity.class);
		      	                               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		      	                               startActivity(intent); 
		      	                    } 

		      	      }.start(); 

		          		  }
					  } catch (Exception e) {
						 e.printStackTrace();
					  }
				}
			});	
			}
	
	/**
	 * 上传Pin码
	 */
	private void uploadPin(String ping) {
		
		// Sends the generated PIN for the frame number held in `MyApplication.currentFrameNumber`.
		// A success result has no follow-up, and failure shows a network toast.
		HttpClient.addHeader("authorization", SessionSigner.buildSessionId());
		HttpClient.post(ApiUrls.EDIT_PING_URL, buildPinParams(ping), new HttpCallbacks.ResponseCallback(){

				@Override
				public void onFailure(HttpResponse response, Exception exception) {
					Toast.makeText(CarSettingActivity.this.getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(String result) {
					System.out.println("url_editPing:"+result);
					  try {
		          		  JSONObject object = new JSONObject(result);
		          		  String status = object.getString("result");
		          		  if(status.equals("1")){
		          			 
		          		     ;

		          		  }
					  } catch (JSONException e) {
						 e.printStackTrace();
					  }
				}
			});	
	}
	
	/**
	 * 获取配置信息
	 */
	private void loadVehicleInfo() {

		// Result "1" replaces `frameNumber` with the server's value and loads `pictureUrl` into
		// the image, falling back to the default car picture on error. Result "2" opens the car
		// type screen instead.
		HttpClient.addHeader("authorization", SessionSigner.buildSessionId());
		HttpClient.post(ApiUrls.VEHICLE_INFO_URL, buildVehicleInfoParams(), new HttpCallbacks.ResponseCallback(){

				@Override
				public void onFailure(HttpResponse response, Exception exception) {
					Toast.makeText(CarSettingActivity.this.getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(String result) {
					System.out.println(""+result);
					  try {
		          		  JSONObject object = new JSONObject(result);
		          		  String status = object.getString("result");
		          		  if(status.equals("1")){
		          			  JSONObject vehicleSet= object.getJSONObject("vehicleSet");
			          			  String muteSet=vehicleSet.getString("muteSet");
			          			  frameNumber=vehicleSet.getString("frameNumber");
			          			  
			          			   RequestCreator load = Picasso.get().load(pictureUrl);
			          			   load.error(R.mipmap.car_home_horizontal);
			          			   load.into(image);
		          			}else if (status.equals("2")) {
		          				Intent intent = new Intent(CarSettingActivity.this, CarTypeActivity.class);
		          				startActivity(intent);
							}
					  } catch (Exception e) {
						 e.printStackTrace();
					  }
				}
			});	
	}

	/**
	 * 请求Pin码查询指令
	 */
	private void fetchPin() {
		
		// Queries the server-side PIN for `frameNumber` and decides whether to show it in
		// `pin_code`.
		HttpClient.addHeader("authorization", SessionSigner.buildSessionId());
		HttpClient.post(ApiUrls.GET_PING_URL, buildFrameParams(), new HttpCallbacks.ResponseCallback(){

				@Override
				public void onFailure(HttpResponse response, Exception exception) {
					Toast.makeText(CarSettingActivity.this.getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(String result) {
					// 响应中含PIN码,不输出内容
					System.out.println("url_getPing");
					  try {
		          		  JSONObject object = new JSONObject(result);
		          		  String status = object.getString("result");
		          		  if(status.equals("1")){
		          			  String ping=object.getString("ping");
		          			  // The server sends a missing PIN as the text "null", which clears
		          			  // the field.
		          			  if (!ping.equals("null")) {
		          				if (ping!=null&&!ping.equals("null")) {
		          					// For another vehicle's settings the PIN is always shown. For
		          					// the connected vehicle it is shown only while the PIN toggle
		          					// is checked.
		          					if (!MyApplication.connectedEquipmentCode.equals(equipmentCode)) {
		          						pin_code.setText(ping);
									}else {
								        if (pinToggle.isChecked()) {
								        	pin_code.setText(ping);
										}else {
											pin_code.setText("");
										}	
									}		
		          				}	
							} else {
								pin_code.setText("");
							}
		          		  }
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}
			});	
			
		
	}
	/**
	 * Treats "true" and the empty string as on; null or any other text as off.
	 */
	private void restoreToggle(String flag, ToggleButton toggle) {
		boolean state = "true".equals(flag) || "".equals(flag);
		toggle.setChecked(state);
	}
	
	/**
	 * Only the exact text "true" turns the toggle on; empty, null and any other value leave it
	 * off.
	 */
	private void setToggleFromFlag(String flag, ToggleButton toggle) {
		boolean state = "true".equals(flag);
		toggle.setChecked(state);
	}
	CompoundButton.OnCheckedChangeListener checkedListener =
			new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// Shared by every toggle on the screen; the view id selects the action. Programmatic
			// `setChecked` calls in this file also arrive here when they change the state.
			switch (button.getId()) {
			//是否要开启灵敏度选项
			case R.id.reactionToggleButton_setting:
				BleHelper.putStringPref(CarSettingActivity.this,"reaction",isChecked+"");
				// Turning reaction on restores the saved level and sends the auto-lock-on command
				// from a background thread. Turning it off shows level 0 and sends the PIN-set
				// command via `BluetoothThread`.
				if (isChecked) {
					int level=BleHelper.getIntPref(CarSettingActivity.this, "seekBar");
					seekBar.setProgress(level);
					new Thread(){
						public void run() {
							if (MainActivity.bleManager != null) {
								if (BleHelper.isConnected) {
									BleHelper.isSending=true;
									SystemClock.sleep(BleHelper.firstSendDelay);
								}
								MainActivity.bleManager.sendMessage(LockCommands.buildAutoLockCommand(true), true);
								SystemClock.sleep(BleHelper.sendInterval);
								BleHelper.isSending = false;
							}
						}
					}.start();
				}else {
					seekBar.setProgress(0);
					new BluetoothThread().start();
				}
				break;
			// The PIN toggle acts only for the connected vehicle with an active BLE link. Without
			// the link it reverts to the stored "PIN" flag, where anything but "true" reads as
			// false.
			case R.id.pin_ToggleButton_setting:
				if (MyApplication.connectedEquipmentCode.equals(equipmentCode)) {
					if (BleHelper.isConnected) {
						if(isChecked) {
							AdManager.showLoading("", CarSettingActivity.this);
							MainActivity.bleManager.sendMessage(LockCommands.autoLockOnCommand, true);
							// 6位随机PIN码
							generatedPin = String.valueOf(new SecureRandom().nextInt(900000) + 100000);
							int level = BleHelper.getIntPref(CarSettingActivity.this, "seekBar");
							seekBar.setProgress(level);
							new Thread(){
								public void run() {
									super.run();
									try{
										// The 200 ms pause separates the auto-lock-on command from
										// the PIN command on the BLE link.
										Thread.sleep(200);
										MainActivity.bleManager.sendMessage(LockCommands.buildPinCommand(generatedPin), true);
										// Resetting then incrementing leaves the counter at 1, the
										// starting value `PinPollTask` expects.
										pinAttempts = 0;
										pinAttempts++;
										Timer mTimer = new Timer();
										mTimer.schedule(new PinPollTask(), 0, 200);
									}catch (Exception e) {
										e.printStackTrace();
									}
								};
							}.start();
						}else {
							seekBar.setProgress(0);
							pin_code.setText("");
							MainActivity.bleManager.sendMessage(LockCommands.autoLockOffCommand, true);
						}
					} else {
						// Reverting through `setChecked` can re-enter this listener with the
						// restored value.
						String pin = BleHelper.getStringPref(CarSettingActivity.this, "PIN");
						pinToggle.setChecked(Boolean.parseBoolean(pin));
						ToastUtils.showToast(CarSettingActivity.this,"");
					}
				}else {
					ToastUtils.showToast(CarSettingActivity.this,"当前设备未连接");
					pinToggle.setChecked(false);
				}
				break;
			case R.id.speakTipsToggleButton_setting:
				BleHelper.putStringPref(CarSettingActivity.this, "speakTips", isChecked+"");
				break;
			case R.id.muteToggleButton_setting:
				// The mute switch command is sent only for the connected vehicle. For any other
				// vehicle the toggle is forced back off.
				if (MyApplication.connectedEquipmentCode.equals(equipmentCode)) {
					if (isChecked) {
						MainActivity.bleManager.sendMessage(LockCommands.buildSwitchCommand(true), true);
					}else {
						MainActivity.bleManager.sendMessage(LockCommands.buildSwitchCommand(false), true);
					}
				}else {
					ToastUtils.showToast(CarSettingActivity.this,"当前设备未连接");
					muteToggle.setChecked(false);
				}
	
				break;
			// Shake and power toggles only persist "true" or "false"; nothing is sent to the lock
			// here.
			case R.id.shake_ToggleButton_setting:
				String isShake;
				if (isChecked) {
					isShake="true";
				}else {
					isShake="false";
				}
				BleHelper.putStringPref(CarSettingActivity.this, "IsShake", isShake);
				break;
			case R.id.power_ToggleButton_setting:
				String isPower;
				if (isChecked) {
					isPower="true";
				}else {
					isPower="false";
				}
				BleHelper.putStringPref(CarSettingActivity.this, "",isPower);
				break;
			default:
				break;
			}	
		}
	};
	
	
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			
		}
		
		@Override//开始滑动
		public void onStartTrackingTouch(SeekBar bar) {
			
		}
		
		@Override//结束滑动
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The parameter shadows the field, so the field is reached through
			// `CarSettingActivity.this`.
			if (seekBar.getId()==R.id.seekBar) {
				String pin = BleHelper.getStringPref(CarSettingActivity.this, "PIN");
				// When the stored PIN flag is exactly "false", a level change is refused and the
				// bar is snapped back to 0 with a toast.
				if ("false".equals(pin)) {
					ToastUtils.showToastResId(appContext, R.string.reaction_closed);
					CarSettingActivity.this.seekBar.setProgress(0);
				} else {
					// The level is saved before sending, so it survives even if no BLE manager
					// exists to deliver it.
					BleHelper.putIntPref(CarSettingActivity.this, "seekBar", seekBar.getProgress());
					new Thread(){
						@Override
						public void run() {
							// Unlike the reaction-on thread, this one claims `isSending` only when
							// no other send holds it. The send interval and flag reset happen
							// either way.
							if (BleHelper.isConnected && !BleHelper.isSending) {
								BleHelper.isSending = true;
								SystemClock.sleep(BleHelper.firstSendDelay);
							}
							if (MainActivity.bleManager != null) {
								MainActivity.bleManager.sendMessage(LockCommands.buildLevelCommand(seekBar.getProgress()), true);
							}
							SystemClock.sleep(BleHelper.sendInterval);
							BleHelper.isSending = false;
						};
					}.start();
				}
			}
		}
	};

    /**
     * Uses the global current frame number, unlike the frame and vehicle-info builders, which use
     * this screen's `frameNumber`.
     */
    public Map<String, String> buildPinParams(String ping ) {
  	    Map<String,String> map=new HashMap<String, String>();
    	map.put("frameNumber",MyApplication.currentFrameNumber);
    	map.put("ping", ping);   
        return map;
    }
    
    public Map<String, String> buildFrameParams() {
  	    Map<String,String> map=new HashMap<String, String>();
    	map.put("frameNumber",frameNumber);                
        return map;
    }
    
     /**
      * Also keyed by the global current frame number. This screen passes an empty `bluetoothKey`.
      */
     public Map<String, String> buildUnbindParams(String bluetoothKey) {
  	    Map<String,String> map=new HashMap<String, String>();
    	map.put("frameNumber",MyApplication.currentFrameNumber);
    	map.put("bluetoothKey", bluetoothKey);
        return map;
    }
   
	
    public Map<String, String> buildVehicleInfoParams() {
  	    Map<String,String> map=new HashMap<String, String>();
    	map.put("frameNumber",frameNumber);  
    	
    	
        return map;
    }
    
	/**
	 * Unbind request parameters: this screen's frame number plus the logged-in member id.
	 */
	public Map<String, String> buildMemberParams() {
	    Map<String,String> map=new HashMap<String, String>();
	    map.put("frameNumber",frameNumber);
	    map.put("memberId",MyApplication.memberId);
	    return map;
	}


	@OnClick(R.id.alarm_mode)
	void alarm_mode(){
		Intent intent = new Intent(CarSettingActivity.this, CarAlarmActivity.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.car_contacts)
	void car_contacts(){
		Intent intent = new Intent(CarSettingActivity.this, CarContactActivity.class);
		startActivity(intent);
	}
	

	@OnClick(R.id.learning_keys_relative)
	void learning_keys_relative(){
		String toastMsg = "";
		// The learning popup opens only when this vehicle is the connected one and the BLE link is
		// up. Both other cases show the same toast.
		if(MyApplication.connectedEquipmentCode.equals(equipmentCode)){
			if (BleHelper.isConnected) {
				showLearningPopup();
			}else {
				ToastUtils.showToast(CarSettingActivity.this,toastMsg);
			}
		}else{
			ToastUtils.showToast(CarSettingActivity.this,toastMsg);
		}
		
		
	}
	
	
	/**
	 * 解绑按钮
	 */
	@OnClick(R.id.binding)
	void binding(){
		
		// Only role "1" gets the confirmation dialog; any other role is told it cannot unbind.
		if(MyApplication.userRole.equals("1")){//主用户
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("");
            builder.setMessage("是否要解除绑定");
            
            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// With this vehicle connected, the remote unbind runs first and chains into
					// `unbindDevice` on success. Otherwise only the server unbind runs.
					if (BleHelper.isConnected) {
						if (MyApplication.connectedEquipmentCode.equals(equipmentCode)) {
							unbindRemote("");
						}else {
							unbindDevice();
						}
					}else {
						unbindDevice();
					}
        			
				}
            });
            builder.setPositiveButtonIcon(getDrawable(android.R.drawable.checkbox_on_background));
            
            builder.setNegativeButton("", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
            builder.show();
		}else{
			ToastUtils.showToast(appContext,"用车人无法解绑");	
		}
	}
	
	/**
	 * Failures are ignored silently. On result "1" the lock is sent the sleep command before the
	 * member unbind, so the device is told while the link still exists.
	 */
	private void unbindRemote(String bluetoothKey) {
		 
		HttpClient.addHeader("authorization", SessionSigner.buildSessionId());
		HttpClient.post(ApiUrls.UNBIND_REMOTE_URL, buildUnbindParams(bluetoothKey), new HttpCallbacks.ResponseCallback(){

				@Override
				public void onFailure(HttpResponse response, Exception exception) {
				}

				@Override
				public void onSuccess(String result) {
					System.out.println(""+result);
					  try {
		          		  JSONObject object = new JSONObject(result);
		          		  String status = object.getString("result");
		          		  if(status.equals("1")){
		          			MainActivity.bleManager.sendMessage(LockCommands.sleepCommand, true);
		          			
		          			unbindDevice();
		          		  }
					  } catch (Exception e) {
						 e.printStackTrace();
					  }
				}
			});	
	}
	
	@OnClick(R.id.copy_share_text)
	void copy_share_text(){
		
		ClipboardManager copy = (ClipboardManager)
				getSystemService(Context.CLIPBOARD_SERVICE);
		// Copies whatever `pin_code` currently shows, which may be empty when no PIN has been
		// fetched or generated.
		copy.setPrimaryClip(ClipData.newPlainText("text", pin_code.getText().toString()));

	    ToastUtils.showToast(appContext, "");
	
	}

	
	/**
	 * 返回
	 */
	@OnClick(R.id.title_left)
	void left(){
				finish();
	}
 
	@SuppressWarnings("static-access")
	private void showLearningPopup() {
		 // A new popup and view are built on every call, replacing the previous ones held in the
		 // fields.
		 popupView = CarSettingActivity.this.getLayoutInflater().inflate(R.layout.pow_learning_key, null);
		popupWindow = new PopupWindow(popupView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			// 设置popupwindow消失的时候，让屏幕变亮
			@Override
			public void onDismiss() {
					popupWindow.dismiss();
				WindowManager.LayoutParams wlp2 = getWindow().getAttributes();
				wlp2.alpha = 1f;
				getWindow().setAttributes(wlp2);
			}
		});

		// 获取手机分辨率
		WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		// The popup is sized from the screen: 80% of the width and 50% of the height. Example: a
		// 1080×1920 display gives an 864×960 popup.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		// 设置弹出窗体的固定大小
		popupWindow.setWidth(width * 8 / 10);
		popupWindow.setHeight(height * 5 / 10);

		// 设置获取焦点
		popupWindow.setFocusable(true);
		// 设置触摸或者按钮都可以点击外部关闭改布局
		popupWindow.setOutsideTouchable(true);
		// This background is replaced by a transparent `ColorDrawable` in `showPopupWindow`, which
		// runs right after.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		showPopupWindow();
	}

	/**
	 * 显示学习钥匙弹窗并调暗背景
	 */
	private void showPopupWindow() {
		// Requires `showLearningPopup` to have set `popupWindow` and `popupView` first.
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw);

		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		// Dims the activity to 40% while the popup shows. Every close path sets alpha back to 1.
		wlp.alpha = 0.4f;
		getWindow().setAttributes(wlp);
		TextView learning = (TextView) popupView.findViewById(R.id.learning);
		TextView buy = (TextView) popupView.findViewById(R.id.buy);
		TextView cancel = (TextView) popupView.findViewById(R.id.cancel);
		learning.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clicked) {
				// "Learning" sends the reset command, closes the popup, restores brightness and
				// then starts the progress countdown.
				MainActivity.bleManager.sendMessage(LockCommands.resetCommand, true);
				popupWindow.dismiss();
				WindowManager.LayoutParams wlp2 = getWindow().getAttributes();
				wlp2.alpha = 1f;
				getWindow().setAttributes(wlp2);
				startCountdown();
			}
		});
		buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clicked) {
				
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clicked) {
				popupWindow.dismiss();
				WindowManager.LayoutParams wlp2 = getWindow().getAttributes();
				wlp2.alpha = 1f;
				getWindow().setAttributes(wlp2);
			}
		});
		// 设置动画效果 从底部弹出

		popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		// Below Android 7.0 the popup anchors to the bottom of `selectSizeFragmentLayout` and is
		// refreshed; from 7.0 on it is centered.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			int[] location = new int[2];
			popupView.getLocationOnScreen(location);
			popupWindow.showAtLocation(selectSizeFragmentLayout,
					Gravity.BOTTOM, 0, 0);
			popupWindow.update();
		} else {
			popupWindow.showAtLocation(selectSizeFragmentLayout,
					Gravity.CENTER, 0, 0);
		}
	}
	
	private void startCountdown() {
		// One dialog instance is kept across taps so repeated countdowns share it.
		if (progressDialog==null) {
			progressDialog = new ProgressDialog(this);
		}
		
		 // Runs for 10000 ms with 1000 ms steps against the shared progress dialog.
		 ProgressCountDownTimer countDownTimer = new ProgressCountDownTimer(10000, 1000, progressDialog);
		 countDownTimer.start();
	}


}
