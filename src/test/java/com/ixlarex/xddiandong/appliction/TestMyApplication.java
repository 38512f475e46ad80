package com.ixlarex.xddiandong.appliction;

import android.content.ContentProviderClient;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The application as Robolectric runs it (it picks the Test-prefixed class), on a device as a phone is: shared
 * storage mounted, and the manifest's content providers (Picasso's among them) created before Application.onCreate,
 * where Robolectric would create them only when first asked.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        ShadowEnvironment.addExternalDir("emulated");
        try {
            // a new process, as on a device: FileProvider works its roots out again (this test's directories)
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            for (ProviderInfo p : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ContentProviderClient client = getContentResolver().acquireContentProviderClient(p.authority);
                client.close();
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
