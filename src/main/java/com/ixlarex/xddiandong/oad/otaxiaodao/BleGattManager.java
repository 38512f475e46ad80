/*
 * Renames OtaBleManager. getInstance casts the shared instance, which OtaBleManager always creates
 * as this subclass, so the cast holds.
 */
package com.ixlarex.xddiandong.oad.otaxiaodao;

import android.content.Context;

/**
 * xiaodaolswActivity 使用的名字，与 OtaBleManager 是同一个实例
 */
public class BleGattManager extends OtaBleManager {
    BleGattManager(Context context) {
        super(context);
    }

    public static BleGattManager getInstance(Context context) {
        return (BleGattManager) OtaBleManager.getInstance(context);
    }
}
