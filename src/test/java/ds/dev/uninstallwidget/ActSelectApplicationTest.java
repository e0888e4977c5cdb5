/*
 * Tests the app-selection screen that the manifest's launcher starts. It covers the spinner of
 * installed apps, the current-selection labels, the library list, the sort radio buttons, Save
 * with a placed widget, the no-widget dialog and its counter, and the options menu. AppHost sets
 * up apps, preferences and widgets before launch because the screen reads them while it starts.
 * After a click, AppHost.idle runs posted work so it finishes before the asserts. The last test
 * checks AdapterApplicationInfo.getPosition on its own.
 */
package ds.dev.uninstallwidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ds.dev.uninstallwidget.adapters.AdapterApplicationInfo;
import ds.dev.uninstallwidget.classes.CApplicationInfo;
import ds.dev.uninstallwidget.utils.UtilPreferences;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ActSelectApplicationTest {

    /**
     * Reads package names in spinner order; the cast works because this screen's spinner adapter
     * returns CApplicationInfo items.
     */
    private static String[] packages(Activity activity) {
        Spinner spinner = (Spinner) activity.findViewById(R.id.spnSelectApplication);
        String[] packages = new String[spinner.getCount()];
        for (int i = 0; i < packages.length; i++) {
            packages[i] = ((CApplicationInfo) spinner.getItemAtPosition(i)).getPackageName();
        }
        return packages;
    }

    @Test
    public void opensOnTheSavedChoiceWithAllAppsSortedByName() throws Exception {
        AppHost.installApp("com.example.notes", "Notes");
        AppHost.installApp("org.example.maps", "Maps");
        // Saved before launch, so the screen opens on this choice instead of its default.
        new UtilPreferences(AppHost.context()).saveApplicationToUninstall("Notes", "com.example.notes");

        Activity activity = AppHost.launch().get();

        // Default order is by application name: Maps, then Notes, then this app's own package,
        // which the package manager also lists.
        assertArrayEquals(new String[]{"org.example.maps", "com.example.notes", "ds.dev.uninstallwidget"}, packages(activity));
        assertEquals("Notes", AppHost.text(activity, R.id.txtCurrentSelectionValueAppName));
        assertEquals("com.example.notes", AppHost.text(activity, R.id.txtCurrentSelectionValuePkgName));
        // Notes is at index 1 of that order, so the saved pick is restored as a spinner position.
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spnSelectApplication)).getSelectedItemPosition());
    }

    @Test
    public void pickingAnAppShowsItAndItsLibraries() throws Exception {
        AppHost.installApp("com.example.maps", "Maps", "/system/framework/maps.jar", "/system/framework/gps.jar");
        Activity activity = AppHost.launch().get();

        ((Spinner) activity.findViewById(R.id.spnSelectApplication)).setSelection(0);
        // Idling the main looper lets the spinner report the new selection before the labels and
        // the library list are read.
        AppHost.idle();

        assertEquals("Maps", AppHost.text(activity, R.id.txtCurrentSelectionValueAppName));
        assertEquals("com.example.maps", AppHost.text(activity, R.id.txtCurrentSelectionValuePkgName));
        ListView libraries = (ListView) activity.findViewById(R.id.lvwLibraries);
        assertEquals(2, libraries.getCount());
        // The two library paths given at install become two rows in the order given, so index 1 is
        // the second path.
        assertEquals("/system/framework/gps.jar", libraries.getItemAtPosition(1));
    }

    @Test
    public void sortsByPackageOrApplicationNameIgnoringCaseKeepingThePick() throws Exception {
        // Names differ in case so that only a case-insensitive sort gives the expected order:
        // plain String order puts uppercase before lowercase, so "Banana" would come before
        // "apple" and "Net.c" before "ds.dev.uninstallwidget".
        AppHost.installApp("org.b", "apple");
        AppHost.installApp("Net.c", "Banana");
        Activity activity = AppHost.launch().get();
        Spinner spinner = (Spinner) activity.findViewById(R.id.spnSelectApplication);

        activity.findViewById(R.id.radConfSortPackageName).performClick();
        AppHost.idle();
        assertArrayEquals(new String[]{"ds.dev.uninstallwidget", "Net.c", "org.b"}, packages(activity));
        // After sorting by package the pick is still org.b, though its position changed from first
        // to last.
        assertEquals("org.b", ((CApplicationInfo) spinner.getSelectedItem()).getPackageName());
        spinner.setSelection(0);
        AppHost.idle();
        // Save stores the package at index 0 of the list as it is now sorted, which is this app.
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("ds.dev.uninstallwidget", new UtilPreferences(activity).getPackageName());

        // No idle is needed here: the name order is already on screen when performClick returns.
        activity.findViewById(R.id.radConfSortApplicationName).performClick();
        assertArrayEquals(new String[]{"org.b", "Net.c", "ds.dev.uninstallwidget"}, packages(activity));
    }

    @Test
    public void saveStoresThePickUpdatesThePlacedWidgetAndCloses() throws Exception {
        AppHost.installApp("com.example.maps", "Maps");
        // The widget is placed before launch so that Save has a widget to update.
        int widgetId = AppHost.placeWidget();
        Activity activity = AppHost.launch().get();

        // With nothing saved, Maps is the default pick. Save stores it, sends its name to the
        // placed widget (ShadowHomeScreen passes the update to each placed widget), and finishes
        // the activity.
        activity.findViewById(R.id.btnSave).performClick();
        AppHost.idle();

        assertEquals("com.example.maps", new UtilPreferences(activity).getPackageName());
        View widget = shadowOf(AppWidgetManager.getInstance(activity)).getViewFor(widgetId);
        assertEquals("Maps", AppHost.text(widget, R.id.txtWidgApplicationName));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noWidgetDialogShowsUntilFiveDismissals() throws Exception {
        // With the counter at 4 the dialog still shows. Dismissing it raises the count to 5, and
        // after that a new launch shows no dialog.
        new UtilPreferences(AppHost.context()).setNoWidgetShownCount(4);
        Activity activity = AppHost.launch().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View content = dialog.getWindow().getDecorView();
        assertEquals(activity.getString(R.string.tit_no_widget_installed), AppHost.text(content, android.support.v7.appcompat.R.id.alertTitle));
        assertEquals(activity.getString(R.string.msg_no_widget_installed), AppHost.text(content, android.R.id.message));
        dialog.dismiss();
        AppHost.idle();
        assertEquals(5, new UtilPreferences(activity).getNoWidgetShownCount());

        // Clears Robolectric's record of dialogs, so getLatestDialog reports only what the next
        // launch shows.
        ShadowDialog.reset();
        AppHost.launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noWidgetDialogStaysAwayFromAScreenLeftWhileLoadingAndWhenAWidgetIsPlaced() throws Exception {
        // The first screen is left with back before loading ends; the second is recreated while
        // loading. Between them, exactly one dialog is shown.
        AppHost.launchLoading().get().onBackPressed();
        AppHost.launchLoading().recreate();
        AppHost.idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ShadowDialog.reset();

        // Once a widget is placed, a launch shows no dialog.
        AppHost.placeWidget();
        AppHost.launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void menuShowsVersionSharesRemovesAdsAndOpensPrivacyPolicy() throws Exception {
        Activity activity = AppHost.launch().get();
        Menu menu = AppHost.menu(activity);
        assertEquals("Ver : 1.0", menu.findItem(R.id.menu_version_info).getTitle().toString());

        // Share opens a chooser around a plain-text intent whose text ends in a store details link
        // for this package; the regex leaves the host open.
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches("Uninstall Widget .*https://\\S+details\\?id=ds.dev.uninstallwidget"));

        // Remove ads queries the billing service that AppHost binds. Its empty catalogue replies
        // with code 0 and an empty details list, and the screen shows that reply in a toast.
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_remove_ads));
        String reply = ShadowToast.getTextOfLatestToast();
        assertTrue(reply, reply.contains("RESPONSE_CODE=0") && reply.contains("DETAILS_LIST=[]"));

        activity.onOptionsItemSelected(menu.findItem(R.id.mnuMainPrivacyPolicy));
        assertEquals(ActPrivacyPolicy.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void comingBackListsEachAppOnce() throws Exception {
        AppHost.installApp("com.example.notes", "Notes");
        ActivityController<? extends Activity> controller = AppHost.launch();
        // Goes through a full stop and restart. Two entries, this app and Notes, prove that
        // reloading on return does not add apps a second time.
        controller.pause().stop().restart().start().resume();
        AppHost.idle();
        assertEquals(2, packages(controller.get()).length);
    }

    @Test
    public void adapterPositionIsFoundByPackageNameElseZero() {
        CApplicationInfo notes = new CApplicationInfo();
        notes.setPackageName("com.example.notes");
        CApplicationInfo maps = new CApplicationInfo();
        maps.setPackageName("org.example.maps");
        ArrayList<CApplicationInfo> list = new ArrayList<CApplicationInfo>();
        list.add(notes);
        // The adapter is built before maps is added, yet it finds maps at 1, so the lookup sees
        // later changes to the same list.
        AdapterApplicationInfo adapter = new AdapterApplicationInfo(AppHost.context(), list);
        list.add(maps);
        CApplicationInfo lookup = new CApplicationInfo();
        lookup.setPackageName("org.example.maps");
        assertEquals(1, adapter.getPosition(lookup));
        lookup.setPackageName("org.example.missing");
        // An unknown package and null both give 0, not -1.
        assertEquals(0, adapter.getPosition(lookup));
        assertEquals(0, adapter.getPosition(null));
    }
}
