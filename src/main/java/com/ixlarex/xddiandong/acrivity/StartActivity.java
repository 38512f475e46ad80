/*
 * Start screen that waits for connectivity, then routes using the stored member id and a saved
 * privacy-consent flag. onCreate loads the saved "address" preference and registers
 * networkReceiver, and onDestroy undoes both that registration and any pending delayed post.
 * login() sends a user with a member id through requestSession(), which refreshes the session
 * before opening MainActivity. A user without one goes straight to MainActivity if "Privacy" is
 * "1", or else sees the consent popup that showPrivacyPopup() builds and initPrivacyView() wires
 * and shows. The receiver and the delayed runnable share loginScheduled, and the popup methods
 * share popupWindow and popupView.
 */
package com.ixlarex.xddiandong.acrivity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.ixlarex.xddiandong.utils.SessionSigner;

import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;

import app.core.net.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Start screen. It never routes on its own. Each connectivity broadcast either shows a no-network
 * dialog or, when online, calls login() after 3000 ms, once only; leaving the screen cancels it.
 * Every path ends by opening MainActivity or showing the privacy popup.
 */
public class StartActivity extends BaseActivity {
	/**
	 * Read once in onCreate from the "address" preference; login() inspects it, but the checks
	 * have no effect on where the user goes.
	 */
	String address;
	/**
	 * Created during activity construction on the main thread, so the delayed login() runs on the
	 * UI thread and may start activities directly.
	 */
	private final Handler loginHandler = new Handler();
	/**
	 * Never reset, so going offline and back online later in the same instance does not schedule
	 * login() again.
	 */
	private boolean loginScheduled = false;
	/**
	 * Set by showPrivacyPopup() and then configured and shown by initPrivacyView(), which expects
	 * both to be non-null.
	 */
	private PopupWindow popupWindow;
	private View popupView;
	private LinearLayout popupContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		address=BleHelper.getStringPref(MyApplication.getAppContext(),"address");
		//注册广播
		IntentFilter filter =buildNetworkFilter();
		registerReceiver(networkReceiver,filter);
		// Anchor view for showAtLocation; it must be found here, before any popup can be shown.
		popupContainer = findViewById(R.id.popwindows);

	}
	private void requestSession(){
		// The authorization header is set just before the call so the session request carries a
		// freshly built id.
		HttpClient.setHeader("authorization", SessionSigner.buildSessionId());
		HttpClient.request(ApiUrls.sessionUrl, buildRequestParams(), new HttpCallbacks.ResponseCallback() {
			@Override
			public void onFailure(HttpResponse response, Exception exception) {
				Toast.makeText(StartActivity.this,"操作失败，请检查网络后重试",Toast.LENGTH_SHORT).show();
				MyApplication.memberId="";
				Intent intent = new Intent(StartActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
			@Override
			public void onSuccess(String response) {
				System.out.println("变更session接口"+response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String result = jsonObject.getString("result");
					// Only "1" keeps the login: the new sessionId is stored both in MyApplication
					// and in the "sessionId" preference, so later launches use it.
					if(result.equals("1")){
						String sessionId=jsonObject.getString("sessionId");
						MyApplication.sessionId=sessionId;
						BleHelper.putStringPref(StartActivity.this,"sessionId", sessionId);
						Intent intent = new Intent(StartActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					} else if (result.equals("-1")) {
						MyApplication.memberId ="";
						Intent intent = new Intent(StartActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}else {
						MyApplication.memberId ="";
						Intent intent = new Intent(StartActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {  //断网的广播
				System.out.println("断网的广播");
				if (!isNetworkConnected(appContext)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
					builder.setTitle("网络异常");
					builder.setMessage("手机网络未开启，请开启网络");
					// Pressing the button continues to MainActivity as logged out, so an offline
					// start still leaves the start screen; each offline broadcast builds a new
					// dialog.
					builder.setPositiveButton("知道了",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MyApplication.memberId ="";
							Intent intent = new Intent(StartActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
						}
					});
					builder.show();
				}
			else if (!loginScheduled) {
				// Keeps the start screen up for 3000 ms before routing. Later connectivity
				// broadcasts while online schedule no second login().
				loginScheduled = true;
				loginHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						login();
					}
				}, 3000);
			}
			}
		}
	};
	/**
	 * The filter holds only CONNECTIVITY_ACTION, so the action check in onReceive matches every
	 * delivered intent.
	 */
	private IntentFilter buildNetworkFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		return filter;
	}
	private void login() {
		String memberId = MyApplication.memberId;
		// Routing depends only on memberId: a non-null, non-empty id goes to the session refresh,
		// anything else to the consent check.
		if (memberId != null && !memberId.equals("") ) {
			if(address!=null){
				if(!address.equals("")){
				}}
			requestSession();
		}else {
			// Only the exact value "1", written by the agree button in initPrivacyView(), counts
			// as consent.
			if (BleHelper.getStringPref(StartActivity.this, "Privacy").equals("1")){
				Intent intent = new Intent(StartActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}else {
				showPrivacyPopup();

			}}
	}
	/**
	 * Builds the popup at 80% of the display width, focusable but not closable by an outside
	 * touch; initPrivacyView() finishes setting it up and shows it.
	 */
	void showPrivacyPopup() {
		popupView = getLayoutInflater()
				.inflate(
						R.layout.pow_privacy_policy, null);
		popupWindow = new PopupWindow(popupView,
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Restores full window alpha after the 0.4 dim applied in initPrivacyView().
				popupWindow.dismiss();
				WindowManager.LayoutParams lp = getWindow()
						.getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = manager.getDefaultDisplay().getWidth();
		// The multiplication comes first so integer division keeps precision: a 1080 px display
		// gives 1080*8=8640, then /10 = 864 px.
		popupWindow.setWidth(width * 8 / 10);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initPrivacyView();
	}
	/**
	 * Returns true only when a ConnectivityManager exists, an active network exists, and that
	 * network reports both isConnected() and State.CONNECTED; every other case returns false.
	 */
	public boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {

				if (info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Request body for the session call, holding only the current in-memory memberId.
	 */
	public Map<String, String> buildRequestParams(){
		Map<String, String> map = new HashMap<>();
		map.put("memberId", MyApplication.memberId);
		return map;
	}
	void initPrivacyView() {
		// A fully transparent color replaces the BitmapDrawable set in showPrivacyPopup(), so only
		// the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the activity to 40% while the popup is up; the cancel, agree and dismiss paths each
		// set it back to 1.0.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		TextView  connect = popupView.findViewById(R.id.connect);
		SpannableString spannableString=new SpannableString("为了向你提供APP控制车辆服务，获取定位服务，拍照和录像服务，开启蓝牙服务，拨打电话服务读取应用列表服务，获取手机识别码服务，我们需要获取您的设备信息。请仔细阅读并充分理解《隐私政策》的各项条款如您同意，请点击同意开始接受我们的服务。");
		PrivacyLinkSpan privacyLinkSpan = new PrivacyLinkSpan(this);
		// The span covers indices 87 to 90 (four characters) of the text above; if that text
		// changes, these offsets must move with it or the link will land on other words.
		spannableString.setSpan(privacyLinkSpan,87,91,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		connect.setText(spannableString);
		// ClickableSpan only receives taps when LinkMovementMethod is set, and the transparent
		// highlight hides the pressed-state background.
		connect.setMovementMethod(LinkMovementMethod.getInstance());
		connect.setHighlightColor(Color.TRANSPARENT);

		// Cancel finishes without saving consent, so the next launch without a member id shows the
		// popup again.
		Button dimiss = popupView.findViewById(R.id.cancel);
		dimiss.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
				finish();
			}
		});
		// Agree saves "Privacy"="1", so later launches skip the popup and go straight to
		// MainActivity.
		Button agree = popupView.findViewById(R.id.agree);
		agree.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
				BleHelper.putStringPref(StartActivity.this, "Privacy", "1");
				Intent intent = new Intent(StartActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		// Both branches center the popup over popupContainer; only the older-platform branch also
		// calls update() after showing it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			int[] location = new int[2];// 声明一个数组用来存储位置
			popupView.getLocationOnScreen(location);
			popupWindow.showAtLocation(popupContainer, Gravity.CENTER, 0, 0);
			popupWindow.update();
		} else {
			popupWindow.showAtLocation(popupContainer, Gravity.CENTER, 0, 0);
		}
	}
	/**
	 * Link span over the policy title: a tap opens PrivacyPolicyActivity without finishing this
	 * screen, so returning comes back to the popup's screen.
	 */
	class PrivacyLinkSpan extends ClickableSpan {
		public PrivacyLinkSpan(Context context) {
		}
		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(StartActivity.this, PrivacyPolicyActivity.class);
			startActivity(intent);
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(true); //设置下划线
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(networkReceiver);
		// Removes every pending callback on this handler, including the delayed login(), so it
		// cannot start MainActivity after the activity is destroyed.
		loginHandler.removeCallbacksAndMessages(null);
	}
}
