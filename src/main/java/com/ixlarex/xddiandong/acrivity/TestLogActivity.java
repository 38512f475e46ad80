/*
 * Samples incoming device packets of four message types and appends some of them to an on-screen
 * log. onDeviceData stores each packet in four fields and posts messages 1 to 4 to the handler.
 * Each handler case parses the packet's header and message type. If the type is the one that case
 * watches, a per-case counter decides whether the packet's a_2.a string is appended to logText and
 * shown in text. The packet fields, the counters and logText are shared between onDeviceData and
 * the handler.
 */
package com.ixlarex.xddiandong.acrivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlarex.xddiandong.R;
import com.ble.api.a_2;

import app.core.net.codec.BleDataParser;
import app.core.net.codec.ByteCursor;

public class TestLogActivity extends BaseActivity
{

    @Bind(R.id.text)
    TextView text;
    @Bind(R.id.text1) TextView text1;
    @Bind(R.id.text2) TextView text2;
    /**
     * Grows by a newline and one packet string for each logged packet; nothing here clears it.
     */
    String logText="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testlog);
        ButterKnife.bind(this);

    }
    /**
     * All four hold the same array, the last one passed to onDeviceData.
     */
    byte[] channelData1;
    byte[] channelData2;
    byte[] channelData3;
    byte[] channelData4;
    /**
     * Each counter cycles from 0 to 24 for its message type. A matching packet is logged only when
     * its counter is 0, so one of every 25 matching packets appears.
     */
    int logCount1=0;
    int logCount2=0;
    int logCount3=0;
    int logCount4=0;

    @Override
    public void onDeviceData(byte[] data) {
        channelData1=data;
        channelData2=data;
        channelData3=data;
        channelData4=data;
        handler.obtainMessage(1).sendToTarget();
        handler.obtainMessage(2).sendToTarget();
        handler.obtainMessage(3).sendToTarget();
        handler.obtainMessage(4).sendToTarget();
    }


    /**
     * Built with the no-argument constructor during field initialisation, so it runs handleMessage
     * on the looper of the thread constructing the activity. That is what allows the setText
     * calls.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The offset is read again after readHeader, so any advance readHeader makes
                    // to the cursor moves where readMessageType starts.
                    ByteCursor cursor1 = new ByteCursor(0);
                    BleDataParser.readHeader(channelData1, cursor1.getOffset(), cursor1);
                    long watchType1 = BleDataParser.readMessageType(channelData1, cursor1.getOffset(), cursor1);
                    // Only type 200 counts here. The 1st, 26th and 51st type-200 packets are
                    // appended; the packets between them only advance the counter.
                    if (watchType1 == 200) {
                        if (logCount1 == 0) {
                            logText = logText + "\n" + a_2.a(channelData1);
                            text.setText(logText);
                        }
                        logCount1++;
                        // The wrap at 25 keeps the counter in 0..24, so the next matching packet
                        // is logged again.
                        if (logCount1 == 25) {
                            logCount1 = 0;
                        }
                    }
                    return;

                case 2:
                    ByteCursor cursor2 = new ByteCursor(0);
                    BleDataParser.readHeader(channelData2, cursor2.getOffset(), cursor2);
                    long watchType2 = BleDataParser.readMessageType(channelData2, cursor2.getOffset(), cursor2);
                    // Same sampling as case 1, applied to type 198 with its own counter.
                    if (watchType2 == 198) {
                        if (logCount2 == 0) {
                            logText = logText + "\n" + a_2.a(channelData2);
                            text.setText(logText);
                        }
                        logCount2++;
                        if (logCount2 == 25) {
                            logCount2 = 0;
                        }
                    }
                    return;

                case 3:
                    ByteCursor cursor3 = new ByteCursor(0);
                    BleDataParser.readHeader(channelData3, cursor3.getOffset(), cursor3);
                    long watchType3 = BleDataParser.readMessageType(channelData3, cursor3.getOffset(), cursor3);
                    // Same sampling, applied to type 199.
                    if (watchType3 == 199) {
                        if (logCount3 == 0) {
                            logText = logText + "\n" + a_2.a(channelData3);
                            text.setText(logText);
                        }
                        logCount3++;
                        if (logCount3 == 25) {
                            logCount3 = 0;
                        }
                    }
                    return;

                case 4:
                    ByteCursor cursor4 = new ByteCursor(0);
                    BleDataParser.readHeader(channelData4, cursor4.getOffset(), cursor4);
                    long watchType4 = BleDataParser.readMessageType(channelData4, cursor4.getOffset(), cursor4);
                    // Same sampling, applied to type 197.
                    if (watchType4 == 197) {
                        if (logCount4 == 0) {
                            logText = logText + "\n" + a_2.a(channelData4);
                            text.setText(logText);
                        }
                        logCount4++;
                        if (logCount4 == 25) {
                            logCount4 = 0;
                        }
                    }
                    break;

            }
        }
    };

}
