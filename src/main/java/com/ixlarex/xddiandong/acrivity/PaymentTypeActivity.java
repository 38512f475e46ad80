/*
 * Lets the user pay for an order through one of two wallet SDKs, using order details that onCreate
 * copies from the launching Intent into fields. The zhifubao_relative click builds order
 * parameters and posts them to ApiUrls.CREATE_ORDER with a signed authorization header. On success
 * it runs the Alipay PayTask.payV2 on a worker thread with the server's signResult, and payHandler
 * receives the outcome. The weixin_relative click makes a worker thread post to weixinHandler,
 * which calls startWeixinPay on the handler's thread. That method posts a similar parameter map
 * and turns the response into a PayReq sent through wxApi. Both paths read the fields and wxApi,
 * so onCreate must run before any click.
 */
package com.ixlarex.xddiandong.acrivity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.SessionSigner;
import com.ixlarex.xddiandong.utils.pay.AuthResult;
import com.ixlarex.xddiandong.utils.pay.OrderInfoUtil;
import com.ixlarex.xddiandong.utils.pay.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;
import app.core.net.http.HttpResponse;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentTypeActivity extends BaseActivity {

    @Bind(R.id.title)
    TextView mTitle;
    //微信钱包支付
    private IWXAPI wxApi;
    /**
     * All six fields come from Intent extras in onCreate, and a missing extra leaves its field
     * null. The click handlers pass these fields to the builders, which also read extra directly.
     */
    String imei,trafficOfOne,traffic, money,extraParam,extra;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity.
     * handleMessage ignores what and data, so any message triggers startWeixinPay with the field
     * values current at that moment.
     */
    Handler weixinHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startWeixinPay(imei, trafficOfOne, traffic, money, extraParam);
            super.handleMessage(msg);
        }
    };

    Handler payHandler;
    {
        // 支付结果与授权结果的处理
        payHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                String result;
                switch (msg.what) {
                    case 1: {
                        // The unchecked cast requires msg.obj to be a Map<String, String>; any
                        // other object throws ClassCastException on the handler thread.
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        String resultInfo = payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            result="";
                        } else {
                            result="";
                        }
                        Toast.makeText(PaymentTypeActivity.this, result, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 2: {
                        @SuppressWarnings("unchecked")
                        AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                        String resultStatus = authResult.getResultStatus();
                        String resultCode = authResult.getResultCode();
                        // 判断resultStatus 为“9000”且result_code
                        // 为“200”则代表授权成功
                        if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(resultCode, "200")) {
                            result = "";
                            // Both branches append the auth code formatted as "authCode:%s" to the
                            // toast text, so the code is shown whether or not authorisation
                            // succeeded.
                            Toast.makeText(PaymentTypeActivity.this,result+String.format("authCode:%s",
                                    authResult.getAuthCode()),Toast.LENGTH_SHORT).show();
                        } else {
                            // 判断resultStatus 不是9000则代表是其他状态
                            result="";
                            Toast.makeText(PaymentTypeActivity.this,result+String.format("authCode:%s",
                                    authResult.getAuthCode()),Toast.LENGTH_SHORT).show();
                        }

                        break;
                    }
                    default:
                        break;
                }
            };
        };
    }
    // 获取当前时间
    private static String getCurrentTimestamp() {

        // 获取当前时间----format为时间模板
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A new SimpleDateFormat is created on every call, so no formatter state is shared between
        // threads. The output is second-precision, 24-hour time in the device's default time zone.
        Date date = new Date(System.currentTimeMillis());

        // 格式化上面设置好的时间模板
        String times = format.format(date);
        System.out.println(times + "");

        return times;
    }
    /**
     * 生成订单并返回签名后数据接口参数，阿里支付
     */
    private Map<String, String> buildAlipayParams(String imei, String trafficOfOne, String traffic, String money,String extraParam) {
        // Puts MEMBER_ID, TYPE (taken from the extraParam argument) and IMEI, then subject, body,
        // total_amount and timestamp, and also extra when that field is set. HashMap accepts null
        // values, so a missing extra is stored as a null value.
        Map<String, String> params = new HashMap<String, String>();

        params.put("MEMBER_ID", MyApplication.memberId);

        String type = extra;
        params.put("TYPE",extraParam);
        params.put("IMEI", imei);
        // This branch tests the field extra, not a parameter, so the shape of the map depends on
        // the Intent that started the activity.
        if (extra!=null) {
            params.put("subject", "");
            params.put("body", trafficOfOne);
            params.put("total_amount", money);
            // 打印输出以备查看
            System.out.println("生成订单并返回签名后数据接口参数：" + "imei " + imei + "");
            params.put("timestamp", getCurrentTimestamp());
            params.put("extra",extra);
        } else {
            String subject = "";
            // On this path traffic must be non-null. If the "traffic" extra was absent, equals
            // throws NullPointerException and no order is sent.
            if (traffic.equals("traffic")) {
                subject="";
            } else {
                subject="";
            }
            params.put("subject", subject);
            params.put("body", trafficOfOne);
            params.put("total_amount", money);
            // 打印输出以备查看
            System.out.println("生成订单并返回签名后数据接口参数：" + "imei " + imei + "");
            params.put("timestamp", getCurrentTimestamp());
        }
        return params;
    }
    //获取设备的第一个非IPv6地址
    public static String getLocalIpAddress() {
        String hostIp = null;
        try {
            // Walks every interface and every address on it. IPv6 addresses are skipped, and
            // loopback is not filtered out.
            Enumeration<NetworkInterface> nis = NetworkInterface
                    .getNetworkInterfaces();
            InetAddress ia = null;
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    ia = ias.nextElement();
                    if (ia instanceof Inet6Address) {
                        continue;// skip ipv6
                    }
                    String ip = ia.getHostAddress();
                    if (!"".equals(ip)) {
                        hostIp = ia.getHostAddress();
                        // This break leaves only the address loop. The interface loop continues,
                        // so an IPv4 address on a later interface overwrites hostIp, and the value
                        // returned comes from the last interface that has one.
                        break;
                    }
                }
            }
        } catch (SocketException e) {
            // On SocketException the method returns whatever hostIp held at that point, which is
            // null if nothing was found yet.
            Log.i("", "SocketException");
            e.printStackTrace();
        }
        return hostIp;
    }
    /**
     * 生成订单并返回签名后数据接口参数，微信支付
     */
    private Map<String, String> buildWeixinParams(String imei, String trafficOfOne, String traffic, String money, String extraParam) {
        // Builds the same keys, in the same way, as buildAlipayParams, and also adds
        // spbill_create_ip. That value is null when getLocalIpAddress finds no IPv4 address.
        Map<String, String> params = new HashMap<String, String>();

        params.put("MEMBER_ID", MyApplication.memberId);

        String type = extra;
        params.put("TYPE",extraParam);
        params.put("IMEI", imei);
        if (extra!=null) {
            params.put("subject", "");
            params.put("body", trafficOfOne);
            params.put("total_amount", money);
            // 打印输出以备查看
            System.out.println("生成订单并返回签名后数据接口参数：" + "imei " + imei + "");
            params.put("timestamp", getCurrentTimestamp());
            params.put("extra",extra);
        } else {
            String subject = "";
            if (traffic.equals("traffic")) {
                subject="";
            } else {
                subject="";
            }
            params.put("subject", subject);
            params.put("body", trafficOfOne);
            params.put("total_amount", money);
            // 打印输出以备查看
            System.out.println("生成订单并返回签名后数据接口参数：" + "imei " + imei + "");
            params.put("timestamp", getCurrentTimestamp());
        }
        params.put("spbill_create_ip", getLocalIpAddress());
        return params;
    }
    /**
     * 启动微信钱包支付
     */
    private void startWeixinPay(String imei, String trafficOfOne, String traffic, String money,String extraParam) {
        // The authorization header is rebuilt from SessionSigner on every call and set on
        // HttpClient before the order request is posted.
        HttpClient.addHeader("authorization", SessionSigner.buildSessionId());
        //生成订单并返回签名后数据接口
        HttpClient.post(ApiUrls.CREATE_ORDER, buildWeixinParams(imei, trafficOfOne, traffic, money, extraParam), new HttpCallbacks.ResponseCallback() {

            // 请求失败的时候调用
            @Override
            public void onError(HttpResponse response, Exception e) {
                Toast.makeText(PaymentTypeActivity.this.getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.i("生成订单并返回签名后数据接口", response);
                JSONObject obj;
                try {
                    obj = new JSONObject(response);
                    String result = obj.getString("result");
                    // Only result "1" goes any further; other values end the callback silently. A
                    // response without "result", or one that is not JSON, throws JSONException,
                    // which is caught below and only printed.
                    if (result.equals("1")) {
                        // A response that has retcode is treated as a refusal: its retmsg is
                        // logged and shown, and no payment request is sent.
                        if (obj.has("retcode")) {
                            Log.d("PAY_GET", "" + obj.getString("retmsg"));
                            Toast.makeText(PaymentTypeActivity.this, "" + obj.getString("retmsg"), Toast.LENGTH_SHORT).show();
                        } else {
                            // The response is parsed a second time, and the payment fields are
                            // read from its top level. Any missing key throws JSONException before
                            // sendReq, so no payment starts.
                            JSONObject payInfo = new JSONObject(response);
                            PayReq req = new PayReq();
                            req.appId = payInfo.getString("appid");
                            req.partnerId = payInfo.getString("partnerid");
                            req.prepayId = payInfo.getString("prepayid");
                            req.nonceStr = payInfo.getString("noncestr");
                            req.timeStamp = payInfo.getString("timestamp");
                            req.packageValue = payInfo.getString("package");
                            req.sign = payInfo.getString("sign");
                            req.extData = "";
                            Toast.makeText(PaymentTypeActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
                            // 支付之前先将应用注册到微信
                            WXAPIFactory.createWXAPI(PaymentTypeActivity.this, null).registerApp("");
                            // wxApi is the instance created in onCreate, so this depends on
                            // onCreate having run.
                            wxApi.sendReq(req);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 请求支付宝支付订单
     */
    private void startAlipayPay(String imei, String trafficOfOne, String traffic, String money,String extraParam) {
        HttpClient.addHeader("authorization", SessionSigner.buildSessionId());
        //生成订单并返回签名后数据接口
        HttpClient.post(ApiUrls.CREATE_ORDER, buildAlipayParams(imei, trafficOfOne, traffic,money,extraParam), new HttpCallbacks.ResponseCallback() {

            // 请求失败的时候调用
            @Override
            public void onError(HttpResponse response, Exception e) {
                Toast.makeText(PaymentTypeActivity.this.getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.i("生成订单并返回签名后数据接口", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String result = obj.getString("result");
                    if (result.equals("1")) {
                        // signResult is the order string that payV2 consumes. A missing key throws
                        // JSONException here, before any thread starts.
                        String orderInfo = obj.getString("signResult");
                        // 订单
                        System.out.println("生成订单orderInfoResult " + orderInfo);
                        // 完整的符合支付宝参数规范的订单信息
                        Map<String, String> params = OrderInfoUtil.buildOrderParamMap("", true);
                        System.out.println("" + params);
                        String orderParam = OrderInfoUtil.buildOrderParam(params);
                        System.out.println("" + orderParam);
                        // 生成加签信息
                        String sign = OrderInfoUtil.getSign(params, "",true);
                        System.out.println("" + sign);
                        System.out.println("" + orderInfo);
                        // payV2 blocks until the payment flow returns, so it runs on a new thread.
                        // Its result map goes back to payHandler as what 1, and the handler shows
                        // it on its own thread.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // orderInfo is captured by the anonymous Runnable, so it must stay
                                // effectively final.
                                Map<String, String> result = new PayTask(PaymentTypeActivity.this).payV2(orderInfo, true);
                                payHandler.sendMessage(payHandler.obtainMessage(1, result));
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar flag is applied only on API 19 (KITKAT) and above. Older
        // devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_payment_type);
        // Binding must follow setContentView because the generated binder looks up views in the
        // inflated layout. After it runs, mTitle is non-null and the three click handlers are
        // attached.
        ButterKnife.bind(this);
        // wxApi is created once here and reused by every startWeixinPay call.
        wxApi= WXAPIFactory.createWXAPI(this, "");
        mTitle.setText("");

        // getStringExtra returns null for an absent key, and that null later reaches the parameter
        // builders unchanged.
        imei=getIntent().getStringExtra("imei");
        trafficOfOne=getIntent().getStringExtra("trafficofone");
        traffic=getIntent().getStringExtra("traffic");
        money=getIntent().getStringExtra("money");
        extraParam=getIntent().getStringExtra("");
        // Whether extra is null decides which branch both builders take and whether the "extra"
        // key is sent.
        extra=getIntent().getStringExtra("extra");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.title_left)
    void titleLeft(){
        // Closes this screen without starting or cancelling any payment.
        finish();
    }
    Runnable weixinRunnable= new Runnable() {

        @Override
        public void run() {
                // The Bundle is sent along with the message, but weixinHandler never reads it, so
                // the message only moves control back to the handler's thread.
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("value","");
                msg.setData(data);
                weixinHandler.sendMessage(msg);

        }

    };
    @OnClick(R.id.weixin_relative)
    void weixin_relative(){
        // Each click starts a new thread and, through weixinHandler, a new order request. The
        // debouncing only drops a repeat click that arrives before the previous one has been
        // handled.
        new Thread(weixinRunnable).start();
    }
    @OnClick(R.id.zhifubao_relative)
    void zhifubao_relative(){
        // Unlike the weixin path, startAlipayPay is called directly on the click's thread with no
        // handler hop.
        startAlipayPay(imei,trafficOfOne,traffic, money,extraParam);
    }
}
