/*
 * Screen that switches push messages on or off. onCreate binds the views and sets the toggle from
 * the "message_prompt" string preference. The change listener is attached only after that, so
 * restoring the saved state does not call JPush. After that, each user change resumes or stops
 * JPush and saves the new state back to the same preference.
 */
package com.ixlarex.xddiandong.acrivity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.utils.BleHelper;

/**
 * 消息提示设置
 */
public class MessagePromptActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @Bind(R.id.title)
    TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_prompt);
        ButterKnife.bind(this);
        mTitle.setText("");

        //获取设置的消息提示
        if (BleHelper.getStringPref(appContext, "message_prompt").equals("true")) {
            Message_prompt.setChecked(true);
        } else {
            Message_prompt.setChecked(false);
        }
        // Registering after setChecked means the calls above do not reach onCheckedChanged.
        Message_prompt.setOnCheckedChangeListener(this);
    }


    @OnClick(R.id.title_left)
    void left() {
        finish();
    }

    @Bind(R.id.Message_prompt)
    ToggleButton Message_prompt;
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if(compoundButton.getId() == R.id.Message_prompt){
            if(b){
                JPushInterface.resumePush(appContext);

            }else{
                JPushInterface.stopPush(appContext);
            }
            // b+"" stores "true" or "false", the same form that onCreate compares against on the
            // next launch.
            BleHelper.putStringPref(appContext,"message_prompt",b+"");
        }
    }

}
