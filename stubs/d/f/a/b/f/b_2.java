// Stand-in for the WeChat OpenSDK's API factory (shortened name): always hands out an API object.
package d.f.a.b.f;

import android.content.Context;

public class b_2 {
    public static a_2 a(Context context, String appId) {
        return new a_2(appId);
    }
}
