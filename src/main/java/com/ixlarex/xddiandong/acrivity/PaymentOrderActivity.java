/*
 * Shows a payment screen for an amount passed in the launching Intent and lets the user pick one
 * of two payment channels through paired checkboxes. On Recharge it asks the server to create a
 * signed order for that channel. The choice lives in payMethod, which the four selection handlers
 * write and Recharge reads. The WeChat path turns the server's reply fields into a PayReq sent
 * through wxApi. The Alipay path hands the returned order string to PayTask on a worker thread and
 * posts the outcome to resultHandler, which shows a toast on the main thread.
 */
package com.ixlarex.xddiandong.acrivity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentOrderActivity extends BaseActivity {
    @Bind(R.id.title) TextView mTitle;
    @Bind(R.id.amount_of_money) TextView amount_of_money;
    @Bind(R.id.alipay_relative) RelativeLayout alipay_relative;
    @Bind(R.id.wechat_relative) RelativeLayout wechat_relative;
    @Bind(R.id.checkbox_alipay) CheckBox checkbox_alipay;
    @Bind(R.id.checkbox_wechat) CheckBox checkbox_wechat;
    /**
     * Selected payment channel: written by alipay_relative, wechat_relative and the two checkbox
     * handlers, and compared in Recharge.
     */
    String payMethod = "";


    /**
     * Order inputs read from the launching Intent in onCreate and forwarded unchanged to whichever
     * order request Recharge starts.
     */
    private String imei, body, totalAmount, subject;
    private String extraInfo;

    /**
     * WeChat API handle created once in onCreate and used by the WeChat path to send the payment
     * request.
     */
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_order);
        // Must follow setContentView so the required views exist. It fills the @Bind fields and
        // click handlers before mTitle is used below.
        ButterKnife.bind(this);
        mTitle.setText("");
        wxApi = WXAPIFactory.createWXAPI(this, "");
        // A missing extra comes back null. A null totalAmount shows as blank text in the amount
        // label and is still sent in the order parameters.
        imei = getIntent().getStringExtra("imei");
        body = getIntent().getStringExtra("body");
        totalAmount = getIntent().getStringExtra("totalAmount");
        subject = getIntent().getStringExtra("subject");
        amount_of_money.setText(totalAmount);
    }

    /**
     * Posts the order parameters to the WeChat order endpoint and, on a successful reply, launches
     * the WeChat payment from the signed fields in that reply.
     */
    private void requestWechatOrder(String imei, String body, String subject, String totalAmount, String extraInfo) {
        String url = ApiUrls.CREATE_WECHAT_ORDER;// 生成订单并返回签名后数据
        HttpClient.request(url, buildOrderParams(imei, body, subject, totalAmount, extraInfo), new HttpCallbacks.ResponseCallback() {

            @Override
            public void onError(HttpResponse httpResponse, Exception e) {
                // A failed request only shows a retry toast and changes no state, so the user can
                // simply press Recharge again.
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onResponse(String response) {
                Log.i("生成订单并返回签名后数据接口", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException when result is absent. That lands in the
                    // catch below, which only prints a stack trace, so the user sees nothing.
                    if (jsonObject.getString("result").equals("1")) {
                        // The signed payment fields sit at the top level of the same reply, so the
                        // same response text is parsed again.
                        JSONObject wechatOderInfo = new JSONObject(response);
                        //如果响应中有retcode字段代表订单失败.
                        if (!wechatOderInfo.has("retcode")) {
                            // Each getString below throws if its field is missing, which abandons
                            // the request before sendReq and ends in the catch.
                            PayReq req = new PayReq();
                            req.appId = wechatOderInfo.getString("appid");
                            req.partnerId = wechatOderInfo.getString("partnerid");
                            req.prepayId = wechatOderInfo.getString("prepayid");
                            req.nonceStr = wechatOderInfo.getString("noncestr");
                            req.timeStamp = wechatOderInfo.getString("timestamp");
                            req.packageValue = wechatOderInfo.getString("package");
                            req.sign = wechatOderInfo.getString("sign");
                            req.extData = "";
                            Toast.makeText(PaymentOrderActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
                            //注册微信
                            WXAPIFactory.createWXAPI(PaymentOrderActivity.this, null).registerApp("");
                            wxApi.sendReq(req);
                        } else {
                            // If the reply carries retcode but no retmsg, this getString throws
                            // and the catch swallows it.
                            Log.d("PAY_GET", "" + wechatOderInfo.getString("retmsg"));
                            Toast.makeText(PaymentOrderActivity.this, "" + wechatOderInfo.getString("retmsg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * Same request and reply check as the WeChat path, but it first sets an authorization header
     * from SessionSigner on HttpClient through its static addHeader.
     */
    private void requestAlipayOrder(String imei, String body, String subject, String totalAmount, String extraInfo) {

        HttpClient.addHeader("authorization", SessionSigner.getAuthorization());        String url = ApiUrls.CREATE_ALIPAY_ORDER;// 生成订单并返回签名后数据
        HttpClient.request(url, buildOrderParams(imei, body, subject, totalAmount, extraInfo), new HttpCallbacks.ResponseCallback() {

            @Override
            public void onError(HttpResponse httpResponse, Exception e) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onResponse(String response) {
                Log.i("生成订单并返回签名后数据接口", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("result").equals("1")) {
                        // orderString is the server-signed order passed unchanged to payV2. The
                        // OrderInfoUtil values computed next are only printed and never reach the
                        // payment.
                        final String orderInfoResult = jsonObject.getString("orderString");
                        System.out.println("生成订单orderInfoResult "+orderInfoResult);
                        Map<String,String> keyValues=OrderInfoUtil.buildOrderParamMap("", true);
                        System.out.println(""+keyValues);
                        String resultString = OrderInfoUtil.buildOrderParam(keyValues);
                        System.out.println(""+resultString);
                        final String stringResult =OrderInfoUtil.getSign(keyValues,"",true);
                        System.out.println(""+stringResult);
                        System.out.println(""+orderInfoResult);

                        // payV2 blocks until the Alipay flow finishes, so it runs on a new thread.
                        // The result map comes back through resultHandler with what = 1, the case
                        // that shows the payment toast.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(PaymentOrderActivity.this);
                                // 调用支付接口，获取支付结果
                                Map<String, String> result = alipay.payV2(orderInfoResult, true);
                                System.out.println("" + orderInfoResult);
                                Log.i("", "" + result.toString());
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result;
                                resultHandler.sendMessage(msg);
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


    /**
     * Builds the form parameters sent by both order requests: member id from MyApplication, the
     * device imei, body, amount and a timestamp.
     */
    public Map<String, String> buildOrderParams(String imei, String body, String subject, String totalAmount, String extraInfo) {
        Map<String, String> aliPayParams = new HashMap<String, String>();
        aliPayParams.put("memberId", MyApplication.memberId);
        aliPayParams.put("imei", imei);
        aliPayParams.put("subject", "");
        aliPayParams.put("body", body);
        aliPayParams.put("totalAmount", totalAmount);
        System.out.println("生成订单并返回签名后数据接口参数：imei " + imei + "");

        // Taken when the request is built, so each Recharge press sends a fresh timestamp.
        aliPayParams.put("timestamp", getCurrentTime());
        return aliPayParams;
    }

    /**
     * Formats the current time in the device's default time zone as year-month-day and 24-hour
     * hour:minute:second. A new SimpleDateFormat per call avoids sharing that non-thread-safe
     * class.
     */
    private static String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formatDate = sdf.format(new Date(System.currentTimeMillis()));
        System.out.println("" + formatDate);
        return formatDate;
    }

    //充值
    @OnClick(R.id.Recharge)
    void Recharge() {
        // Dispatches on the stored channel. The first matching comparison sends the WeChat order
        // and the second the Alipay order; if neither matches, nothing is requested.
        if (payMethod.equals("")) {
            requestWechatOrder(imei, body, subject, totalAmount, extraInfo);
        } else if (payMethod.equals("")) {
            requestAlipayOrder(imei, body, subject, totalAmount, extraInfo);
        }
    }

    //返回
    @OnClick(R.id.title_left)
    void left() {
        // Closes the screen without sending any order request.
        finish();
    }

    // 支付宝支付
    @OnClick(R.id.alipay_relative)
    void alipay_relative() {
        // Checks this box and unchecks the other so the two stay mutually exclusive, then records
        // the choice for Recharge.
        checkbox_alipay.setChecked(true);
        checkbox_wechat.setChecked(false);
        payMethod = "";
    }

    //    微信支付
    @OnClick(R.id.wechat_relative)
    void wechat_relative() {
        // Mirror of alipay_relative for the WeChat row.
        checkbox_wechat.setChecked(true);
        checkbox_alipay.setChecked(false);
        payMethod = "";
    }

    @OnClick(R.id.checkbox_alipay)
    void checkbox_alipay() {
        // Re-checks the box even if the tap just cleared it, so a selected channel cannot be
        // toggled off.
        checkbox_alipay.setChecked(true);
        checkbox_wechat.setChecked(false);
        payMethod = "";
    }

    @OnClick(R.id.checkbox_wechat)
    void checkbox_wechat() {
        // Same re-check as checkbox_alipay, for the WeChat box.
        checkbox_wechat.setChecked(true);
        checkbox_alipay.setChecked(false);
        payMethod = "";
    }
    /**
     * Created as a field initializer while the activity is built on the main thread. The
     * no-argument Handler therefore binds to the main Looper, so handleMessage runs where toasts
     * can be shown.
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast toast;
            String tips = "";
            switch (msg.what) {
                // 授权结果
                case 2:
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        toast = Toast.makeText(PaymentOrderActivity.this, "" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT);
                    } else {
                        toast = Toast.makeText(PaymentOrderActivity.this, "" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT);
                    }
                    toast.show();
                    break;

                // 支付结果
                case 1:
                    // msg.obj is the map returned by payV2. The toast text is chosen by whether
                    // resultStatus equals "9000".
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String payStatus = payResult.getResultStatus();
                    if (TextUtils.equals(payStatus, "9000")) {
                        tips = "";
                    } else {
                        tips = "";
                    }
                    toast = Toast.makeText(PaymentOrderActivity.this, tips, Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                // Any other what value is ignored.
                default:
                    break;
            }
        }
    };

}
