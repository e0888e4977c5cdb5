/*
 * Application class built on MultiDexApplication so code spread over several dex files loads, with
 * no startup work of its own.
 */
package ds.dev.uninstallwidget;

import android.support.multidex.MultiDexApplication;

public class AppUninstallWidget extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @SuppressWarnings("unused")
    public enum TrackerName {
        APP_TRACKER,
    }

}
