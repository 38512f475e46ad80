/*
 * Converts raw counter readings into numbers: digits read as binary, a byte as a bit string, and
 * counts scaled by fixed factors into speed, mileage and distance.
 */
package com.ixlarex.xddiandong.utils;

import android.util.Log;

public class CountConverter {

    /*
    将按十进制书写的二进制数字换算为对应的数值，比如11111111
    换算为255，返回int型的值
     */
    public static int decimalDigitsToBinary(int value) {
        int tmp = value; //获取数值
        int sum = 0;
        int mod = 0;
        int i = 0;
        // Each decimal digit is weighted by a power of two, e.g. 1011 gives 1+2+0+8 = 11; digits
        // above 1 are still weighted, so 12 gives 2+2 = 4.
        while (tmp != 0) {
            mod = tmp % 10;
            sum += mod * (Math.pow(2, i));
            tmp = tmp / 10;
            i++;
        }
        return sum;
    }

    public static String byteToBitString(byte b) {

        // Emits only bits 6 down to 0, seven characters, e.g. 0x05 gives 0000101.
        return ""
                + (byte) ((b >> 6) & 0x1) + (byte) ((b >> 5) & 0x1)
                + (byte) ((b >> 4) & 0x1) + (byte) ((b >> 3) & 0x1)
                + (byte) ((b >> 2) & 0x1) + (byte) ((b >> 1) & 0x1)
                + (byte) ((b >> 0) & 0x1);
    }

    //按二进制数字换算计数值
    public static int toBinaryValue(int count) {
        return decimalDigitsToBinary(count);
    }

    //速度
    public static double getSpeedFromCount(int count) {
        Log.i("得到的速度值:", String.valueOf(count));
        return ((double) (count * 7200) * 0.0005333 * 3.14 / 156) * 1.1;
    }

    public static double getMileageFromCount(long count) {
        Log.i("得到的里程值:", String.valueOf(count));
        return ((double) (count * 9000) * 0.0005333 * 3.14 * 0.4 / 26 / 3600);
    }

    public static double getDistanceFromCount(long count) {
        Log.i("得到的里程值:", String.valueOf(count));
        // Divides by ten in floating point, e.g. 123 gives 12.3.
        return (double) count/10;
    }


}
