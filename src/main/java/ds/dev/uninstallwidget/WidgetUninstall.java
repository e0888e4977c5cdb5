/*
 * Home-screen widget that shows the package stored in the "app" shared preferences and offers
 * three buttons: uninstall it, open its system settings page, or open ActSelectApplication.
 * onUpdate builds the layout, wires the buttons to pending intents and fills the labels. The
 * uninstall and info buttons broadcast back to this class, and onReceive reads the package name
 * again and launches the matching system screen.
 */
package ds.dev.uninstallwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetUninstall extends AppWidgetProvider {

    /**
     * These actions route button taps back into onReceive. Because they differ, the two broadcast
     * PendingIntents stay distinct even though both use request code 0.
     */
    public static String ACTION_WIDGET_APP_INFO = "ActionWidgetAppInfo";
    public static String ACTION_WIDGET_CONFIGURE = "ConfigureWidget";
    public static String ACTION_WIDGET_UNINSTALL = "ActionWidgetUninstall";

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.lo_widget_uninstall);

        // The configure button starts ActSelectApplication directly rather than going through a
        // broadcast.
        Intent intentBtnConfiguration = new Intent(context,ActSelectApplication.class);
        intentBtnConfiguration.setAction(ACTION_WIDGET_CONFIGURE);

        Intent intentBtnUninstall = new Intent(context, WidgetUninstall.class);
        intentBtnUninstall.setAction(ACTION_WIDGET_UNINSTALL);

        Intent intentBtnAppInfo = new Intent(context, WidgetUninstall.class);
        intentBtnAppInfo.setAction(ACTION_WIDGET_APP_INFO);

        // Flags 0 means a PendingIntent that already matches an equal intent and request code is
        // reused as it is.
        PendingIntent pendingUninstall = PendingIntent.getBroadcast(context, 0, intentBtnUninstall, 0);
        PendingIntent pendingAppInfo = PendingIntent.getBroadcast(context, 0, intentBtnAppInfo, 0);
        PendingIntent pendingIntentConfiguration = PendingIntent.getActivity(context, 0, intentBtnConfiguration, 0);
        remoteViews.setOnClickPendingIntent(R.id.btnUninstall,pendingUninstall);
        remoteViews.setOnClickPendingIntent(R.id.btnConfiguration, pendingIntentConfiguration);
        remoteViews.setOnClickPendingIntent(R.id.btnAppInfo, pendingAppInfo);


        // Unset keys default to an empty string, which leaves the widget labels blank.
        SharedPreferences sharedPref = context.getSharedPreferences("app", Context.MODE_PRIVATE);

        String PackageName = sharedPref.getString("package_name", "");
        String ApplicationName = sharedPref.getString("application_name", "");
        remoteViews.setTextViewText(R.id.txtWidgApplicationName, ApplicationName);
        remoteViews.setTextViewText(R.id.txtWidgPackageName, PackageName);

        ComponentName componentName = new ComponentName(context,WidgetUninstall.class);

        // Updating by ComponentName refreshes every placed instance of this provider, not only the
        // ids passed in.
        appWidgetManager.updateAppWidget(componentName,remoteViews);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Handle widget deletion explicitly by calling onDeleted here.
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
            // With the extra missing, the fallback is INVALID_APPWIDGET_ID, and then onDeleted is
            // not called.
            final int widgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                onDeleted(context, new int[]{widgetId});
            }
        } else {
            SharedPreferences sharedPref = context.getSharedPreferences("app", Context.MODE_PRIVATE);
            // Read again on each tap, so a selection saved after the last onUpdate is still the
            // one acted on.
            String PackageName = sharedPref.getString("package_name", "");

            if (intent.getAction().equals(ACTION_WIDGET_UNINSTALL)) {
                // An empty name means nothing has been saved, and the user gets a message instead
                // of an uninstall prompt.
                if (PackageName != null && !PackageName.isEmpty()) {
                    Toast.makeText(context, PackageName, Toast.LENGTH_SHORT).show();
                    Answers.getInstance().logCustom(new CustomEvent("widget")
                            .putCustomAttribute("operation", "uninstall")
                            .putCustomAttribute("package_name", PackageName));

                    Intent intentUninstall = new Intent(Intent.ACTION_DELETE);
                    // A broadcast receiver's context is not an activity, so starting an activity
                    // from it needs FLAG_ACTIVITY_NEW_TASK.
                    intentUninstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // ACTION_DELETE with a "package:" URI opens the system's uninstall
                    // confirmation for that package.
                    intentUninstall.setData(Uri.parse("package:" + PackageName));
                    context.startActivity(intentUninstall);
                } else {
                    Answers.getInstance().logCustom(new CustomEvent("widget")
                            .putCustomAttribute("operation", "uninstall")
                            .putCustomAttribute("package_name", "empty"));
                    Toast.makeText(context,context.getString(R.string.msg_nothing_to_uninstall),Toast.LENGTH_LONG).show();
                }
            } else if (intent.getAction().equals(ACTION_WIDGET_APP_INFO)) {
                if (PackageName != null && !PackageName.isEmpty()) {
                    // Unlike the uninstall path, app info first checks that the package still
                    // exists and only toasts if it has been removed.
                    if (!isPackageInstalled(PackageName,context)) {
                        Answers.getInstance().logCustom(new CustomEvent("widget")
                                .putCustomAttribute("operation", "app_info")
                                .putCustomAttribute("package_name", "not_installed"));
                        Toast.makeText(context, "App (package) : " + PackageName + " is not installed", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, PackageName, Toast.LENGTH_SHORT).show();
                        Answers.getInstance().logCustom(new CustomEvent("widget")
                                .putCustomAttribute("operation", "app_info")
                                .putCustomAttribute("package_name", PackageName));
                        // ACTION_APPLICATION_DETAILS_SETTINGS opens the system settings page for
                        // the package named in the URI.
                        Intent intentAppInfo = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intentAppInfo.addCategory(Intent.CATEGORY_DEFAULT);
                        intentAppInfo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentAppInfo.setData(Uri.parse("package:" + PackageName));
                        context.startActivity(intentAppInfo);
                    }
                } else {
                    Toast.makeText(context,"Nothing to show",Toast.LENGTH_LONG).show();
                }
            }

            super.onReceive(context, intent);
        }
    }

    /**
     * Treats a package as installed when getPackageInfo returns without NameNotFoundException; the
     * returned info itself is not used.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
