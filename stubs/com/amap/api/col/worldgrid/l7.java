// Stand-in for an internal AMap SDK class: the result of k7.a, a code and a message.
package com.amap.api.col.worldgrid;

public class l7 {
    public k7.e_2 a_5;
    public String b;
}
