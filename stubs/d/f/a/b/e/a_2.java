// Stand-in for the WeChat OpenSDK's pay request (shortened name): app id, partner id, prepay id, nonce, time stamp,
// package value, sign and extra data.
package d.f.a.b.e;

public class a_2 {
    public String c;
    public String d_4;
    public String e;
    public String f;
    public String g;
    public String h;
    public String i;
    public String j;
}
