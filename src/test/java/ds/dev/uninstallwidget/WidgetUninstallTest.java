/*
 * Tests the home screen widget: the saved choice it shows and what each of its three buttons
 * starts. Each test places a widget through AppHost, which builds it from the provider and initial
 * layout that the manifest registers. It then clicks views in the rendered widget and reads the
 * activity that click started in the application. Choices are saved through UtilPreferences, the
 * same store the select screen writes.
 */
package ds.dev.uninstallwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ds.dev.uninstallwidget.utils.UtilPreferences;

@RunWith(RobolectricTestRunner.class)
public class WidgetUninstallTest {

    /**
     * Each call places a new widget, so a choice saved after placing shows only in a widget placed
     * later.
     */
    private static View placedWidget() throws Exception {
        return shadowOf(AppWidgetManager.getInstance(AppHost.context())).getViewFor(AppHost.placeWidget());
    }

    /**
     * Idling lets the click's work run; the result is null when the click started no activity.
     */
    private static Intent click(View widget, int id) {
        widget.findViewById(id).performClick();
        AppHost.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void showsTheSavedAppOrNothing() throws Exception {
        // With nothing saved, the package label is empty.
        assertEquals("", AppHost.text(placedWidget(), R.id.txtWidgPackageName));

        new UtilPreferences(AppHost.context()).saveApplicationToUninstall("Notes", "com.example.notes");
        View widget = placedWidget();
        assertEquals("Notes", AppHost.text(widget, R.id.txtWidgApplicationName));
        assertEquals("com.example.notes", AppHost.text(widget, R.id.txtWidgPackageName));
    }

    @Test
    public void uninstallStartsTheSystemUninstallOfTheSavedApp() throws Exception {
        View widget = placedWidget();
        // With nothing saved, Uninstall starts nothing and shows a toast instead.
        assertNull(click(widget, R.id.btnUninstall));
        assertEquals(AppHost.context().getString(R.string.msg_nothing_to_uninstall), ShadowToast.getTextOfLatestToast());

        new UtilPreferences(AppHost.context()).saveApplicationToUninstall("Notes", "com.example.notes");
        // The same widget, not placed again, now uninstalls Notes, so the button reads the saved
        // choice at click time.
        Intent uninstall = click(widget, R.id.btnUninstall);
        assertEquals("com.example.notes", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.notes"), uninstall.getData());
        // The flag is masked out of the others. Starting an activity from outside an activity
        // needs a new task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, uninstall.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void appInfoOpensTheSettingsPageOfAnInstalledSavedApp() throws Exception {
        View widget = placedWidget();
        // Three states in order: nothing saved, saved but not installed, and installed. Only the
        // last opens the settings page.
        assertNull(click(widget, R.id.btnAppInfo));
        assertEquals("Nothing to show", ShadowToast.getTextOfLatestToast());

        new UtilPreferences(AppHost.context()).saveApplicationToUninstall("Notes", "com.example.notes");
        assertNull(click(widget, R.id.btnAppInfo));
        assertEquals("App (package) : com.example.notes is not installed", ShadowToast.getTextOfLatestToast());

        AppHost.installApp("com.example.notes", "Notes");
        // Installing the app is enough; the widget is not placed again.
        Intent settings = click(widget, R.id.btnAppInfo);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.example.notes"), settings.getData());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void configureOpensTheSelectScreen() throws Exception {
        Intent configure = click(placedWidget(), R.id.btnConfiguration);
        assertEquals(ActSelectApplication.class.getName(), configure.getComponent().getClassName());
    }

    @Test
    public void removingTheWidgetEndsWithoutError() throws Exception {
        // Sends the deleted broadcast straight to the provider. The test passes if handling it
        // throws nothing.
        int widgetId = AppHost.placeWidget();
        AppHost.context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(AppHost.context(), WidgetUninstall.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        AppHost.idle();
    }
}
