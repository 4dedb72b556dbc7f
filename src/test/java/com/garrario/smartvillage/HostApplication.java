package com.garrario.smartvillage;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

/**
 * The application as Robolectric, the host, runs it (robolectric.properties names it): it creates the
 * content providers that the manifest declares, as Android does when an app starts (Picasso.get() needs its
 * provider).
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
