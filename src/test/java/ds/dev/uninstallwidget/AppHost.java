package ds.dev.uninstallwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Robolectric's host part, done as a device does it: apps installed beside this one, the Play
 * Store's billing service bound for the app's BIND intent, the launcher and the home screen.
 */
final class AppHost {

    private AppHost() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void installApp(String packageName, String label, String... libraries) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageInfo.applicationInfo.sharedLibraryFiles = libraries.length == 0 ? null : libraries;
        shadowOf(context().getPackageManager()).installPackage(packageInfo);
    }

    private static void bindBillingService() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), new InAppBillingService());
    }

    /**
     * Starts the activity that the manifest names as launcher, on a device whose Play Store binds,
     * and lets its background work end.
     */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        ActivityController<? extends Activity> controller = launchLoading().visible();
        idle();
        return controller;
    }

    /** The same, up to resume, while the loaded list has yet to reach the screen. */
    static ActivityController<? extends Activity> launchLoading() throws ClassNotFoundException {
        bindBillingService();
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .create().start().postCreate(null).resume();
    }

    /** Places one widget of the provider that the manifest registers, with its initial layout. */
    static int placeWidget() throws Exception {
        PackageManager packageManager = context().getPackageManager();
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context().getPackageName());
        ActivityInfo receiver = packageManager.queryBroadcastReceivers(update, PackageManager.GET_META_DATA).get(0).activityInfo;
        XmlResourceParser parser = context().getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        while (parser.next() != XmlResourceParser.START_TAG) {
        }
        int layout = parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        return shadowOf(AppWidgetManager.getInstance(context())).createWidget(
                Class.forName(receiver.name).asSubclass(android.appwidget.AppWidgetProvider.class), layout);
    }

    /** The options menu as the activity fills it. */
    static Menu menu(Activity activity) {
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
