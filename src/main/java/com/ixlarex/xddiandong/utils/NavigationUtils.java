/*
 * Starts routing in an installed map app. openNavigation checks the installed package list for
 * com.autonavi.minimap first and, only if it is absent, for com.baidu.BaiduMap; the first gets an
 * androidamap route URI with the raw coordinates, the second gets both points converted by
 * convertCoordinates and an HTTP direction URI. When neither package is installed nothing happens.
 */
package com.ixlarex.xddiandong.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.util.List;

/**
 * Desc: 导航相关帮助类
 */
public class NavigationUtils {

    private static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        // getInstalledPackages(0) requests no extra package details; only packageName is read.
        List<PackageInfo> pInfos = context
                .getPackageManager().getInstalledPackages(0);
        if (pInfos == null || pInfos.isEmpty())
            return false;
        // Linear scan over every installed package; an empty list or an empty name counts as not
        // installed.
        for (int i = 0; i < pInfos.size(); i++) {
            String pName = pInfos.get(i).packageName;
            if (packageName.equals(pName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将经纬度转换为百度地图使用的坐标（BD-09），返回 {lat, lng}
     */
    private static double[] convertCoordinates(double lat, double lng) {
        double z = Math.sqrt(lng * lng + lat * lat) + Math.sin(lat * 52.35987755982988) * 0.00002;
        double theta = Math.atan2(lat, lng) + Math.cos(lng * 52.35987755982988) * 0.000003;
        double bdLng = Math.cos(theta) * z + 0.0065;
        // The array holds latitude first, which openNavigation relies on when it reads index 0 as
        // lat.
        return new double[]{z * Math.sin(theta) + 0.006, bdLng};
    }

    public static String buildAmapRouteUri(String sourceApplication, String slat, String slon, String sname , String dlat, String dlon, String dname){
        // The positional %n$s indexes fix the order of the arguments. The two names are
        // URL-encoded; the other values are inserted as given.
        return String.format("androidamap://route?sourceApplication=%1$s&slat=%2$s&slon=%3$s&sname=%4$s&dlat=%5$s&dlon=%6$s&dname=%7$s&dev=0&m=0&t=2",
                sourceApplication, slat, slon, Uri.encode(sname), dlat, dlon, Uri.encode(dname));
    }

    public static String buildBaiduRouteUri(String b_lat, String b_lng, String title, String e_lat, String e_lng, String e_title, String cityName, String packageName){
        // Unlike buildAmapRouteUri, no value here is URL-encoded, so titles and the city name go
        // into the URI as given.
        return String.format("http://api.map.baidu.com/direction?origin=latlng:%1$s,%2$s|name:%3$s&destination=latlng:%4$s,%5$s|name:%6$s&mode=driving&region=%7$s&output=html&src=%8$s",
                b_lat, b_lng, title, e_lat, e_lng, e_title, cityName, packageName);
    }

    public static boolean isBaiduMapInstalled(Context context) {
        return isPackageInstalled(context, "com.baidu.BaiduMap");
    }

    public static boolean isAmapInstalled(Context context) {
        return isPackageInstalled(context, "com.autonavi.minimap");
    }

    public static void openNavigation(Context mContext, double lat, double lng, String tittle, double e_lat, double e_lng, String e_title, String cityName) {
        if (NavigationUtils.isAmapInstalled(mContext)) {
            try {
                // The start and end titles are passed through and encoded; the source application
                // is a fixed label.
                String uri = NavigationUtils.buildAmapRouteUri("示例应用", String.valueOf(lat), String.valueOf(lng), tittle, String.valueOf(e_lat), String.valueOf(e_lng), e_title);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage("com.autonavi.minimap");
                intent.setData(Uri.parse(uri));
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (NavigationUtils.isBaiduMapInstalled(mContext)) {
            double[] doubles = NavigationUtils.convertCoordinates(lat, lng);
            double bg_lat = doubles[0];
            double bg_lng = doubles[1];
            doubles = convertCoordinates(e_lat, e_lng);
            // Both points are converted before building the URI, and the caller's titles are
            // replaced by the fixed labels 起点 and 终点.
            openBaiduNavigation(mContext, bg_lat, bg_lng, "起点", doubles[0], doubles[1], "终点", cityName);
        }
    }

    /**
     * 调用百度
     * @param context
     * @param b_lat  当前位置lat
     * @param b_lng  当前位置lng
     * @param m_title 当前位置地址
     * @param e_lat  终点lat
     * @param e_lng  终点lng
     * @param e_title 终点地址
     * @param cityName 地区名
     */
    private static void openBaiduNavigation(Context context, double b_lat, double b_lng, String m_title, double e_lat, double e_lng, String e_title, String cityName) {
        Uri uri = Uri.parse(buildBaiduRouteUri(String.valueOf(b_lat), String.valueOf(b_lng), m_title, String.valueOf(e_lat), String.valueOf(e_lng), e_title, cityName, "保镖"));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Unlike the first branch of openNavigation, an exception from startActivity here reaches
        // the caller.
        context.startActivity(intent);
    }

}
