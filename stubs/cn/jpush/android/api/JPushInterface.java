// Stand-in for the JPush SDK's JPushInterface: only remembers whether push is stopped.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static boolean pushStopped;

    public static void resumePush(Context context) {
        pushStopped = false;
    }

    public static void stopPush(Context context) {
        pushStopped = true;
    }
}
