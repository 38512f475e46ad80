/*
 * Settings screen that shows the current cache size and links to account, about and message
 * screens. Clearing the cache runs ClearCacheTask on a new thread; the task reports back through
 * cacheHandler, which updates the text on the UI thread. Switching account and logging out both
 * blank the "memberId", "sessionId" and "address" preferences, then restart the task at
 * VerificationCodeActivity or at MainActivity. Views are bound by ButterKnife in onCreate, and
 * every click method depends on that binding.
 */
package com.ixlarex.xddiandong.acrivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.ixlarex.xddiandong.utils.CacheUtils;

public class SystemSettingsActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.clear_cache_text)
    TextView clear_cache_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_settings);
        // Binding must come before mTitle and clear_cache_text are used below.
        ButterKnife.bind(this);
        mTitle.setText("系统设置");
        // If measuring the cache size throws, the error is only logged and the text keeps its
        // layout default.
        try {
            String cacheSize = CacheUtils.getCacheSize(this);
            clear_cache_text.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there and may update views for the
     * background ClearCacheTask.
     */
    @SuppressLint("HandlerLeak")
    private Handler cacheHandler = new Handler() {
        public void handleMessage(Message msg) {

            // 0 is the only message sent, and only when ClearCacheTask sees a size starting with
            // "0".
            if (msg.what == 0) {
                Toast.makeText(SystemSettingsActivity.this, "清理完成", Toast.LENGTH_SHORT).show();
                // 设置缓存大小
                try {
                    clear_cache_text.setText(CacheUtils.getCacheSize(SystemSettingsActivity.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    };
    //左上角退出
    @OnClick(R.id.title_left)
    void left(){
        finish();
    }
    // 账号信息
    @OnClick(R.id.account_information)
    void account_information() {
        Intent intent = new Intent(appContext, AccountSettingActivity.class);
        startActivity(intent);
    }
    //关于app
    @OnClick(R.id.about_app_relative)
    void about_app_relative() {
        Intent intent = new Intent(appContext, AboutAPPActivity.class);
        startActivity(intent);
    }
    //消息提示
    @OnClick(R.id.message_relative)
    void message_relative() {
        Intent intent = new Intent(appContext, MessagePromptActivity.class);
        startActivity(intent);
    }
    //清除缓存
    @OnClick(R.id.clear_cache_relative)
    void clear_cache_relative() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("是否要清楚缓存");
        builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing runs off the UI thread so disk work does not block the screen; the
                // negative button just closes the dialog.
                new Thread(new ClearCacheTask())
                        .start();
            }
        });
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();

    }
    //切换账号
    @OnClick(R.id.switch_account)
    void switch_account() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("是否要切换账号");
        builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // These three preferences are blanked so the next start sees no stored member,
                // session or address.
                BleHelper.putStringPref(appContext, "memberId", "");
                BleHelper.putStringPref(appContext, "sessionId", "");
                BleHelper.putStringPref(appContext, "address", "");
                Intent intent = new Intent(SystemSettingsActivity.this, VerificationCodeActivity.class);
                // CLEAR_TASK with NEW_TASK removes every activity in the task, this one included,
                // so Back cannot return to settings.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
    //退出登录
    @OnClick(R.id.Log_out)
    void Log_out() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("是否要切换账号");
        builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same steps as switch_account() except the destination, which here is
                // MainActivity instead of VerificationCodeActivity.
                BleHelper.putStringPref(appContext, "memberId", "");
                BleHelper.putStringPref(appContext, "sessionId", "");
                BleHelper.putStringPref(appContext, "address", "");
                Intent intent = new Intent(SystemSettingsActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
    /**
     * Clears the cache, waits 1000 ms, then measures it again. It posts message 0 only if the size
     * string begins with "0"; otherwise, or if any exception is caught, nothing is posted, so
     * there is no toast and the shown size is not refreshed.
     */
    class ClearCacheTask implements Runnable {

        @Override
        public void run() {
            try {
                CacheUtils.clearCache(SystemSettingsActivity.this);
                Thread.sleep(1000);

                String cache = CacheUtils.getCacheSize(SystemSettingsActivity.this);
                if (cache.startsWith("0")) {
                    cacheHandler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
            }
        }
    }
}
