// Stand-in for the WeChat OpenSDK's API object (shortened name): b registers the app id, a accepts a pay request
// and pays nothing.
package d.f.a.b.f;

public class a_2 {
    private String appId;

    a_2(String appId) {
        this.appId = appId;
    }

    public boolean b(String appId) {
        this.appId = appId;
        return true;
    }

    public boolean a(d.f.a.b.e.a_2 req) {
        return req != null;
    }
}
