/*
 * Lists the trips recorded for one selected day and lets the user change the day through a date
 * picker or previous/next buttons. selectedDate, a yyyy-MM-dd string, is the shared state. Every
 * date change repeats the same source choice: the Bluetooth query when there is no GPS number, the
 * GPS query when userType is "1", and otherwise a toast followed by the Bluetooth query. Both
 * queries post to the server, rebuild historicalList from the reply's trajectoryList and refresh
 * the adapter. startDate, the day the screen opened, anchors the 15-day limit. Tapping a row opens
 * HistoricalActivity for that trip.
 */
package com.ixlarex.xddiandong.acrivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.adapter.TrackListAdapter;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.entity.Historical;
import com.ixlarex.xddiandong.utils.AdManager;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.ixlarex.xddiandong.utils.DateUtils;
import com.ixlarex.xddiandong.utils.SessionSigner;
import com.ixlarex.xddiandong.utils.ToastUtils;

import app.core.net.config.AppConstants;
import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;
import app.core.net.widget.DatePicker;

import app.core.net.http.HttpResponse;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackListActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.listview)
    ListView mListview;
    @Bind(R.id.now_time)
    TextView now_time;


    /**
     * The adapter holds this same list. The queries clear and refill it in place, so every change
     * must be followed by notifyDataSetChanged.
     */
    private List<Historical> historicalList = null;
    TrackListAdapter adapter;
    private DatePicker datePicker;
    /**
     * Pattern used for selectedDate and for all day arithmetic here.
     */
    private SimpleDateFormat dateFormat;
    /**
     * The day being shown and queried; each assignment comes from dateFormat.format, so it is
     * always yyyy-MM-dd.
     */
    private String selectedDate;

    /**
     * The date view inside the list header, rewritten whenever selectedDate changes.
     */
    TextView dateText;
    View headerView;

    DateFormat minuteDateFormat; //时间选择格式
    DateFormat todayFormat; //当前时间格式

    String dayStart;
    String dayEnd;
    /**
     * Holds the neighbouring day computed by the previous/next buttons before it is copied into
     * selectedDate.
     */
    String lastDate;
    /**
     * Today's date string, refreshed on each next-day click from the device clock.
     */
    String todayDate;

    /**
     * Midnight of the day the screen opened. It never changes afterwards, so the picker and
     * previous-day limits count from that day.
     */
    Date startDate; //设置不能大于今天的日期

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_list);
        ButterKnife.bind(this);
        mTitle.setText("车辆轨迹");
        historicalList = new ArrayList<>();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        minuteDateFormat = new SimpleDateFormat("yyyy-mm-dd");
        todayFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The screen starts on today's date.
        selectedDate = dateFormat.format(new Date());
        now_time.setText(selectedDate);

        // Each query callback dismisses this indicator, whether the reply parses, fails to parse
        // or the request fails.
        AdManager.showLoading("正在加载", TrackListActivity.this);
        // An absent or empty GPS number means the Bluetooth list is queried. With a GPS number,
        // only userType "1" gets the GPS list; other users see a toast and get the Bluetooth list
        // instead.
        if (MyApplication.gpsNumber == null || MyApplication.gpsNumber.equals("")) {
            queryBluetoothTrack(selectedDate);
        } else {
            if (MyApplication.userType.equals("1")) {
                String dayStart = selectedDate + " 00:00:00";
                String dayEnd = selectedDate + " 23:59:00";
                // Both arguments are the same day; buildGpsParams sends only the first as date.
                queryGpsTrack(selectedDate,selectedDate);
            } else {
                ToastUtils.show(appContext, "用车人无法查看GPS轨迹");
                queryBluetoothTrack(selectedDate);
            }
        }
        try {
            // Parsing the formatted string drops the time of day, leaving midnight of the start
            // day.
            startDate=dateFormat.parse(selectedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        datePicker = new DatePicker(this, DatePicker.Mode.YEAR_MONTH_DAY);
        datePicker.setOnDateSelectedListener(new DatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                System.out.println("计算两个的时间 "+daysBetweenDates(date,startDate));
                // The count is startDate minus the picked day, so past days are positive. A day 16
                // days back gives 16 and is refused; 15 is accepted.
                if (daysBetweenDates(date,startDate)>15) {
                    ToastUtils.show(TrackListActivity.this,"暂不支持15天以前的轨迹查询");
                } else {
                    // A day after the start day gives a negative count and reaches the else toast.
                    // Division truncates toward zero, so a later time on the start day itself
                    // still counts as 0 and is accepted.
                    if (daysBetweenDates(date,startDate)>=0){
                        selectedDate = dateFormat.format(date);
                        now_time.setText(selectedDate);
                        dateText.setText(selectedDate + " " + DateUtils.getWeek(selectedDate));
                        AdManager.showLoading("正在加载", TrackListActivity.this);
                        if (MyApplication.gpsNumber == null || MyApplication.gpsNumber.equals("")) {
                            queryBluetoothTrack(selectedDate);
                        } else {
                            if (MyApplication.userType.equals("1")) {
                                dayStart = selectedDate + " 00:00:00";
                                dayEnd = selectedDate + " 23:59:00";
                                queryGpsTrack(selectedDate,selectedDate);
                            } else {
                                ToastUtils.show(appContext, "用车人无法查看GPS轨迹");
                                queryBluetoothTrack(selectedDate);
                            }
                        }
                    } else{
                        ToastUtils.show(TrackListActivity.this,"选择时间不能超过当前时间");
                    }
                }
            }
        });
        adapter = new TrackListAdapter(getApplicationContext(), historicalList);
        // The header occupies list position 0, so every data row sits one position after its index
        // in historicalList.
        headerView = LayoutInflater.from(this).inflate(R.layout.item_list_all_trajectory, null);
        bindDateHeader(headerView);
        mListview.addHeaderView(headerView);
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the date header, so it is ignored and position - 1 indexes
                // historicalList.
                if (position > 0) {
                    Intent intent = new Intent(TrackListActivity.this, HistoricalActivity.class);
                    // Bluetooth rows pass their trajectoryId. GPS rows pass the row index plus the
                    // trip's start and end times instead.
                    if (MyApplication.gpsNumber == null || MyApplication.gpsNumber.equals("")) {
                        if (historicalList.size() <= 0) {
                            return;
                        }
                        intent.putExtra("trajectoryId", historicalList.get(position - 1).getTrajectoryId());
                    } else {
                        intent.putExtra("gpsposition", position - 1);
                        intent.putExtra("startTime", historicalList.get(position - 1).getStartTime());
                        intent.putExtra("endTime", historicalList.get(position - 1).getEndTime());
                    }
                    startActivity(intent);
                }
            }
        });

    }

    /**
     *  @param date1  开始时间
     *  @param date2 结束时间
     *  @return 天
     */
    public long daysBetweenDates(Date date1,Date date2){
        // Returns date2 minus date1 in whole days, truncated toward zero. For example, a gap of 36
        // hours gives 1 and a gap of minus 36 hours gives -1.
        long minus = date2.getTime() - date1.getTime();//获取两个时间的毫秒时间差异
        long second = minus/1000;//除以1000是为了转换成秒

        long minute = second / 60;//一分钟有60秒

        long hour = minute / 60;//一小时有60分钟

        long day = hour / 24;//一天有24小时

        return day;
    }
    /** 设置列表头部的日期 */
    private void bindDateHeader(View header) {
        // Keeps the header's date view in dateText so later date changes can rewrite it with the
        // day and its weekday from DateUtils.getWeek.
        dateText = header.findViewById(R.id.date);
        dateText.setText(selectedDate + " " + DateUtils.getWeek(selectedDate));
    }

    @OnClick(R.id.title_left) void left(){
        // The title bar's back button closes the screen.
        finish();
    }


    /** 查询轨迹列表 蓝牙终端*/
    private void queryBluetoothTrack(String startTime) {
        // The authorization header is set on HttpClient just before each request, using a session
        // id built at call time.
        HttpClient.addHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.post(ApiUrls.BLE_TRAJECTORY_LIST, buildBluetoothParams(startTime), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                System.out.println("蓝牙历史轨迹:" + content);
                try {
                    // The list is emptied before parsing, so an error reply or a parse failure
                    // leaves no rows from the previous day.
                    historicalList.clear();
                    JSONObject all = new JSONObject(content);
                    String result = all.getString("result");
                    // "1" means success, and trajectoryList is read. "-1" goes to
                    // BleHelper.handleExpired with the relogin action. Any other value shows the
                    // server's message.
                    if (result.equals("1")) {
                        if (all.getString("result").equals("1")) {
                            JSONArray jsonArray = all.getJSONArray("trajectoryList");
                            // getString throws when a key is missing. The catch then keeps only
                            // the entries added so far and refreshes the adapter.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                String startTime = json.getString("startTime");
                                String endTime = json.getString("endTime");
                                String distance = json.getString("distance");
                                String trajectoryId = json.getString("trajectoryId");
                                String speed = json.getString("speed");

                                Historical entity = new Historical();
                                entity.setStartTime(startTime);
                                entity.setEndTime(endTime);
                                entity.setDistance(distance);
                                entity.setTrajectoryId(trajectoryId);
                                entity.setSpeed(speed);
                                historicalList.add(entity);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // The cleared list shows as empty whatever the result.
                        adapter.notifyDataSetChanged();
                        if (result.equals("-1")) {
                            BleHelper.handleExpired(AppConstants.RELOGIN_ACTION, 1, appContext);
                        } else {
                            Toast.makeText(TrackListActivity.this, all.getString("message"), Toast.LENGTH_SHORT).show();

                        }


                    }
                    AdManager.dismissLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                    AdManager.dismissLoading();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpResponse httpResponse, Exception ex) {
                AdManager.dismissLoading();
                Toast.makeText(TrackListActivity.this, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

        });
    }
    /** 轨迹参数 蓝牙终端 */
    public Map<String, String> buildBluetoothParams(String startTime) {
        // memberId and frameNumber are read from the static MyApplication fields at call time; the
        // day goes under the key date.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("memberId", MyApplication.memberId);
        parameters.put("frameNumber", MyApplication.frameNumber);
        parameters.put("date", startTime);
        return parameters;
    }

    /**
     * Opens the picker; the chosen date comes back through the listener set in onCreate.
     */
    @OnClick(R.id.now_time) void now_time(){
        datePicker.show();
    }


    /** 查询轨迹列表 GPS终端 */
    private void queryGpsTrack(String startTime,String endTime) {
        // Same request pattern as queryBluetoothTrack, sent to the GPS endpoint. The reply's
        // trajectoryList fills historicalList the same way.
        HttpClient.addHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.post(ApiUrls.GPS_TRAJECTORY_LIST, buildGpsParams(startTime,endTime), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                System.out.println("GPS历史轨迹:" + content);
                try {
                    historicalList.clear();
                    JSONObject all = new JSONObject(content);

                    String result = all.getString("result");
                    if (result.equals("1")) {
                        if (all.getString("result").equals("1")) {
                            JSONArray jsonArray = all.getJSONArray("trajectoryList");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                String startTime = json.getString("startTime");
                                String endTime = json.getString("endTime");
                                String distance = json.getString("distance");
                                String trajectoryId = json.getString("trajectoryId");
                                String speed = json.getString("speed");

                                Historical entity = new Historical();
                                entity.setStartTime(startTime);
                                entity.setEndTime(endTime);
                                entity.setDistance(distance);
                                entity.setTrajectoryId(trajectoryId);
                                entity.setSpeed(speed);
                                historicalList.add(entity);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Each non-success branch refreshes the adapter itself so the cleared list
                        // is shown before the relogin or the message.
                        if (result.equals("-1")) {
                            adapter.notifyDataSetChanged();
                            BleHelper.handleExpired(AppConstants.RELOGIN_ACTION, 1, appContext);
                        } else {
                            adapter.notifyDataSetChanged();
                            Toast.makeText(TrackListActivity.this, all.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    AdManager.dismissLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                    AdManager.dismissLoading();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpResponse httpResponse, Exception ex) {
                AdManager.dismissLoading();
                Toast.makeText(TrackListActivity.this, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /** GPS 构建轨迹参数 */
    public Map<String, String> buildGpsParams(String startTime,String endTime) {

        // Sends memberId, frameNumber and the day under date, the same keys buildBluetoothParams
        // uses.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("memberId", MyApplication.memberId);
        parameters.put("frameNumber", MyApplication.frameNumber);
        parameters.put("date",startTime);
        return parameters;
    }
    /**
     * Steps selectedDate back one day; Calendar rolls over month and year boundaries. A successful
     * step reruns the source choice and updates both the date button and the header.
     */
    @OnClick(R.id.Thedaybefore)
    void  Thedaybefore(){
        //前1天日期的算法
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateFormat.parse(selectedDate));
            calendar.add(Calendar.DAY_OF_MONTH, -1);// 设置为前1天

            lastDate = dateFormat.format(calendar.getTime());// 获得前一天的日期
            // Counted against startDate, so once selectedDate is 15 days back, another click gives
            // 16. That click only shows the limit toast and leaves selectedDate unchanged.
            if (daysBetweenDates(dateFormat.parse(lastDate),startDate)>15){
                ToastUtils.show(TrackListActivity.this,"暂不支持15天以前的轨迹查询");
            }else {
                selectedDate = lastDate;
                now_time.setText(selectedDate);

                AdManager.showLoading("正在加载", TrackListActivity.this);
                if (MyApplication.gpsNumber == null || MyApplication.gpsNumber.equals("")) {
                    queryBluetoothTrack(selectedDate);
                } else {
                    if (MyApplication.userType.equals("1")) {
                        String dayStart = selectedDate + " 00:00:00";
                        String dayEnd = selectedDate + " 23:59:00";
                        queryGpsTrack(selectedDate,selectedDate);
                    } else {
                        ToastUtils.show(appContext, "用车人无法查看GPS轨迹");
                        queryBluetoothTrack(selectedDate);
                    }
                }
                dateText.setText(selectedDate + " " + DateUtils.getWeek(selectedDate));
            }
           } catch (Exception e) {
            // If selectedDate fails to parse, the error is only logged and nothing changes.
            e.printStackTrace();
        }
    }

    /**
     * Steps selectedDate forward one day unless it is already today by the device clock.
     */
    @OnClick(R.id.Afteroneday)
    void Afteroneday() {
        // todayFormat produces the same yyyy-MM-dd form as selectedDate, so daysBetween compares
        // whole calendar days.
        todayDate = todayFormat.format(new Date(System.currentTimeMillis()));

        //后一天日期的算法 ,当那天等于今天就不要再 后一天了
        try {
            Date datePre = dateFormat.parse(selectedDate);
            Date dateend = minuteDateFormat.parse(todayDate);

            long time =daysBetween(selectedDate,todayDate);

            System.out.println("时间相差："+"今天:"+todayDate+" 测试："+selectedDate+" 相差： "+ daysBetween(selectedDate,todayDate));
            // daysBetween returns the absolute gap. A day one before today gives 1, and the step
            // lands on today. The next click gives 0 and is refused.
            if (daysBetween(selectedDate,todayDate)<=0){
               ToastUtils.show(TrackListActivity.this,"选择时间不能超过当前时间");
            }else {
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(datePre);
                // Adding to DATE rolls over month and year ends, so the last day of a month
                // advances to the first of the next.
                calendar.add(Calendar.DATE, 1);//把日期往后增加一天.整数往后推,负数往前移动
                Date datePost = calendar.getTime();   //这个时间就是日期往后推一天的结果

                lastDate = dateFormat.format(datePost);// 获得后一天的日期
                selectedDate = lastDate;
                now_time.setText(selectedDate);
                AdManager.showLoading("正在加载", TrackListActivity.this);
                if (MyApplication.gpsNumber == null || MyApplication.gpsNumber.equals("")) {
                    queryBluetoothTrack(selectedDate);
                } else {
                    if (MyApplication.userType.equals("1")) {
                        String dayStart = selectedDate + " 00:00:00";
                        String dayEnd = selectedDate + " 23:59:00";
                        queryGpsTrack(selectedDate,selectedDate);
                    } else {
                        ToastUtils.show(appContext, "用车人无法查看GPS轨迹");
                        queryBluetoothTrack(selectedDate);
                    }
                }
                dateText.setText(selectedDate + " " + DateUtils.getWeek(selectedDate));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     *  @param date1  开始时间
     *  @param date2 结束时间
     *  @return 天
     */
    public static long daysBetween(String date1, String date2) {
        // Returns the absolute number of whole days between two yyyy-MM-dd strings. The timestamps
        // are swapped when needed so the larger is reduced by the smaller. An unparsable input is
        // logged and the result is 0.
        long days = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date first = sdf.parse(date1);
            Date second = sdf.parse(date2);

            long time1 = first.getTime();
            long time2 = second.getTime();
            if (time1 < time2) {
                long temp = time1;
                time1 = time2;
                time2 = temp;
            }
            long diff = time1 - time2;

            // Dividing the millisecond gap by 86,400,000 truncates it to whole days.
            days = diff / (1000 * 60 * 60 * 24);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }
}
