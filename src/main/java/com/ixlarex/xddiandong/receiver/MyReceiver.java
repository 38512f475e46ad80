/*
 * Receives JPush broadcasts and dispatches them by action. Custom messages are rebroadcast to this
 * app with their extras, and notification arrivals are turned into an ACTION_RECEIVE_PUSH
 * broadcast carrying the alert text and extra string. A tapped notification opens MainActivity
 * with the original extras. Every incoming bundle is first flattened into a log string by
 * formatBundle, which reads each known key with its own type and expands the JSON extra key by
 * key.
 */
package com.ixlarex.xddiandong.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixlarex.xddiandong.acrivity.MainActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = MyReceiver.class.getName();
    /**
     * Built from the fully qualified class name, so the action string is unique to this receiver;
     * it is public so that registering components can filter on it.
     */
    public static final String ACTION_RECEIVE_PUSH = TAG + ".ACTION_RECEIVE_PUSH";
    private static final String ACTION_NOTIFICATION_OPENED = TAG + ".ACTION_NOTIFICATION_OPENED";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // formatBundle runs before any branch, so every action, including unhandled ones, has its
        // extras logged.
        Log.d("JPush", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + formatBundle(bundle));
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收Registration Id : " + bundle.getString("cn.jpush.android.REGISTRATION_ID"));
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            forwardMessage(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知");
            System.out.println("我的推送1");
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知的ID: " + bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));
            // The alert becomes "name" and the raw extra JSON string becomes "warningId";
            // setPackage limits delivery to components of this app.
            Intent pushIntent = new Intent();
            pushIntent.putExtra("name", bundle.getString("cn.jpush.android.ALERT"));
            pushIntent.putExtra("warningId", bundle.getString("cn.jpush.android.EXTRA"));
            System.out.println("推送的消息2" + bundle.getString("cn.jpush.android.EXTRA"));
            pushIntent.setAction(ACTION_RECEIVE_PUSH);
            pushIntent.setPackage(context.getPackageName());
            context.sendBroadcast(pushIntent);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户点击打开了通知");
            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity;
            // CLEAR_TOP brings an existing MainActivity to the top instead of stacking a new one.
            Intent i = new Intent(context, MainActivity.class);
            // All JPush extras are copied through, and the alert is added again under
            // "MyReceviername".
            i.putExtras(bundle);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("MyReceviername", bundle.getString("cn.jpush.android.ALERT"));
            context.startActivity(i);
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Defaults to false when the connection flag is absent.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w("JPush", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String formatBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
                System.out.println("我的22" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
                System.out.println("我的33" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty extra string is logged and skipped, so it adds no line to the output.
                if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
                    Log.i("JPush", "This message has no Extra data");
                    continue;
                }

                try {
                    // Each top-level JSON key becomes its own line under the extra key. For
                    // example {"a":1,"b":"x"} yields "value: [a - 1]" and "value: [b - x]".
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Unparseable extra JSON is only logged; the key contributes nothing and the
                    // loop continues with the remaining keys.
                    Log.e("JPush", "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    // 将自定义消息以广播转发
    private void forwardMessage(Context context, Bundle bundle) {
        String message = bundle.getString("cn.jpush.android.MESSAGE");
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        // The receiver for this action must use this exact string; the broadcast is limited to
        // this app's package.
        Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        msgIntent.setPackage(context.getPackageName());
        msgIntent.putExtra("message", message);
        if (!isBlank(extras)) {
            try {
                JSONObject extraJson = new JSONObject(extras);
                if (extraJson.length() > 0) {
                    msgIntent.putExtra("extras", extras);
                }
            } catch (JSONException e) {

            }

        }
        context.sendBroadcast(msgIntent);
    }

    /**
     * 字符串是否为空
     */
    public boolean isBlank(String s) {
        if (s == null) return true;
        if (s.length() == 0) return true;
        String value = s.trim();
        return value.length() == 0;
    }
}
