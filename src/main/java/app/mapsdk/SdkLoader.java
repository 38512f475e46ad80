package app.mapsdk;

import android.content.Context;

import com.amap.api.col.worldgrid.k7;
import com.amap.api.col.worldgrid.l7;
import com.amap.api.col.worldgrid.w6;
import com.amap.api.col.worldgrid.x2;

/**
 * SDK 加载器类。
 * 单例模式，负责确保高德 SDK 被正确初始化。
 */
public class SdkLoader {
    // 单例实例
    private static volatile SdkLoader instance;

    /**
     * 私有构造方法，防止外部实例化。
     */
    private SdkLoader() {
    }

    /**
     * 初始化 SDK。
     *
     * @param context Android 上下文。
     * @throws Exception 初始化失败时抛出。
     */
    private static void initialize(Context context) throws Exception {
        // 调用底层 SDK 初始化方法，尝试初始化 SDK。
        l7 result = k7.a(context, x2.s());
        // 检查初始化结果是否成功。
        if (result.a_5 != k7.e_2.SuccessCode) {
            // 如果失败，抛出异常，并携带结果中的信息。
            throw new Exception(result.b);
        }

        if (context != null) {
            // 初始化辅助工具类 w6。
            new w6(context.getApplicationContext());
        }
    }

    /**
     * 获取 SdkLoader 的单例实例。
     * 使用双重检查锁定确保线程安全和正确的单例实现。
     *
     * @param context Android 上下文。
     * @return SdkLoader 的单例实例。
     * @throws Exception 初始化失败时抛出。
     */
    public static SdkLoader getInstance(Context context) throws Exception {
        // 第一次检查：避免不必要的同步，提高性能。
        if (instance == null) {
            // 锁定 SdkLoader 类对象，确保只有一个线程进入。
            synchronized (SdkLoader.class) {
                // 第二次检查：在同步块内再次检查，防止多个线程同时通过第一次检查。
                if (instance == null) {
                    // 初始化 SDK。
                    initialize(context);
                    // 创建 SdkLoader 的新实例。
                    instance = new SdkLoader();
                }
            }
        }
        // 返回已存在或新创建的单例实例。
        return instance;
    }
}
