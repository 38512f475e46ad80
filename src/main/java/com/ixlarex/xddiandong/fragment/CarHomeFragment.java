/*
 * Runs the vehicle home screen. It shows arm, power, battery, signal and address state, and it
 * sends lock, start, seat and find commands. Commands go over Bluetooth through
 * MainActivity.bleManager when BleHelper.isConnected, and otherwise go to the server through
 * sendInstruction. Server state comes from queryStatus, driven by locationTimer once
 * requestDeviceImei finds an IMEI and by statusTimer after an accepted instruction; messageHandler
 * message 1 draws it. Bluetooth frames arrive through bluetoothReceiver, are decoded in
 * onDataReceived and drawn by message 9. Turning the PIN toggle on sends a random PIN and polls
 * the stored PIN flag, then messages 10 and 11 copy the PIN and offer pairing.
 */
package com.ixlarex.xddiandong.fragment;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.acrivity.BindingTypeActivity;
import com.ixlarex.xddiandong.acrivity.CarAlarmActivity;
import com.ixlarex.xddiandong.acrivity.CarContactActivity;
import com.ixlarex.xddiandong.acrivity.CarPositionActivity;
import com.ixlarex.xddiandong.acrivity.CarSettingActivity;
import com.ixlarex.xddiandong.acrivity.CyclingStatisticsActivity;
import com.ixlarex.xddiandong.acrivity.DeviceMessageActivity;
import com.ixlarex.xddiandong.acrivity.FaultHistoryActivity;
import com.ixlarex.xddiandong.acrivity.HandBindingActivity;
import com.ixlarex.xddiandong.acrivity.MainActivity;
import com.ixlarex.xddiandong.acrivity.ServiceNetWorkActivity;
import com.ixlarex.xddiandong.acrivity.TrackListActivity;
import com.ixlarex.xddiandong.acrivity.VerificationCodeActivity;
import com.ixlarex.xddiandong.adapter.MycarListAdapter;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.entity.CarDetails;
import com.ixlarex.xddiandong.utils.AdManager;
import com.ixlarex.xddiandong.utils.BleHelper;
import app.ble.BleManager;
import com.ixlarex.xddiandong.utils.BluetoothPairingHelper;
import com.ixlarex.xddiandong.utils.CountConverter;
import com.ixlarex.xddiandong.utils.MyCircleProgress;
import com.ixlarex.xddiandong.utils.SessionSigner;
import com.ixlarex.xddiandong.utils.ToastUtils;
import com.ixlarex.xddiandong.utils.slidetogglelib.SlideToggleView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.core.net.api.ApiUrls;
import app.core.net.ble.BleClient;
import app.ble.LockCommands;
import app.ble.LockResponseParser;
import app.core.net.config.AppConstants;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;
import app.core.net.http.HttpResponse;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that acts as its own click listener for the control tiles and as the AMap geocode
 * listener, so reverse-geocoded addresses come back to onRegeocodeSearched.
 */
