/*
 * Is a test only so that Robolectric provides the device. It prints what the screen shows and
 * makes no asserts. The output depends on the apps property and on what the screen selects and
 * shows at launch. The widget is placed after launch, so it shows whatever is saved in preferences
 * at that point.
 */
package ds.dev.uninstallwidget;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: installs the apps given as -Dapps=package=Label,..., launches the app from its
 * manifest, places one widget and prints what the screen and the widget show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Sends android.util.Log output to stdout, so the app's log lines appear between the
        // printed lines.
        ShadowLog.stream = System.out;
        // An unset property splits into one empty string, which isEmpty skips. An entry with no =
        // uses its package as its label. split with limit 2 breaks only at the first =, so
        // "com.a=A=B" installs com.a labelled "A=B".
        for (String app : System.getProperty("apps", "").split(",")) {
            if (!app.isEmpty()) {
                String[] parts = app.split("=", 2);
                AppHost.installApp(parts[0], parts.length > 1 ? parts[1] : parts[0]);
            }
        }
        Activity activity = AppHost.launch().get();

        System.out.println("Screen: " + activity.getTitle());
        System.out.println("Current selection: " + AppHost.text(activity, R.id.txtCurrentSelectionValueAppName)
                + " / " + AppHost.text(activity, R.id.txtCurrentSelectionValuePkgName));
        Spinner spinner = (Spinner) activity.findViewById(R.id.spnSelectApplication);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Asks the adapter for each row's view, so the printed names are the ones each list
            // row would show.
            View row = spinner.getAdapter().getView(i, null, spinner);
            // Marks the spinner's current selection with a star.
            System.out.println("  " + (i == spinner.getSelectedItemPosition() ? "* " : "  ")
                    + AppHost.text(row, R.id.txtLstItmApplicationName) + " (" + AppHost.text(row, R.id.txtLstItmPackageName) + ")");
        }
        // The dialog is printed only if one is still showing after launch.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + AppHost.text(dialog.getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle)
                    + ": " + AppHost.text(dialog.getWindow().getDecorView(), android.R.id.message));
        }

        int widgetId = AppHost.placeWidget();
        // Reads the placed widget as its RemoteViews render: names, then the labels of the three
        // buttons.
        View widget = shadowOf(AppWidgetManager.getInstance(activity)).getViewFor(widgetId);
        System.out.println("Widget: " + AppHost.text(widget, R.id.txtWidgApplicationName) + " / "
                + AppHost.text(widget, R.id.txtWidgPackageName) + " [" + AppHost.text(widget, R.id.btnUninstall) + "] ["
                + AppHost.text(widget, R.id.btnAppInfo) + "] [" + AppHost.text(widget, R.id.btnConfiguration) + "]");
    }
}