public class CarHomeFragment extends BaseFragment implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Selects the server instruction that getInstructionParams encodes: 1→"00", 2→"01", 3→"06",
     * 4→"02", 5→"08", 6→"05", 7→"04", 9→"07", 10→"03". sendInstruction and handler messages 7 and
     * 8 read it to decide which expectation field to set or clear. It must be assigned before each
     * sendInstruction call, because the callback reads it only when the response arrives.
     */
    int actionType;
    /**
     * Strings copied from the queryStatus response, plus three pending-expectation fields.
     * fortifyRequest, startState and offRequest are set by sendInstruction when the server accepts
     * a command. Message 7 compares them with fortifyState, electricState and lockState, and
     * message 8 clears them again.
     */
    String fortifyState, automaticProtect, startState, electricState, sportState, offRequest, lockState, fortifyRequest, localState;
    String exElectricState, voltage, gpsConnect, satellite, gsmSignal, batteryState, batterySoc, locationTime, stateTime;
    int powerLevel;
    /**
     * Period in milliseconds for locationTimer. sendInstruction lowers it to 500, but a Timer
     * keeps the period it was scheduled with, so the new value only takes effect when
     * requestDeviceImei next recreates locationTimer.
     */
    public int pollInterval = 2000;
    /**
     * Tick counter for PollStatusTask. The task resets it when it reaches 20, and sendInstruction
     * resets it for each accepted instruction.
     */
    int pollCount = 0;
    /**
     * queryStatus posts message 3 for a "-1" result while this is true, then clears it, so that
     * message goes out at most once per fragment instance.
     */
    boolean firstErrorFlag = true;
    /**
     * Same one-shot guard as firstErrorFlag, for the "-2" result and message 4.
     */
    boolean retryFlag = true;
    /**
     * Set by the two entry buttons on the logged-out panel. While true, the control tiles and the
     * slider only change the on-screen state and send nothing.
     */
    boolean experienceMode = false;
    /**
     * Handler message 7 re-sends an instruction only while attemptCount is below 2, so a command
     * goes out at most three times in total. commandRetryCount is compared against 20 there and
     * reset to 0 whenever commandTimer is cancelled.
     */
    int commandRetryCount = 0, attemptCount = 0;

    /**
     * True when the last server stateTime is at most 3 whole minutes old (see message 1). Every
     * server-side control except the silent-defense and start tiles requires it.
     */
    boolean gpsOnline = false;
    /**
     * Obtained in onCreateView and released in onDestroy. Commands in this class are written
     * through the static MainActivity.bleManager instead.
     */
    private BleManager bleManager = null;
    /**
     * Arm state from the last Bluetooth status frame: 1 when bit 7 is set, 2 when only bit 6 is
     * set, 3 when neither is set. It stays 0 until the first frame, and message 9 draws nothing
     * for 0.
     */
    int armState = 0;
    int alarmFlag = 0;
    int sportFlag = 0;
    /**
     * Seat-lock capability from the version frame's two top header bits, "00"→0, "01"→1, "11"→3. A
     * "10" pair leaves the previous value. The start value 3 makes the seat tile show a toast
     * instead of the confirm dialog.
     */
    int cushionState = 3;
    String lockStatus = "";
    @Bind(R.id.go_login)
    Button mGoLogin;
    @Bind(R.id.virtual_experience_btn)
    Button mVirtualexperience_btn;
    @Bind(R.id.not_logged_in_linear)
    LinearLayout mnNotloggedinlinear;

    @Bind(R.id.car_nick_name)
    TextView car_nick_name;
    @Bind(R.id.fortification_state)
    TextView fortification_state;
    @Bind(R.id.fortification_text)
    TextView fortification_text;
    @Bind(R.id.close_off_text)
    TextView close_off_text;
    @Bind(R.id.cancel_fortification_text)
    TextView cancel_fortification_text;
    @Bind(R.id.cushion_text)
    TextView cushion_text;
    @Bind(R.id.find_car_text)
    TextView find_car_text;

    @Bind(R.id.cancel_fortification_text_image)
    ImageView cancel_fortification_text_image;
    @Bind(R.id.close_off)
    ImageView close_off;
    @Bind(R.id.gps_signal_text)
    TextView gps_signal_text;

    @Bind(R.id.scrollView)
    ScrollView scrollView;
    @Bind(R.id.experience_linear)
    LinearLayout experience_linear;
    @Bind(R.id.experience_return)
    TextView experience_return;
    @Bind(R.id.add_gps)
    TextView add_gps;
    @Bind(R.id.pin_linear)
    LinearLayout pin_linear;
    /**
     * Layouts, the toggle and the seek bar below are looked up by hand in bindViews rather than
     * bound by ButterKnife.
     */
    private LinearLayout cancelFortificationLayout;
    private LinearLayout findCarLayout, silentDefenseLayout, closeOffLayout, startLayout, cushionLayout;
    private ToggleButton pinToggle;
    private SeekBar mainSeekBar;
    /**
     * Six-digit PIN produced when the toggle is switched on. nextDouble() lies in [0,1), so
     * (x*9+1)*100000 truncates to 100000..999999. For example, 0.5 gives (4.5+1)*100000 = 550000.
     */
    String pinCode;
    MyCircleProgress findCarProgress;
    MyCircleProgress cushionProgress;
    @Bind(R.id.view_status)
    View view_status;

    SlideToggleView slideToggle;
    @Bind(R.id.off_power_relative)
    RelativeLayout off_power_relative;
    @Bind(R.id.start_power)
    ImageView start_power;
    @Bind(R.id.power_relative)
    RelativeLayout power_relative;
    @Bind(R.id.power_img)
    ImageView power_img;
    @Bind(R.id.power_text)
    TextView power_text;
    @Bind(R.id.ble_signal_text)
    TextView ble_signal_text;

    private View popupView;
    private LinearLayout popupAnchor;
    private PopupWindow carPopup;
    MycarListAdapter carListAdapter;
    @Bind(R.id.car_address)
    TextView car_address;
    @Bind(R.id.car_image)
    ImageView car_image;
    @Bind(R.id.start_text)
    TextView start_text;
    @Bind(R.id.cushion_image)
    ImageView cushion_image;
    @Bind(R.id.start_image)
    ImageView start_image;
    @Bind(R.id.find_car_image)
    ImageView find_car_image;
    @Bind(R.id.fortification)
    ImageView fortification;
    @Bind(R.id.gps_signal_image)
    ImageView gps_signal_image;
    @Bind(R.id.gsm_icon)
    ImageView gsm_icon;
    @Bind(R.id.gps_icon)
    ImageView gps_icon;
    @Bind(R.id.gsm_image)
    ImageView gsm_image;
    @Bind(R.id.gps_image)
    ImageView gps_image;

    private LinearLayout bleSignalLayout;
    private GeocodeSearch geocodeSearch;
    /**
     * Raw GPS coordinates as strings from queryStatus. They become empty strings when the server
     * sends null. Message 1 converts them into convertedLatLng before reverse geocoding.
     */
    String longitude;
    String latitude;
    private LatLng convertedLatLng;
    /**
     * Filled by loadCarList and shown in the car popup. selectedCarIndex points at the row the
     * user marked, and the popup's confirm button reads it.
     */
    private List<CarDetails> carList = new ArrayList<CarDetails>();
    int selectedCarIndex = 0;
    /**
     * locationTimer runs RefreshStatusTask at pollInterval. statusTimer runs PollStatusTask after
     * an instruction is accepted. commandTimer is only ever cancelled here (messages 7 and 8).
     * Each is set to null after cancelling so it can be recreated.
     */
    Timer locationTimer, commandTimer, statusTimer;
    /**
     * Tick counter for PinPollTask. The sending thread sets it to 0 before scheduling, so the
     * tenth 200 ms tick ends the wait.
     */
    int pinAttempts = 1;
    /**
     * While true, message 9 copies the stored "PIN" flag onto the toggle. Switching the toggle on
     * by hand sets it to false, and nothing in this class sets it back, so later frames stop
     * overwriting the toggle.
     */
    boolean pinToggleSync = true;
    CompoundButton.OnCheckedChangeListener pinCheckedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.pin_ToggleButton_setting:
                    // Only real user presses pass. The setChecked calls made by this listener and
                    // by message 9 would otherwise re-enter here and send Bluetooth commands.
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    // Without a connection the toggle snaps back to the stored "PIN" flag, so it
                    // keeps matching the lock.
                    if (!BleHelper.isConnected) {
                        String pinState = BleHelper.getString(getActivity(), "PIN");
                        pinToggle.setChecked(Boolean.parseBoolean(pinState));
                        ToastUtils.showToast(getActivity(), "");
                    } else {
                        if (isChecked) {
                            // The loading overlay stays up until PinPollTask gives up or message
                            // 11 dismisses it.
                            AdManager.showLoading("", getActivity());
                            MainActivity.bleManager.sendMessage(LockCommands.autoLockOnCommand, true);
                            pinCode = String.valueOf((int) ((new SecureRandom().nextDouble() * 9 + 1) * 100000));
                            // Restores the stored sensitivity level to the seek bar, because
                            // switching the PIN off resets the bar to 0.
                            int start = BleHelper.getInt(getActivity(), "seekBar");
                            mainSeekBar.setProgress(start);
                            pinToggleSync = false;
                            // 启动发送PIN码线程
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        // Runs off the UI thread. It waits 200 ms after the
                                        // auto-lock command, writes the PIN frame, and then polls
                                        // every 200 ms for the stored PIN flag to become "true".
                                        sleep(200);
                                        byte[] message = LockCommands.buildPinCommand(pinCode);
                                        MainActivity.bleManager.sendMessage(message, true);
                                        pinAttempts = 0;// 重置发送次数
                                        Timer timer = new Timer();
                                        // The Timer is not kept in a field; PinPollTask stops
                                        // itself by cancelling the task on success or after ten
                                        // ticks.
                                        timer.schedule(new PinPollTask(), 0, 200);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        } else {
                            // Switching off resets the bar to 0, matching what bindViews shows
                            // when the stored flag is "false".
                            mainSeekBar.setProgress(0);
                            MainActivity.bleManager.sendMessage(LockCommands.autoLockOffCommand, true);
                        }
                    }
                default:
                    break;
            }
        }
    };
    // seek 滑动监听
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            switch (seekBar.getId()) {
                // The level only goes to the lock while the stored PIN flag is not "false".
                // Otherwise a toast is shown and the bar returns to 0.
                case R.id.main_seekBar:
                    String pinState = BleHelper.getString(getActivity(), "PIN");
                    if ("false".equals(pinState)) {
                        ToastUtils.showToastResId(context, R.string.reaction_closed);
                        mainSeekBar.setProgress(0);
                        return;
                    }
                    // The level is saved before sending, so bindViews can restore it on the next
                    // view creation even if the write fails.
                    BleHelper.putInt(getActivity(), "seekBar", seekBar.getProgress());
                    new Thread() {
                        @Override
                        public void run() {

                            // BleHelper.isSending spaces out writes. The first sender after an
                            // idle period waits firstSendDelay, and every sender holds the flag
                            // for sendInstall's sendInterval after writing before clearing it. The
                            // progress is 0..9 because bindViews sets the maximum to 9.
                            if (BleHelper.isConnected && !BleHelper.isSending) {
                                BleHelper.isSending = true;
                                SystemClock.sleep(BleHelper.firstSendDelay);
                            }
                            BleClient bleClient = MainActivity.bleManager;
                            if (bleClient != null) {
                                byte[] message = LockCommands.buildLevelCommand(seekBar.getProgress());
                                bleClient.sendMessage(message, true);
                            }
                            SystemClock.sleep(BleHelper.sendInterval);
                            BleHelper.isSending = false;
                        }
                    }.start();
                default:
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 初始化界面
        View view = inflater.inflate(R.layout.fragment_carhome, null);
        // ButterKnife binding has to happen before bindViews, which uses bound views such as
        // off_power_relative.
        ButterKnife.bind(this, view);
        // Android 13 and later require an export flag for runtime receivers. RECEIVER_NOT_EXPORTED
        // restricts delivery to broadcasts from this app, which is where the receiver's actions
        // come from. onDestroy unregisters the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(bluetoothReceiver, buildReceiverFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(bluetoothReceiver, buildReceiverFilter());
        }
        // An empty or null memberId shows the login panel and hides the dashboard. The dashboard
        // becomes visible later through ACTION_CAR_CHANGED or the experience buttons.
        if (MyApplication.memberId == null || MyApplication.memberId.equals("")) {
            scrollView.setVisibility(View.GONE);
            mnNotloggedinlinear.setVisibility(View.VISIBLE);
            mGoLogin.setText(getString(R.string.login_name));
            mVirtualexperience_btn.setText(getString(R.string.virtual_experience));
            setStatusBarColor(view_status, R.color.not_login_head);
        } else {
            String address = BleHelper.getString(getActivity(), "address");
            if (address != null || !address.equals("")) {
                setStatusBarColor(view_status, R.color.head);
                if (MyApplication.carName != null && !address.equals("")) {
                    car_nick_name.setText(MyApplication.carName);
                }
            }
        }
        String speakTips = BleHelper.getString(getActivity(), "speakTips");
        if (!"true".equals(speakTips)) {
            "".equals(speakTips);
        }
        // Kept only so onDestroy can release it; commands go through MainActivity.bleManager.
        bleManager = BleManager.getInstance(getActivity());
        // 创建控件对象
        bindViews(view);
        return view;
    }

    private void loadCarList() {
        // Asks the server for the member's vehicles. On "1" it rebuilds carList, marks the entry
        // whose equipmentCode equals MyApplication.deviceAddress, and opens the picker. On "0" it
        // shows the server message, and on "-1" it broadcasts login expiry. carList is cleared
        // before the branch, so a non-"1" result leaves the list empty, and an empty vehicle array
        // leaves it empty without opening the popup.
        HttpClient.addHeader("authorization", SessionSigner.getAuthorization());
        HttpClient.post(ApiUrls.VEHICLE_LIST, getCarListParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onSuccess(String responseStr) {
                System.out.println("所有车的列表:" + responseStr);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    String result = jsonObject.getString("result");

                    AdManager.dismissLoading();

                    carList.clear();
                    if (result.equals("0")) {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } else if (result.equals("1")) {
                        JSONArray objArray = jsonObject.getJSONArray("vehicleList");
                        if (objArray.length() > 0) {
                            for (int i = 0; i < objArray.length(); i++) {
                                JSONObject obj = objArray.getJSONObject(i);
                                CarDetails carinfo = new CarDetails();
                                carinfo.setName(obj.getString("deviceName"));
                                String equipmentCode = obj.getString("equipmentCode");
                                carinfo.setEquipmentCode(equipmentCode);

                                carinfo.setFrameNumber(obj.getString("frameNumber"));
                                carinfo.setRole(obj.getString("role"));
                                carinfo.setImage(obj.getString("pictureUrl"));
                                carList.add(carinfo);

                                // When no entry matches the current device, selectedCarIndex keeps
                                // whatever value it had before.
                                if (equipmentCode.equals(MyApplication.deviceAddress)) {
                                    carinfo.setIsChecked(true);
                                    selectedCarIndex = i;
                                } else {
                                    carinfo.setIsChecked(false);
                                }

                            }
                            initPopupWindow();
                            showCarPopup();
                        }
                    } else if (result.equals("-1")) {
                        BleHelper.sendBroadcast(AppConstants.ACTION_LOGIN_EXPIRED, 1, getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpResponse resp, Exception e) {
                AdManager.dismissLoading();
                Toast.makeText(getActivity(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 创建控件对象
    private void bindViews(View view) {
        // Wires the control tiles to onClick, sets the seek bar to 0..9 and restores its level,
        // creates the geocoder, sets the initial address text, and installs the slide-to-start
        // listener. The listener runs before any server data arrives, so it relies on gpsOnline
        // and BleHelper.isConnected at toggle time.
        popupAnchor = (LinearLayout) view.findViewById(R.id.popwindows);
        cushionLayout = (LinearLayout) view.findViewById(R.id.cushion_linear);
        cancelFortificationLayout = (LinearLayout) view.findViewById(R.id.cancel_fortification_linear);
        findCarLayout = (LinearLayout) view.findViewById(R.id.find_car_linear);
        silentDefenseLayout = (LinearLayout) view.findViewById(R.id.silentdefense_linear);
        closeOffLayout = (LinearLayout) view.findViewById(R.id.close_off_linear);
        startLayout = (LinearLayout) view.findViewById(R.id.statr_linear);
        silentDefenseLayout.setOnClickListener(this);
        closeOffLayout.setOnClickListener(this);
        startLayout.setOnClickListener(this);
        cancelFortificationLayout.setOnClickListener(this);
        cushionLayout.setOnClickListener(this);
        findCarLayout.setOnClickListener(this);
        bleSignalLayout = (LinearLayout) view.findViewById(R.id.ble_signal_connect);
        bleSignalLayout.setOnClickListener(this);
        findCarProgress = (MyCircleProgress) view.findViewById(R.id.find_car_Progress);
        findCarProgress.setOnClickListener(this);
        off_power_relative.setOnClickListener(this);
        cushionProgress = (MyCircleProgress) view.findViewById(R.id.cushion_Progress);
        slideToggle = (SlideToggleView) view.findViewById(R.id.slideToggleView);
        pinToggle = (ToggleButton) view.findViewById(R.id.pin_ToggleButton_setting);
        pinToggle.setOnCheckedChangeListener(pinCheckedListener);
        mainSeekBar = (SeekBar) view.findViewById(R.id.main_seekBar);
        mainSeekBar.setOnSeekBarChangeListener(seekBarListener);
        mainSeekBar.setMax(9);
        int currentLevel = BleHelper.getInt(getActivity(), "seekBar");
        String pinState = BleHelper.getString(getActivity(), "PIN");
        // A stored PIN flag of "false", or none saved yet, shows level 0. Otherwise the saved
        // level is shown.
        if ("false".equals(pinState) || pinState.equals("")) {
            mainSeekBar.setProgress(0);
        } else {
            mainSeekBar.setProgress(currentLevel);
        }
        try {
            geocodeSearch = new GeocodeSearch(getActivity());
            geocodeSearch.setOnGeocodeSearchListener(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        // Logged-out users see a sample address. A logged-in user with no frame number gets the
        // no-position text and the add-GPS link.
        if (MyApplication.memberId == null || MyApplication.memberId.equals("")) {
            car_address.setText("示例市示例区示例路1号");
            add_gps.setVisibility(View.GONE);
        } else {
            String carAddress = MyApplication.frameNumber;
            if (carAddress == null || carAddress.equals("")) {
                car_address.setText("暂无车辆位置");
                add_gps.setVisibility(View.VISIBLE);
            }
        }
        slideToggle.setSlideToggleListener(new SlideToggleView.SlideToggleListener() {
            @Override
            public void onToggle(SlideToggleView view, int side) {
                // The server path runs for any side value whenever Bluetooth is down, sending
                // instruction 4 (start) if an IMEI is known and the device is online. With
                // Bluetooth up, side 0 only queries status, and side 1 sends the start frame after
                // the server check and resets the slider a second later.
                if (!experienceMode) {
                    if (!BleHelper.isConnected) {
                        String gpsNum = MyApplication.imei;
                        if (gpsNum == null || gpsNum.equals("")) {
                            ToastUtils.showToast(getActivity(), "");
                            BleHelper.sendBroadcast(AppConstants.ACTION_NO_GPS_DEVICE, 1, context);
                            slideToggle.reset();
                        } else if (gpsOnline) {
                            actionType = 4;
                            attemptCount = 0;
                            sendInstruction();
                        } else {
                            ToastUtils.showToast(getActivity(), "");
                            slideToggle.reset();
                        }
                    }
                    // With Bluetooth down, side 1 also falls through to the return at the next
                    // check, so the slider is reset only by the failure toasts above.
                    if (side != 1) {
                        if (side == 0 && BleHelper.isConnected) {
                            MainActivity.bleManager.sendMessage(LockCommands.queryStatusCommand, true);
                        }
                        return;
                    }
                    if (!BleHelper.isConnected) {
                        return;
                    }
                    sendControl(LockCommands.startCommand, true);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            slideToggle.reset();
                        }
                    }, 1000);
                } else {
                    // In experience mode a full slide swaps the slider for the power-off button
                    // after 200 ms, simulating a start without sending anything.
                    if (side != 1) {
                        return;
                    }
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            slideToggle.setVisibility(View.GONE);
                            off_power_relative.setVisibility(View.VISIBLE);
                            slideToggle.reset();
                        }
                    }, 200);
                }
            }

            @Override
            public void onSlide(SlideToggleView view, int side, int alpha, int fraction) {

            }
        });
    }

    /**
     * Builds the car picker once per loadCarList call, sized to a fraction of the screen. For a
     * 1080×2340 display that is 864×1170 pixels. A focusable window with a background drawable and
     * outside-touch enabled closes on taps outside it.
     */
    private void initPopupWindow() {
        // 加载车辆列表布局pow_mycar.xml
        popupView = getActivity().getLayoutInflater().inflate(R.layout.pow_mycar,
                null);
        // 创建PopupWindow实例,MATCH_PARENT,WRAP_CONTENT分别是宽度和高度
        carPopup = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Dismissing the popup by any route restores full window opacity, undoing the 0.4 dim set
        // in showCarPopup.
        carPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                carPopup.dismiss();
                WindowManager.LayoutParams params = getActivity().getWindow()
                        .getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        carPopup.setWidth(width * 8 / 10);
        carPopup.setHeight(height * 5 / 10);

        // 设置允许在外点击消失
        carPopup.setFocusable(true);
        carPopup.setOutsideTouchable(true);
        carPopup.setBackgroundDrawable(new BitmapDrawable());
        // 设置软键盘的模式：SOFT_INPUT_ADJUST_RESIZE 这个属性表示Activity的主窗口总是会被调整大小，从而保证软键盘显示空间。
        carPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    private IntentFilter buildReceiverFilter() {
        // 添加广播监听
        IntentFilter filter = new IntentFilter();
        // Registers the five actions that bluetoothReceiver branches on; an action added there
        // must also be added here.
        filter.addAction(AppConstants.ACTION_CAR_CHANGED);
        filter.addAction(AppConstants.ACTION_HOME_UPDATE);
        filter.addAction("com.tuner168.bodyguards.connect.DATA");
        filter.addAction("com.tuner168.bodyguards.connect.STATE");
        filter.addAction(AppConstants.ACTION_NAME_CHANGED);
        return filter;
    }

    private void showCarPopup() {

        // 0x000000 as an ARGB int has zero alpha, so the popup background is fully transparent.
        ColorDrawable cd = new ColorDrawable(0x000000);
        carPopup.setBackgroundDrawable(cd);
        WindowManager.LayoutParams params = getActivity().getWindow()
                .getAttributes();
        // Dims the activity behind the picker; both the confirm button and the dismiss listener
        // reset alpha to 1.
        params.alpha = 0.4f;
        getActivity().getWindow().setAttributes(params);

        TextView sureBtn = (TextView) popupView.findViewById(R.id.sure);
        sureBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Location polling stops before the comparison. It restarts only through
                // requestDeviceImei in the changed-car branch.
                if (locationTimer != null) {
                    locationTimer.cancel();
                    locationTimer = null;
                }
                carPopup.dismiss();
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);

                // Switching cars updates the globals and stored preferences (address,
                // frameNumber), the role, name and picture. It turns off Bluetooth auto-connect,
                // disconnects from the old lock, broadcasts ACTION_CAR_SWITCHED, and requests the
                // new car's IMEI so status polling targets it.
                if (!MyApplication.deviceAddress.equals(carList.get(selectedCarIndex).getEquipmentCode())) {
                    MyApplication.deviceAddress = carList.get(selectedCarIndex).getEquipmentCode();
                    BleHelper.putString(getActivity(), "address", carList.get(selectedCarIndex).getEquipmentCode());

                    MyApplication.frameNumber = carList.get(selectedCarIndex).getFrameNumber();
                    BleHelper.putString(getActivity(), "frameNumber", carList.get(selectedCarIndex).getFrameNumber());

                    MyApplication.role = carList.get(selectedCarIndex).getRole();
                    MyApplication.carName = carList.get(selectedCarIndex).getName();
                    car_nick_name.setText(carList.get(selectedCarIndex).getName());

                    RequestCreator creator = Picasso.get().load(carList.get(selectedCarIndex).getImage());
                    creator.error(R.mipmap.car_home_horizontal);
                    creator.into(car_image);

                    BleHelper.autoConnect = false;
                    MainActivity.bleManager.disconnect();
                    BleHelper.sendBroadcast(AppConstants.ACTION_CAR_SWITCHED, 0, context);
                    requestDeviceImei();
                }
            }
        });
        ListView popListView = (ListView) popupView
                .findViewById(R.id.liseView);
        carListAdapter = new MycarListAdapter(getActivity(), carList);
        carListAdapter.notifyDataSetChanged();

        popListView.setAdapter(carListAdapter);
        // Single-choice selection: every entry is unchecked, then the tapped one is checked and
        // remembered for the confirm button.
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                for (CarDetails car : carList) {
                    car.setIsChecked(false);
                }
                carList.get(position).setIsChecked(true);
                carListAdapter.notifyDataSetChanged();
                selectedCarIndex = position;
            }
        });

        carPopup.setAnimationStyle(R.style.popwindow_anim_style);
        // Below Android 7 the picker is anchored to the bottom of popupAnchor; from Android 7 on
        // it is centred.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

            int[] location = new int[2];

            popupView.getLocationOnScreen(location);

            carPopup.showAtLocation(popupAnchor,
                    Gravity.BOTTOM, 0, 0);

            carPopup.update();

        } else {
            carPopup.showAtLocation(popupAnchor, Gravity.CENTER, 0, 0);

        }

    }

    /**
     * Asks the server whether the member may control the frame before writing a Bluetooth frame.
     * The frame is written only on "1" and only when sendToBluetooth is true. A network failure
     * therefore blocks the Bluetooth command as well. Navigation handlers pass (null, false) to
     * run the check alone. "-1" and "-3" are turned into login-expired and control-denied
     * broadcasts.
     */
    private void sendControl(final byte[] message, final boolean sendToBluetooth) {
        HttpClient.addHeader("authorization", SessionSigner.getAuthorization());
        HttpClient.post(ApiUrls.CONTROL_CHECK, getVehicleParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onSuccess(String responseStr) {
                System.out.println("" + responseStr);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    String result = jsonObject.getString("result");
                    if (result.equals("1")) {
                        if (sendToBluetooth) {
                            MainActivity.bleManager.sendMessage(message, true);
                        }

                    } else {
                        if (result.equals("-1")) {
                            BleHelper.sendBroadcast(AppConstants.ACTION_LOGIN_EXPIRED, 1, CarHomeFragment.this.context);
                        } else if (result.equals("-3")) {
                            BleHelper.sendBroadcast(AppConstants.ACTION_CONTROL_DENIED, 1, CarHomeFragment.this.context);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpResponse resp, Exception e) {
                Toast.makeText(getActivity(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Converts a coordinate from the given system into the map's system through AMap's
     * CoordinateConverter; message 1 passes the GPS type.
     */
    private LatLng convertCoordinate(LatLng latLng, CoordinateConverter.CoordType coordType) {
        CoordinateConverter converter = new CoordinateConverter(getActivity());
        converter.from(coordType); // CoordType类为枚举型，包含百度、谷歌、GPS等多种坐标系类型。
        converter.coord(latLng);
        return converter.convert();

    }

    /*更新IMEI*/
    private void requestDeviceImei() {
        // Looks up the IMEI for the current frame number. On "1" it stores MyApplication.imei and
        // restarts locationTimer, which queries status at once and then every pollInterval ms.
        // Cancelling first means only one polling timer runs. Any other result stops polling,
        // clears the IMEI, shows the add-GPS link and greys the signal icons.
        HttpClient.addHeader("authorization", SessionSigner.getAuthorization());
        HttpClient.post(ApiUrls.DEVICE_IMEI, getLocationParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onSuccess(String responseStr) {
                System.out.println("" + responseStr);
                try {
                    JSONObject jsonObj = new JSONObject(responseStr);
                    String result = jsonObj.getString("result");
                    if (result.equals("1")) {

                        add_gps.setVisibility(View.GONE);
                        MyApplication.imei = jsonObj.getString("imei");
                        if (locationTimer != null) {
                            locationTimer.cancel();
                            locationTimer = null;
                        }
                        if (locationTimer == null) {
                            locationTimer = new Timer();
                            locationTimer.schedule(new RefreshStatusTask(), 0, pollInterval);
                        }
                    } else {
                        if (locationTimer != null) {
                            locationTimer.cancel();
                            locationTimer = null;
                        }
                        MyApplication.imei = "";
                        add_gps.setVisibility(View.VISIBLE);
                        add_gps.setText(getResources().getText(R.string.vehicle_location));
                        CarHomeFragment.this.gps_image.setImageResource(R.mipmap.gps_gray_image);
                        CarHomeFragment.this.gsm_image.setImageResource(R.mipmap.gsm_gray_image);
                        CarHomeFragment.this.gps_icon.setImageResource(R.mipmap.single_00);
                        CarHomeFragment.this.gsm_icon.setImageResource(R.mipmap.single_00);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpResponse resp, Exception e) {
                Toast.makeText(getActivity(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void markStateRead() {
        // Posts the member id to the read-state endpoint. A non-"1" result shows the server's
        // message; a "1" result changes nothing on screen.
        HttpClient.addHeader("authorization", SessionSigner.getAuthorization());
        HttpClient.post(ApiUrls.READ_STATE, getReadStatusParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onSuccess(String responseStr) {
                System.out.println("获取已读状态接口:" + responseStr);
                try {
                    JSONObject jsonObj = new JSONObject(responseStr);
                    String result = jsonObj.getString("result");
                    if (result.equals("1")) {
                        jsonObj.getString("State").equals("1");
                    } else {

                        ToastUtils.showToast(getActivity(), jsonObj.getString("message"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpResponse resp, Exception e) {
                Toast.makeText(getActivity(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Undoes onCreateView: unregisters the receiver registered there, releases the Bluetooth
        // manager and stops both status timers so no callbacks reach a destroyed view.
        super.onDestroy();
        getActivity().unregisterReceiver(bluetoothReceiver);
        if (bleManager != null) {
            bleManager.release();
            bleManager = null;
        }
        if (locationTimer != null) {
            locationTimer.cancel();
            locationTimer = null;
        }
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }
    }

    public static int getStatusBarHeight(Context context) {
        // Reads the platform status_bar_height dimension by name and returns 0 when the resource
        // id is not found.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void setStatusBarColor(View statusBarView, int color) {
        // Sizes the placeholder view to the status bar height and colours it. On Lollipop and
        // later the layout is extended under a transparent status bar, so the placeholder shows
        // through as the bar colour.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(getActivity()));
        statusBarView.setLayoutParams(lp);
        statusBarView.setBackgroundColor(getResources().getColor(color));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            View decorView = getActivity().getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void sendPing(final String params) {
        // Reports the new PIN for the current frame number to the server. The response is parsed
        // but nothing is done with it, and failures are ignored.
        HttpClient.addHeader("authorization", SessionSigner.getAuthorization());
        HttpClient.post(ApiUrls.EDIT_PING, getPingParams(params), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onSuccess(String responseStr) {
                System.out.println("url_editPing:" + responseStr);
                try {
                    JSONObject jsonObj = new JSONObject(responseStr);
                    jsonObj.getString("result").equals("1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpResponse resp, Exception e) {

            }
        });
    }

    /**
     * 定时查询车辆状态
     */
    class RefreshStatusTask extends TimerTask {
        /**
         * Runs on the Timer thread; queryStatus is asynchronous, so ticks do not wait for earlier
         * responses.
         */
        @Override
        public void run() {
            queryStatus();
            System.out.println("");
        }

    }

    /**
     * 查询指令下发后的车辆状态，最多查询20次
     */
    class PollStatusTask extends TimerTask {
        @Override
        public void run() {
            // Ticks 1 to 19 each query status; tick 20 cancels statusTimer and resets the counter.
            // At the 500 ms period set by sendInstruction that is 19 queries over about 9.5 s.
            pollCount++;
            Log.i("", "" + pollCount);
            if (pollCount == 20) {
                if (statusTimer != null) {
                    statusTimer.cancel();
                    statusTimer = null;
                    pollCount = 0;
                    Log.i("", "" + pollCount);
                }
            } else {
                Log.i("", "" + pollCount);
                queryStatus();
            }
        }
    }

    // 解析蓝牙发过来的数据
    public void onDataReceived(byte[] data) {
        // Parses a Bluetooth frame for the stored address. Frames are ignored until
        // LockCommands.lockId is set. Message 9 is posted for every frame handled while lockId is
        // set, even when none of the readers matched, so the toggle and arm display refresh each
        // time.
        String deviceAddress = BleHelper.getString(getActivity(), "address");
        LockResponseParser lockResponseParser = new LockResponseParser(data, getActivity(), deviceAddress, getActivity());
        if (LockCommands.lockId != null) {
            if (lockResponseParser.readStatusFrame()) {
                // The status byte is signed, but after the shift "& 1" keeps one bit. For 0xC0
                // both bits are 1, and the alarm bit wins, giving armState 1.
                byte status = (byte) lockResponseParser.getRawStatus();
                alarmFlag = (byte) (status >> 7 & 1);
                sportFlag = (byte) (status >> 6 & 1);
                if (alarmFlag == 1) {
                    armState = 1;
                } else if (sportFlag == 1) {
                    armState = 2;
                } else {
                    armState = 3;
                }
            }
            if (lockResponseParser.readVersion()) {
                int debugInfo = lockResponseParser.getHeader();
                // The two top bits of the header are joined as text. For example, header 0x40
                // gives "01" and cushionState 1.
                byte cushionFlag = (byte) (debugInfo >> 7 & 1);
                byte sportModeFlag = (byte) (debugInfo >> 6 & 1);
                String sportStr = "";
                sportStr += String.valueOf(cushionFlag);
                sportStr += String.valueOf(sportModeFlag);
                if (sportStr.equals("00")) {
                    cushionState = 0;
                } else if (sportStr.equals("01")) {
                    cushionState = 1;
                } else if (sportStr.equals("11")) {
                    cushionState = 3;
                }

            }
            if (lockResponseParser.readExtendedInfo()) {
                // Extended and device-info frames both update powerLevel from the sequence field;
                // message 9 turns it into the battery percentage.
                powerLevel = lockResponseParser.getSequence();
                byte pinFlagState = (byte) (powerLevel >> 7 & 1);
                if (pinFlagState == 1) {
                    lockStatus = "";
                } else {
                    lockStatus = "";
                }
            }
            if (lockResponseParser.readDeviceInfo()) {
                powerLevel = lockResponseParser.getSequence();
                byte pinFlagState = (byte) (powerLevel >> 7 & 1);
                if (pinFlagState == 1) {
                    lockStatus = "";
                } else {
                    lockStatus = "";
                }
            }
            // 更新开关状态
            messageHandler.obtainMessage(9).sendToTarget();
        }
    }

    @OnClick(R.id.car_contact)
    void car_contact() {
        // Opens the contact screen; it needs no bound vehicle.
        Intent intent_callCar = new Intent(getActivity(),
                CarContactActivity.class);
        startActivity(intent_callCar);
    }

    @OnClick(R.id.car_setting)
    void car_setting() {
        // Passes the current vehicle's identifiers from MyApplication to the settings screen.
        Intent intent_openSetting = new Intent(getActivity(),
                CarSettingActivity.class);
        intent_openSetting.putExtra("vehicleInfoId", MyApplication.vehicleInfoId);
        intent_openSetting.putExtra("equipmentCode", MyApplication.deviceAddress);
        intent_openSetting.putExtra("frameNumber", MyApplication.frameNumber);
        intent_openSetting.putExtra("pictureUrl", MyApplication.carImage);
        startActivity(intent_openSetting);
    }

    @OnClick(R.id.down_arrow)
    void down_arrow() {
        // The car picker needs a bound frame number. Otherwise a loading overlay is shown until
        // loadCarList's response dismisses it.
        if ((MyApplication.frameNumber == null) || MyApplication.frameNumber.equals("")) {
            ToastUtils.showToast(context, "未绑定车辆无法使用此功能");
        } else {
            AdManager.showLoading("", getActivity());
            loadCarList();
        }
    }

    @OnClick(R.id.buton)
    void view() {
    }

    @OnClick(R.id.buton1)
    void buton1() {
        // Broadcasts an empty DATA frame to this app, which bluetoothReceiver hands to
        // onDataReceived.
        BleHelper.sendDataBroadcast("com.tuner168.bodyguards.connect.DATA", new byte[]{}, context);
    }

    @OnClick(R.id.car_image)
    void car_image() {
    }

    @OnClick(R.id.Cyclingstatistics_relative)
    void Cyclingstatistics() {
        // Opens statistics and also runs the server control check without a Bluetooth write;
        // without a frame number only a toast is shown.
        if (MyApplication.frameNumber != null && !MyApplication.frameNumber.equals("")) {
            startActivity(new Intent(getActivity(), CyclingStatisticsActivity.class));
            sendControl(null, false);
        } else {
            ToastUtils.showToast(context, "未绑定车辆无法使用此功能");
        }
    }

    @OnClick(R.id.alarm_mode_setting)
    void alarm_mode_setting() {
        startActivity(new Intent(getActivity(), CarAlarmActivity.class));
    }

    @OnClick(R.id.failure_reporting_relative)
    void failure_reporting_relative() {
        // Same gate as the statistics entry: a bound frame number is required, and the server
        // check runs alongside opening the screen.
        if (MyApplication.frameNumber != null && !MyApplication.frameNumber.equals("")) {
            startActivity(new Intent(getActivity(), FaultHistoryActivity.class));
            sendControl(null, false);
        } else {
            ToastUtils.showToast(context, "未绑定车辆无法使用此功能");
        }
    }

    @OnClick(R.id.go_login)
    void go_login() {
        // The button's text decides its role. bluetoothReceiver relabels it as the experience
        // entry when no device is bound, and then it enters experience mode instead of opening
        // login.
        if (mGoLogin.getText().toString().equals(getString(R.string.virtual_experience))) {
            scrollView.setVisibility(View.VISIBLE);
            mnNotloggedinlinear.setVisibility(View.GONE);
            experience_linear.setVisibility(View.VISIBLE);
            setStatusBarColor(view_status, R.color.blue);
            experienceMode = true;
        } else {
            startActivity(new Intent(getActivity(), VerificationCodeActivity.class));
            experienceMode = false;
        }
    }

    @OnClick(R.id.map1)
    void map1() {
        // Track list needs a bound frame number and also triggers the server control check.
        if (MyApplication.frameNumber != null && !MyApplication.frameNumber.equals("")) {
            startActivity(new Intent(getActivity(), TrackListActivity.class));
            sendControl(null, false);
        } else {
            ToastUtils.showToast(context, "未绑定车辆无法使用此功能");
        }
    }

    @OnClick(R.id.map2)
    void map2() {
        if (MyApplication.frameNumber != null && !MyApplication.frameNumber.equals("")) {
            // With an IMEI the position map opens using the last polled coordinates. Without one,
            // owners (role "1") are sent to manual binding and others get a toast.
            if (MyApplication.imei != null && !MyApplication.imei.equals("")) {
                if (latitude != null && longitude != null) {
                    Intent intent = new Intent(getActivity(), CarPositionActivity.class);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    startActivity(intent);
                    return;
                }
                ToastUtils.showToast(context, "");
            } else {
                if (MyApplication.role.equals("1")) {
                    Intent intent = new Intent(getActivity(), HandBindingActivity.class);
                    startActivity(intent);
                    return;
                }
                ToastUtils.showToast(context, "");
            }
        } else {
            ToastUtils.showToast(context, "");
        }
    }

    @OnClick(R.id.service_network)
    void service_network() {
        startActivity(new Intent(getActivity(), ServiceNetWorkActivity.class));
    }

    @OnClick(R.id.track_query)
    void track_query() {
        // Opens the track list in every case; only the server check depends on a bound frame
        // number.
        startActivity(new Intent(getActivity(), TrackListActivity.class));
        if (MyApplication.frameNumber != null && !MyApplication.frameNumber.equals("")) {
            sendControl(null, false);
        }
    }

    @OnClick(R.id.virtual_experience_btn)
    void virtual_experience_btn() {
        // Mirrors go_login: while labelled as the experience entry it enters experience mode,
        // otherwise it opens the binding-type screen.
        if (mVirtualexperience_btn.getText().toString().equals(getString(R.string.virtual_experience))) {
            scrollView.setVisibility(View.VISIBLE);
            mnNotloggedinlinear.setVisibility(View.GONE);
            experience_linear.setVisibility(View.VISIBLE);
            setStatusBarColor(view_status, R.color.blue);
            experienceMode = true;
        } else {
            experienceMode = false;
            startActivity(new Intent(getActivity(), BindingTypeActivity.class));
        }
    }

    @OnClick(R.id.xiaodao_news)
    void xiaodao_news() {
        // Device messages need a bound frame number and also trigger the server control check.
        if (MyApplication.frameNumber != null && !MyApplication.frameNumber.equals("")) {
            startActivity(new Intent(getActivity(), DeviceMessageActivity.class));
            sendControl(null, false);
        } else {
            ToastUtils.showToast(context, "未绑定车辆无法使用此功能");
        }
    }

    /**
     * Created without a Looper argument, so it runs on the thread that built the fragment. Timer
     * threads and the receiver post here so view updates happen there. Codes: 1 draws server
     * state, 5 GPS text, 6 Bluetooth link text, 7 compares expectations, 8 clears one, 9 draws
     * Bluetooth state, 10 waits for the link, 11 finishes PIN setup.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (latitude != null && !latitude.equals("")) {
                        // The server reports raw GPS coordinates; they are converted before
                        // reverse geocoding, and the address arrives later in onRegeocodeSearched.
                        CoordinateConverter.CoordType type = CoordinateConverter.CoordType.valueOf("GPS");
                        // mapLatlng2坐标是使用GPS芯片采集得到的原始坐标数据
                        LatLng gpsLatLng = new LatLng(new Double(latitude), new Double(longitude));
                        convertedLatLng = convertCoordinate(gpsLatLng, type);

                        if (convertedLatLng != null) {
                            if (latitude != null && longitude != null) {
                                LatLonPoint stance = new LatLonPoint(convertedLatLng.latitude, convertedLatLng.longitude);
                                reverseGeocode(stance);
                            }
                        }
                    }
                    // Server state is drawn only while Bluetooth is down; with a connection,
                    // message 9 from lock frames owns these views. fortifyState "1" or "2" shows
                    // the armed look, "0" the disarmed look, and electricState "1" then overrides
                    // either with the powered look.
                    if (!BleHelper.isConnected) {
                        if (fortifyState != null && electricState != null) {
                            if (fortifyState.equals("1") || fortifyState.equals("2")) {
                                fortification_state.setText("");
                                closeOffLayout.setEnabled(false);
                                cancelFortificationLayout.setEnabled(true);
                                close_off_text.setText("");
                                close_off.setBackground(getActivity().getResources().getDrawable(R.drawable.btn_beidong));
                                cancel_fortification_text.setText("");
                                cancel_fortification_text_image.setBackground(getResources().getDrawable(R.drawable.btn_shoudong));
                                off_power_relative.setVisibility(View.GONE);
                                close_off_text.setText("");
                                slideToggle.setVisibility(View.VISIBLE);
                            } else {
                                if (fortifyState.equals("0")) {
                                    fortification_state.setText("");
                                    cancel_fortification_text.setText("");
                                    closeOffLayout.setEnabled(true);
                                    cancelFortificationLayout.setEnabled(false);
                                    cancel_fortification_text_image.setBackground(getResources().getDrawable(R.drawable.btn_beidong));
                                    close_off.setBackground(getResources().getDrawable(R.drawable.btn_shoudong));
                                    off_power_relative.setVisibility(View.GONE);
                                    slideToggle.setVisibility(View.VISIBLE);
                                }
                            }
                            if (electricState.equals("1")) {
                                fortification_state.setText("");
                                close_off_text.setText("");
                                cancel_fortification_text.setText("");
                                closeOffLayout.setEnabled(true);
                                cancelFortificationLayout.setEnabled(true);
                                close_off.setBackground(getResources().getDrawable(R.drawable.btn_shoudong));
                                cancel_fortification_text_image.setBackground(getResources().getDrawable(R.drawable.btn_shoudong));
                                slideToggle.setVisibility(View.GONE);
                                off_power_relative.setVisibility(View.VISIBLE);

                            }
                        }
                        // batteryState "0" hides the battery block. Otherwise the SOC picks an
                        // icon by tens, so 57 shows power_5, and anything under 20 shows power_1.
                        if (batteryState != null && !batteryState.equals("null")) {
                            if (batteryState.equals("0")) {
                                power_relative.setVisibility(View.GONE);
                            } else {
                                if (batterySoc != null && !batterySoc.equals("null")) {
                                    power_relative.setVisibility(View.VISIBLE);
                                    if (Float.parseFloat(batterySoc) >= 100) {
                                        power_img.setImageResource(R.mipmap.power_10);
                                    } else if (Float.parseFloat(batterySoc) >= 90) {
                                        power_img.setImageResource(R.mipmap.power_9);
                                    } else if (Float.parseFloat(batterySoc) >= 80) {
                                        power_img.setImageResource(R.mipmap.power_8);
                                    } else if (Float.parseFloat(batterySoc) >= 70) {
                                        power_img.setImageResource(R.mipmap.power_7);
                                    } else if (Float.parseFloat(batterySoc) >= 60) {
                                        power_img.setImageResource(R.mipmap.power_6);
                                    } else if (Float.parseFloat(batterySoc) >= 50) {
                                        power_img.setImageResource(R.mipmap.power_5);
                                    } else if (Float.parseFloat(batterySoc) >= 40) {
                                        power_img.setImageResource(R.mipmap.power_4);
                                    } else if (Float.parseFloat(batterySoc) >= 30) {
                                        power_img.setImageResource(R.mipmap.power_3);
                                    } else if (Float.parseFloat(batterySoc) >= 20) {
                                        power_img.setImageResource(R.mipmap.power_2);
                                    } else if (Float.parseFloat(batterySoc) >= 10) {
                                        power_img.setImageResource(R.mipmap.power_1);
                                    } else {
                                        power_img.setImageResource(R.mipmap.power_1);
                                    }
                                    power_text.setText(Integer.parseInt(batterySoc) + "%");
                                }
                            }
                        }
                    }
                    // A null stateTime (no status yet) leaves the signal icons alone; the text
                    // "null" or an empty value marks the device offline.
                    if (stateTime != null) {
                        if (!stateTime.equals("null") && !stateTime.equals("")) {
                            SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            long nowinfo = System.currentTimeMillis();
                            String now = sdfs.format(new Date(nowinfo));
                            Log.i("CarHomeFragment", "" + now);
                            try {
                                // Both times go through the same format, so the comparison ignores
                                // milliseconds, and the absolute difference makes a future
                                // stateTime count as fresh too.
                                Date newdate = sdfs.parse(now);
                                Date oldate = sdfs.parse(stateTime);
                                long diff = newdate.getTime() - oldate.getTime();
                                if (diff < 0) {
                                    diff = oldate.getTime() - newdate.getTime();
                                }

                                long days = diff / (1000 * 60 * 60 * 24);

                                long hours = diff / (60 * 60 * 1000);

                                // Integer division means up to 3 min 59 s still counts as online.
                                // A stateTime of 10:00:00 checked at 10:03:59 gives 239000 ms, min
                                // 3, online; at 10:04:00 min is 4, offline.
                                long min = diff / (60 * 1000);

                                Log.i("", days + " " + hours + " " + min);

                                // 状态超过3分钟未更新视为离线
                                if (min > 3) {
                                    gps_image.setImageResource(R.mipmap.gps_gray_image);
                                    gsm_image.setImageResource(R.mipmap.gsm_gray_image);
                                    gps_icon.setImageResource(R.mipmap.single_00);
                                    gsm_icon.setImageResource(R.mipmap.single_00);
                                    gpsOnline = false;
                                } else {
                                    gpsOnline = true;
                                    gps_image.setImageResource(R.mipmap.gps_blue_image);
                                    gsm_image.setImageResource(R.mipmap.gsm_blue_image);
                                    // Satellite count buckets: up to 1 → single_00, 2–4 → 01, 5–6
                                    // → 02, 7–9 → 03, 10–15 → 04, above 15 → 05. For example, 8
                                    // satellites shows single_03.
                                    if (!satellite.equals("null")) {
                                        if (Double.parseDouble(satellite) <= 1) {
                                            gps_icon.setImageResource(R.mipmap.single_00);
                                        } else if (Double.parseDouble(satellite) <= 4) {
                                            gps_icon.setImageResource(R.mipmap.single_01);
                                        } else if (Double.parseDouble(satellite) <= 6) {
                                            gps_icon.setImageResource(R.mipmap.single_02);
                                        } else if (Double.parseDouble(satellite) <= 9) {
                                            gps_icon.setImageResource(R.mipmap.single_03);
                                        } else if (Double.parseDouble(satellite) <= 15) {
                                            gps_icon.setImageResource(R.mipmap.single_04);
                                        } else if (Double.parseDouble(satellite) > 15) {
                                            gps_icon.setImageResource(R.mipmap.single_05);
                                        } else {
                                            gps_icon.setImageResource(R.mipmap.single_00);
                                        }
                                    }
                                    if (!gsmSignal.equals("null")) {
                                        // GSM value buckets by 20: above 80 → single_05, above 60
                                        // → 04, above 40 → 03, above 20 → 02, otherwise 01. For
                                        // example, 50 shows single_03.
                                        if (Double.parseDouble(gsmSignal) > 80) {
                                            gsm_icon.setImageResource(R.mipmap.single_05);
                                        } else if (Double.parseDouble(gsmSignal) > 60) {
                                            gsm_icon.setImageResource(R.mipmap.single_04);
                                        } else if (Double.parseDouble(gsmSignal) > 40) {
                                            gsm_icon.setImageResource(R.mipmap.single_03);
                                        } else if (Double.parseDouble(gsmSignal) > 20) {
                                            gsm_icon.setImageResource(R.mipmap.single_02);
                                        } else {
                                            gsm_icon.setImageResource(R.mipmap.single_01);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // 解析失败时保持当前显示
                            }
                        } else {
                            gps_image.setImageResource(R.mipmap.gps_gray_image);
                            gsm_image.setImageResource(R.mipmap.gsm_gray_image);
                            gps_icon.setImageResource(R.mipmap.single_00);
                            gsm_icon.setImageResource(R.mipmap.single_00);
                            gpsOnline = false;
                        }
                    }
                    break;
                case 5:
                    gps_signal_text.setText("");
                    break;
                case 6:
                    // The receiver copies the broadcast's "state" extra into "state2"; 1 and 0
                    // each set the text, and other values leave it.
                    int bleCon = msg.getData().getInt("state2");
                    if (bleCon == 1) {
                        ble_signal_text.setText("");
                    } else if (bleCon == 0) {
                        ble_signal_text.setText("");
                    }
                    break;
                case 8:
                    // Clears the expectation that belongs to the current actionType. Types 1–3
                    // share fortifyRequest, 4 and 7 share startState, 5 and 9 share offRequest,
                    // and 6 and 10 have none. It then stops commandTimer.
                    switch (actionType) {
                        case 1:
                            fortifyRequest = null;
                            break;
                        case 2:
                            fortifyRequest = null;
                            break;
                        case 3:
                            fortifyRequest = null;
                            break;
                        case 4:
                            startState = null;
                            break;
                        case 5:
                            offRequest = null;
                            break;
                        case 7:
                            startState = null;
                            break;
                        case 9:
                            offRequest = null;
                            break;
                    }
                    if (commandTimer != null) {
                        commandTimer.cancel();
                        commandTimer = null;
                        commandRetryCount = 0;
                    }
                    break;
                case 7:
                    System.out.println("测试functionactivity " + startState + "  " + electricState);
                    System.out.println("测试functionactivity " + fortifyRequest + "  " + fortifyState);
                    System.out.println("测试functionactivity " + offRequest + "  " + lockState);

                    // The first pending expectation that equals the reported value completes the
                    // command by posting message 8; the checks run in start, fortify, lock order.
                    if ((startState != null) && (startState.equals(electricState))) {
                        messageHandler.obtainMessage(8).sendToTarget();
                        System.out.println("");
                    } else if ((fortifyRequest != null) && (fortifyRequest.equals(fortifyState))) {
                        messageHandler.obtainMessage(8).sendToTarget();
                        System.out.println("");
                    } else if ((offRequest != null) && (offRequest.equals(lockState))) {

                        messageHandler.obtainMessage(8).sendToTarget();
                        System.out.println("");

                    }
                    // After more than 20 retry ticks the instruction is sent again while
                    // attemptCount is below 2, and the timer is stopped in either case.
                    if (commandRetryCount > 20) {
                        if (attemptCount < 2) {//最大发送2次
                            attemptCount++;
                            sendInstruction();
                        }
                        System.out.println("" + attemptCount);
                        if (commandTimer != null) {
                            commandTimer.cancel();
                            commandTimer = null;
                            commandRetryCount = 0;
                        }
                    }
                    break;
                case 9:
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    //由pin改变开关状态
                                    String pinState = BleHelper.getString(getActivity(), "PIN");
                                    // Keeps the toggle in step with the stored PIN flag until the
                                    // user has switched it on by hand.
                                    if (pinToggleSync) {

                                        if ("true".equals(pinState)) {
                                            pinToggle.setChecked(true);
                                        } else {
                                            pinToggle.setChecked(false);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    if (getActivity().isFinishing()) {
                        return;
                    }
                    // Bluetooth arm state picks the screen: 1 powered, 2 armed with the slider, 3
                    // disarmed with the slider. armState 0 leaves the current views.
                    if (armState == 1) {
                        fortification_state.setText("");
                        close_off_text.setText("");
                        cancel_fortification_text.setText("");
                        closeOffLayout.setEnabled(true);
                        cancelFortificationLayout.setEnabled(true);
                        close_off.setBackground(getResources().getDrawable(R.drawable.btn_shoudong));
                        cancel_fortification_text_image.setBackground(getResources().getDrawable(R.drawable.btn_shoudong));
                        slideToggle.setVisibility(View.GONE);
                        off_power_relative.setVisibility(View.VISIBLE);

                    } else if (armState == 2) {
                        fortification_state.setText("");
                        closeOffLayout.setEnabled(false);
                        cancelFortificationLayout.setEnabled(true);
                        close_off_text.setText("");
                        close_off.setBackground(getResources().getDrawable(R.drawable.btn_beidong));
                        cancel_fortification_text.setText("");
                        cancel_fortification_text_image.setBackground(getResources().getDrawable(R.drawable.btn_shoudong));
                        off_power_relative.setVisibility(View.GONE);
                        slideToggle.setVisibility(View.VISIBLE);

                    } else if (armState == 3) {
                        fortification_state.setText("");
                        cancel_fortification_text.setText("");
                        close_off_text.setText("");
                        closeOffLayout.setEnabled(true);
                        cancelFortificationLayout.setEnabled(false);
                        cancel_fortification_text_image.setBackground(getActivity().getResources().getDrawable(R.drawable.btn_beidong));
                        close_off.setBackground(getResources().getDrawable(R.drawable.btn_shoudong));
                        off_power_relative.setVisibility(View.GONE);
                        slideToggle.setVisibility(View.VISIBLE);
                    }
                    if (lockStatus == null) {
                        return;
                    } else if (lockStatus.equals("")) {
                        power_relative.setVisibility(View.VISIBLE);
                        // The battery byte is converted through CountConverter's bit-string
                        // helpers, then bucketed by tens exactly like the server SOC in message 1.
                        int level = CountConverter.toBinaryValue(Integer.parseInt(CountConverter.byteToBitString((byte) powerLevel)));
                        if (level >= 100) {
                            power_img.setImageResource(R.mipmap.power_10);
                        } else if (level >= 90) {
                            power_img.setImageResource(R.mipmap.power_9);
                        } else if (level >= 80) {
                            power_img.setImageResource(R.mipmap.power_8);
                        } else if (level >= 70) {
                            power_img.setImageResource(R.mipmap.power_7);
                        } else if (level >= 60) {
                            power_img.setImageResource(R.mipmap.power_6);
                        } else if (level >= 50) {
                            power_img.setImageResource(R.mipmap.power_5);
                        } else if (level >= 40) {
                            power_img.setImageResource(R.mipmap.power_4);
                        } else if (level >= 30) {
                            power_img.setImageResource(R.mipmap.power_3);
                        } else if (level >= 20) {
                            power_img.setImageResource(R.mipmap.power_2);
                        } else if (level >= 10) {
                            power_img.setImageResource(R.mipmap.power_1);
                        } else {
                            power_img.setImageResource(R.mipmap.power_1);
                        }
                        power_text.setText(level + "%");
                    } else {
                        power_relative.setVisibility(View.GONE);
                    }
                    break;
                case 10:
                    // Starts DelayedCheckTask after 1 s, checking every 200 ms until Bluetooth
                    // reports a connection.
                    Timer timer = new Timer();
                    timer.schedule(new DelayedCheckTask(), 1000, 200);
                    break;

                case 11:
                    // Reports the PIN to the server and copies it to the clipboard before offering
                    // pairing, so the user can paste it into the system pairing prompt.
                    sendPing(pinCode);

                    AdManager.dismissLoading();
                    ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("simple text", pinCode);
                    cm.setPrimaryClip(mClipData);
                    if (BleHelper.isConnected) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("");
                        builder.setMessage("");
                        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BleHelper.getString(getActivity(), "PIN");
                                // Confirming stores the PIN under "pin_code". Android 12 and later
                                // need BLUETOOTH_CONNECT before bonding, and without it the click
                                // does nothing further.
                                BleHelper.putString(getActivity(), "pin_code", pinCode);
                                BluetoothDevice device = MyApplication.getBluetoothAdapter().getRemoteDevice(MyApplication.deviceAddress);
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                            && androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                                        return;
                                    }
                                    // 弹出配对框
                                    if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                                        // Bonding is started only for an unbonded device; an
                                        // already bonded lock is left as it is.
                                        BluetoothPairingHelper.pairDevice(device.getClass(), device);
                                    } else {
                                        device.getBondState();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        builder.setPositiveButtonIcon(context.getDrawable(android.R.drawable.checkbox_on_background));
                        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }
                    break;
            }
        }
    };

    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A car change with a device and a binding state shows the dashboard, shows the PIN
            // row to owners (role "1"), loads the picture and requests the IMEI, which restarts
            // polling. With a device but no binding state only the labels change. With no device,
            // the login panel returns with its buttons relabelled for experience and binding.
            // markStateRead runs for every car change.
            if (intent.getAction().equals(AppConstants.ACTION_CAR_CHANGED)) {
                String deviceAddress = MyApplication.deviceAddress;
                if (deviceAddress != null && !deviceAddress.equals("")) {
                    String bindingState = MyApplication.bindingState;
                    if (bindingState != null && !bindingState.equals("")) {
                        scrollView.setVisibility(View.VISIBLE);
                        mnNotloggedinlinear.setVisibility(View.GONE);
                        experience_linear.setVisibility(View.GONE);
                        setStatusBarColor(view_status, R.color.head);
                        car_nick_name.setText(MyApplication.carName);
                        if (MyApplication.role.equals("1")) {
                            pin_linear.setVisibility(View.VISIBLE);
                        } else {
                            pin_linear.setVisibility(View.GONE);
                        }
                        RequestCreator creator = Picasso.get().load(MyApplication.carImage);
                        creator.error(R.mipmap.car_home_horizontal);
                        creator.into(car_image);
                        requestDeviceImei();
                    } else {
                        mVirtualexperience_btn.setText(getString(R.string.virtual_experience));
                        setStatusBarColor(view_status, R.color.not_login_head);
                    }
                } else {
                    mGoLogin.setText(getString(R.string.virtual_experience));
                    mVirtualexperience_btn.setText(getString(R.string.now_binding));
                    scrollView.setVisibility(View.GONE);
                    mnNotloggedinlinear.setVisibility(View.VISIBLE);
                    setStatusBarColor(view_status, R.color.not_login_head);
                    scrollView.setVisibility(View.GONE);
                    mnNotloggedinlinear.setVisibility(View.VISIBLE);
                }
                markStateRead();
            }
            if (intent.getAction().equals(AppConstants.ACTION_NAME_CHANGED)) {
                String carName = MyApplication.carName;
                if (carName != null && !carName.equals("")) {
                    car_nick_name.setText(MyApplication.carName);
                }
            }
            intent.getAction().equals(AppConstants.ACTION_HOME_UPDATE);
            // Raw lock frames carried in the "data" extra go straight to onDataReceived on the
            // receiver's thread.
            if (intent.getAction().equals("com.tuner168.bodyguards.connect.DATA")) {
                byte[] data = intent.getByteArrayExtra("data");
                onDataReceived(data);
            }
            // Link state changes are forwarded to message 6 inside a Bundle under "state2".
            if (intent.getAction().equals("com.tuner168.bodyguards.connect.STATE")) {
                int state = intent.getIntExtra("state", 0);
                Message message = messageHandler.obtainMessage(6);
                Bundle bundle = new Bundle();
                bundle.putInt("state2", state);
                message.setData(bundle);
                message.sendToTarget();
            }
        }
    };

    void sendInstruction() {
        // Sends the instruction built from actionType. On "1" it records the expectation for that
        // type, sets pollInterval to 500 and starts statusTimer only if none is running. A second
        // accepted instruction during polling therefore just resets pollCount on the existing
        // timer. Other results show the server message.
        HttpClient.post(ApiUrls.SEND_INSTRUCT, getInstructionParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onSuccess(String responseStr) {
                System.out.println("下行指令接口:" + responseStr);
                try {
                    JSONObject jsonObj = new JSONObject(responseStr);
                    String result = jsonObj.getString("result");
                    if (result.equals("1")) {
                        switch (actionType) {
                            case 1:
                                System.out.println("instruct设防");
                                fortifyRequest = "";
                                break;
                            case 2:
                                System.out.println("");
                                fortifyRequest = "";
                                break;
                            case 3:
                                System.out.println("");
                                fortifyRequest = "";
                                break;
                            case 4:
                                startState = "";
                                System.out.println("");
                                break;
                            case 5:
                                offRequest = "";
                                System.out.println("");
                                break;
                            case 6:
                                System.out.println("");
                                break;
                            case 7:
                                startState = "";
                                System.out.println("");
                                break;
                            case 9:
                                offRequest = "";
                                System.out.println("");
                                break;
                            default:
                                break;
                        }

                        pollInterval = 500;
                        pollCount = 0;

                        if (statusTimer == null) {
                            statusTimer = new Timer();
                            statusTimer.schedule(new PollStatusTask(), 0, 500);
                        }

                    } else {
                        Toast.makeText(getActivity(), jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpResponse resp, Exception e) {
                AdManager.dismissLoading();
                Toast.makeText(getActivity(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

        // Only a result code of 1000 with a formatted address updates the address text; other
        // results keep the previous one.
        if (rCode == 1000) {
            if (result != null && result
                    .getRegeocodeAddress() != null
                    && result.getRegeocodeAddress()
                    .getFormatAddress() != null) {
                String addressName = result.getRegeocodeAddress()
                        .getFormatAddress() + "";
                car_address.setText(addressName);
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }

    void queryStatus() {
        // Polls the vehicle state for the current IMEI. On "1" it stores every field, updates
        // MyApplication.powerOn, posts message 1 and broadcasts ACTION_VEHICLE_STATUS for other
        // screens. org.json's getString throws for a missing key, so one absent field abandons the
        // whole update through the catch.
        HttpClient.addHeader("authorization", SessionSigner.getAuthorization());
        HttpClient.post(ApiUrls.VEHICLE_STATUS, getStatusParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onSuccess(String responseStr) {
                System.out.println("setInstructMain2:" + responseStr);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    String result = jsonObject.getString("result");
                    if (result.equals("1")) {
                        locationTime = jsonObject.getString("locationTime");
                        stateTime = jsonObject.getString("stateTime");
                        // Android's org.json returns JSON null as the text "null"; such
                        // coordinates are stored as empty strings so message 1 skips geocoding.
                        if (jsonObject.getString("latitude").equals("null") || jsonObject.getString("longitude").equals("null")) {
                            latitude = "";
                            longitude = "";
                            System.out.println("" + latitude + longitude);
                        } else {
                            latitude = jsonObject.getString("latitude");
                            longitude = jsonObject.getString("longitude");
                            System.out.println("" + latitude + longitude);
                        }
                        voltage = jsonObject.getString("voltage");
                        fortifyState = jsonObject.getString("fortifyState");
                        sportState = jsonObject.getString("sportState");
                        electricState = jsonObject.getString("electricState");
                        MyApplication.powerOn = electricState.equals("1");
                        exElectricState = jsonObject.getString("exElectricState");
                        voltage = jsonObject.getString("voltage");
                        gpsConnect = jsonObject.getString("gpsConnect");
                        localState = jsonObject.getString("localState");
                        lockState = jsonObject.getString("lockState");
                        automaticProtect = jsonObject.getString("automaticProtect");
                        satellite = jsonObject.getString("satellite");
                        gsmSignal = jsonObject.getString("");
                        batteryState = jsonObject.getString("batteryState");
                        batterySoc = jsonObject.getString("batterySoc");
                        System.out.println("" + gpsConnect);
                        // A voltage below 10 replaces the stored reading; a non-numeric voltage
                        // throws and aborts the update before message 1 is posted.
                        if (Double.parseDouble(voltage) < 10) {
                            voltage = "";
                        }
                        messageHandler.obtainMessage(1).sendToTarget();

                        Intent intent = new Intent();
                        intent.putExtra("sport_STATE", sportState);
                        intent.putExtra("fortifi_STATE", fortifyState);
                        intent.putExtra("electric_STATE", electricState);
                        intent.putExtra("lockState", lockState);
                        intent.putExtra("latitude", latitude);
                        intent.putExtra("longitude", longitude);
                        intent.putExtra("newtime", locationTime);
                        intent.putExtra("localState", localState);

                        intent.setAction(AppConstants.ACTION_VEHICLE_STATUS);

                        context.sendBroadcast(intent);

                    } else {
                        // "-1" and "-2" each post their message only the first time; "2" posts
                        // message 5 each time; any other result is dropped.
                        if (result.equals("-1") && firstErrorFlag) {
                            messageHandler.obtainMessage(3).sendToTarget();
                            firstErrorFlag = false;
                            return;
                        }
                        if (result.equals("-2") && retryFlag) {
                            retryFlag = false;
                            messageHandler.obtainMessage(4).sendToTarget();
                            return;
                        } else {
                            if (!result.equals("2")) {
                                return;
                            }
                            messageHandler.obtainMessage(5).sendToTarget();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpResponse resp, Exception e) {
            }
        });
    }

    private class DelayedCheckTask extends TimerTask {

        @Override
        public void run() {
            // Once the link is up the task cancels itself and hands over to message 11; until then
            // it keeps ticking every 200 ms.
            if (BleHelper.isConnected) {
                this.cancel();
                messageHandler.obtainMessage(11).sendToTarget();
            }
        }
    }

    public void reverseGeocode(LatLonPoint latLonPoint) {
        // Reverse-geocodes within 200 m, treating the point as AMap's own coordinate system, which
        // matches the output of convertCoordinate.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    @OnClick(R.id.experience_return)
    void experience_return() {
        // Leaves the dashboard and returns to the logged-out panel with its header colour.
        scrollView.setVisibility(View.GONE);
        mnNotloggedinlinear.setVisibility(View.VISIBLE);
        setStatusBarColor(view_status, R.color.not_login_head);
    }

    private class PinPollTask extends TimerTask {

        @Override
        public void run() {
            // Each tick reads the stored PIN flag. Scheduled at 0 ms with a 200 ms period, the
            // tenth tick comes at about 1800 ms, at which point the wait ends and the loading
            // overlay closes without pairing.
            pinAttempts = pinAttempts + 1;
            String pinState = BleHelper.getString(context, "PIN");
            if (pinState.equals("true")) {// 此时PIN设置成功
                this.cancel();
                messageHandler.obtainMessage(10).sendToTarget();
            } else {
                if (pinAttempts == 10) {
                    pinAttempts = 0;
                    this.cancel();
                    AdManager.dismissLoading();
                }
            }
        }
    }

    public Map<String, String> getInstructionParams() {
        // Builds the instruction request. actionType values without a case (0, 8 and above 10)
        // leave out the "instruct" key.
        Map<String, String> map = new HashMap<String, String>();
        map.put("memberId", MyApplication.memberId);

        map.put("imei", MyApplication.imei);

        map.put("start", "");

        switch (actionType) {
            case 1:
                map.put("instruct", "00");
                System.out.println("");
                break;
            case 2:
                map.put("instruct", "01");
                System.out.println("");
                break;
            case 3:
                map.put("instruct", "06");
                System.out.println("");
                break;
            case 4:
                map.put("instruct", "02");
                System.out.println("");
                break;
            case 5:
                map.put("instruct", "08");
                System.out.println("");
                break;
            case 7:
                map.put("instruct", "04");
                System.out.println("");
                break;
            case 9:
                map.put("instruct", "07");
                System.out.println("");
                break;
            case 6:
                map.put("instruct", "05");
                System.out.println("");
                break;
            case 10:
                map.put("instruct", "03");
                System.out.println("");
                break;
            default:
                break;
        }

        System.out.println(" 下行指令接口 接口参数" + MyApplication.imei + "  " + MyApplication.memberId + "   " + MyApplication.bindingState + "  " + actionType);
        return map;
    }

    public Map<String, String> getStatusParams() {
        // The status query is keyed by IMEI alone, so it needs MyApplication.imei set by
        // requestDeviceImei.
        Map<String, String> map = new HashMap<String, String>();
        map.put("imei", MyApplication.imei);

        System.out.println("setInstructMain2参数" + MyApplication.memberId + "" + MyApplication.imei + "    " + MyApplication.bindingState);
        return map;
    }

    public Map<String, String> getLocationParams() {
        // The IMEI lookup is keyed by the frame number saved when a car is chosen.
        Map<String, String> map = new HashMap<String, String>();
        map.put("frameNumber", MyApplication.frameNumber);

        Log.e("", " " + MyApplication.frameNumber);

        return map;
    }

    public Map<String, String> getPingParams(String pin) {
        // Pairs the frame number with the PIN produced by the toggle.
        Map<String, String> map = new HashMap<String, String>();
        map.put("frameNumber", MyApplication.frameNumber);

        map.put("ping", pin);

        return map;
    }

    public Map<String, String> getReadStatusParams() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("memberId", MyApplication.memberId);

        Log.e("", " " + MyApplication.memberId);

        return map;
    }

    public Map<String, String> getCarListParams() {
        // The vehicle list is keyed by member id only.
        Map<String, String> map = new HashMap<String, String>();
        map.put("memberId", MyApplication.memberId);

        return map;
    }

    public Map<String, String> getVehicleParams() {
        // The control check needs both member and frame, so it only makes sense once a car is
        // bound.
        Map<String, String> map = new HashMap<String, String>();
        map.put("memberId", MyApplication.memberId);

        map.put("frameNumber", MyApplication.frameNumber);

        return map;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.silentdefense_linear:

                // Arming is refused while the last server report says powered. The tile also needs
                // the canFortify permission; it then sends the Bluetooth switch frame, or
                // instruction 3 without gpsOnline or IMEI checks.
                if ("1".equals(electricState)) {
                    ToastUtils.showToast(getActivity(), "启动状态下不能设防");
                } else {
                    if (MyApplication.canFortify) {
                        if (BleHelper.isConnected) {
                            MainActivity.bleManager.sendMessage(LockCommands.buildSwitchCommand(true), true);
                        } else {
                            actionType = 3;
                            attemptCount = 0;
                            sendInstruction();
                        }
                    } else {
                        ToastUtils.showToast(getActivity(), "您不具备该权限");
                    }
                }
                break;
            case R.id.close_off_linear:
                // Server arming (type 1) needs a known IMEI and an online device. Over Bluetooth,
                // openLockCommand is sent through the server check unless the lock reports
                // armState 1. Experience mode only draws the armed look.
                if (!experienceMode) {
                    if (!BleHelper.isConnected) {
                        if (MyApplication.imei == null || MyApplication.imei.equals("")) {
                            ToastUtils.showToast(getActivity(), "");
                            BleHelper.sendBroadcast(AppConstants.ACTION_NO_GPS_DEVICE, 1, context);
                            return;
                        } else if (gpsOnline) {
                            actionType = 1;
                            attemptCount = 0;
                            sendInstruction();
                        } else {
                            ToastUtils.showToast(getActivity(), "");
                            return;
                        }
                    } else {
                        if (armState != 1) {
                            sendControl(LockCommands.openLockCommand, true);
                        } else {
                            ToastUtils.showToast(getActivity(), "启动状态下不能设防");
                            return;
                        }
                    }
                } else {
                    fortification_state.setText("");
                    closeOffLayout.setEnabled(false);
                    cancelFortificationLayout.setEnabled(true);
                    close_off_text.setText("");
                    close_off.setBackground(getResources().getDrawable(R.drawable.btn_beidong));
                    cancel_fortification_text.setText("");
                    cancel_fortification_text_image.setBackground(getResources().getDrawable(R.drawable.btn_shoudong));
                    off_power_relative.setVisibility(View.GONE);
                    slideToggle.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.statr_linear:
                // Needs canStart. MyApplication.powerOn picks start (type 4 or startCommand) or
                // stop (type 7 or closeLockCommand). Bluetooth frames here are written directly,
                // without sendControl's server check.
                if (MyApplication.canStart == true) {
                    if (!MyApplication.powerOn) {
                        if (!BleHelper.isConnected) {
                            actionType = 4;
                            attemptCount = 0;
                            sendInstruction();
                        } else {
                            MainActivity.bleManager.sendMessage(LockCommands.startCommand, true);
                        }
                    } else {
                        if (!BleHelper.isConnected) {

                            actionType = 7;
                            attemptCount = 0;
                            sendInstruction();

                        } else {
                            MainActivity.bleManager.sendMessage(LockCommands.closeLockCommand, true);
                        }
                    }
                } else {
                    ToastUtils.showToast(getActivity(), "您不具备该权限");
                }
                break;
            case R.id.cancel_fortification_linear:
                // Disarming mirrors arming: type 2 on the server path, or closeLockCommand through
                // the server check over Bluetooth unless armState is 1. Experience mode draws the
                // disarmed look.
                if (!experienceMode) {
                    if (!BleHelper.isConnected) {
                        if (MyApplication.imei == null || MyApplication.imei.equals("")) {
                            ToastUtils.showToast(getActivity(), "");
                            BleHelper.sendBroadcast(AppConstants.ACTION_NO_GPS_DEVICE, 1, context);
                            return;
                        } else if (gpsOnline) {
                            actionType = 2;
                            attemptCount = 0;
                            sendInstruction();
                        } else {
                            ToastUtils.showToast(getActivity(), "");
                            return;
                        }
                    } else {
                        if (armState != 1) {
                            sendControl(LockCommands.closeLockCommand, true);
                        } else {
                            ToastUtils.showToast(getActivity(), "");
                        }
                    }

                } else {
                    fortification_state.setText("");
                    cancel_fortification_text.setText("");
                    close_off_text.setText("");
                    closeOffLayout.setEnabled(true);
                    cancelFortificationLayout.setEnabled(false);
                    cancel_fortification_text_image.setBackground(getResources().getDrawable(R.drawable.btn_beidong));
                    close_off.setBackground(getResources().getDrawable(R.drawable.btn_shoudong));
                    off_power_relative.setVisibility(View.GONE);
                    slideToggle.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.cushion_linear:
                // The server path sends type 6. Over Bluetooth the seat opens only after
                // confirmation and only when cushionState is not 3, and that branch returns before
                // the progress fill below. Experience mode reaches the fill directly.
                if (!experienceMode) {
                    if (!BleHelper.isConnected) {
                        if (MyApplication.imei == null || MyApplication.imei.equals("")) {
                            ToastUtils.showToast(getActivity(), "");
                            BleHelper.sendBroadcast(AppConstants.ACTION_NO_GPS_DEVICE, 1, context);
                            return;
                        } else if (gpsOnline) {
                            actionType = 6;
                            attemptCount = 0;
                            sendInstruction();
                        } else {
                            ToastUtils.showToast(getActivity(), "");
                            return;
                        }

                    } else {
                        if (cushionState == 3) {
                            ToastUtils.showToast(getActivity(), "");
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("");
                            builder.setMessage("是否开启座垫锁");
                            builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (BleHelper.isConnected) {
                                        sendControl(LockCommands.buildDoorCommand(true), true);
                                        cushionProgress.setProgress(100);
                                    }
                                }

                            });
                            builder.setPositiveButtonIcon(getActivity().getDrawable(android.R.drawable.checkbox_on_background));
                            builder.show();
                        }
                        return;
                    }
                }
                cushionProgress.setProgress(100);

                break;
            case R.id.find_car_Progress:
                // The server path sends type 10; over Bluetooth it sends the lock-state query
                // through the server check. Every path that does not return, experience mode
                // included, fills the progress ring.
                if (!experienceMode) {
                    if (!BleHelper.isConnected) {
                        if (MyApplication.imei == null || MyApplication.imei.equals("")) {
                            ToastUtils.showToast(getActivity(), "");
                            BleHelper.sendBroadcast(AppConstants.ACTION_NO_GPS_DEVICE, 1, context);
                            return;
                        } else if (gpsOnline) {
                            actionType = 10;
                            attemptCount = 0;
                            sendInstruction();
                        } else {
                            ToastUtils.showToast(getActivity(), "");
                            return;
                        }
                    } else {
                        sendControl(LockCommands.queryLockStateCommand, true);
                    }
                }
                findCarProgress.setProgress(100);
                break;
            case R.id.off_power_relative:
                // The power-off button uses type 7 on the server path and the status query frame
                // over Bluetooth. In experience mode it swaps back to the slider, undoing the
                // simulated start.
                if (!experienceMode) {
                    if (!BleHelper.isConnected) {
                        if (MyApplication.imei == null || MyApplication.imei.equals("")) {
                            ToastUtils.showToast(getActivity(), "");
                            BleHelper.sendBroadcast(AppConstants.ACTION_NO_GPS_DEVICE, 1, context);
                            return;
                        } else if (gpsOnline) {
                            actionType = 7;
                            attemptCount = 0;
                            sendInstruction();
                        } else {
                            ToastUtils.showToast(getActivity(), "");
                            return;
                        }

                    } else {
                        sendControl(LockCommands.queryStatusCommand, true);
                    }
                } else {
                    slideToggle.setVisibility(View.VISIBLE);
                    off_power_relative.setVisibility(View.GONE);
                }
                break;

        }

    }

}
