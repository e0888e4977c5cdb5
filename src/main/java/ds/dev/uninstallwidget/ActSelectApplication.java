/*
 * Lets the user pick which installed app the home-screen widget should target, and saves that
 * choice. Each onResume starts a background task that refills mListAppInfo from the package
 * manager, sorts it by the checked radio button and marks the saved package as mAppInfo. The main
 * thread then puts that list in the spinner and may show a hint dialog when no widget instance
 * exists. Choosing a spinner entry updates mAppInfo and the shared-library list, and Save stores
 * it, asks WidgetUninstall to refresh and closes. A Play billing service connection is bound in
 * onCreate and released in onDestroy.
 */
package ds.dev.uninstallwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import ds.dev.uninstallwidget.adapters.AdapterApplicationInfo;
import ds.dev.uninstallwidget.classes.CApplicationInfo;
import ds.dev.uninstallwidget.services.ServiceConnectionInAppGooglePlay;
import ds.dev.uninstallwidget.utils.UtilPreferences;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActSelectApplication extends AppCompatActivity {

    /**
     * The hint dialog is offered only while the stored dismissal count is below this value.
     */
    private static final int MAX_NO_WIDGET_SHOW_COUNT = 5;
    /**
     * Extra attempts after a failed load: 3 means up to 4 scans of installed packages in all.
     */
    private static final int MAX_LIST_LOAD_RETRY_COUNT = 3;
    private static final String TAG = "ActSelectApplication";

    //	<editor-fold desc="Members">
    private RelativeLayout lolinAds;
    private LinearLayout lolinData;
    private LinearLayout lolinProgress;
    private ListView lvwAppLibraries;
    private RadioGroup mRgrpSort;
    private Button btnSave;
    private TextView txtSelectedAppName;
    private TextView txtSelectedPkgName;
    private Spinner mSpnSelectApplication;
    /**
     * The current pick. It is set from the saved package while loading and from spinner selections
     * afterwards, and stays null until one of these happens, which Save checks.
     */
    private CApplicationInfo mAppInfo;
    /**
     * Shared by the loader task, the sort handler and the spinner adapter. It is cleared and
     * refilled in place, so every holder sees the same entries in the same order.
     */
    private ArrayList<CApplicationInfo> mListAppInfo = new ArrayList<CApplicationInfo>(200);
    private Context mContext;
    private RadioButton mRadSortByAppName;
    private RadioButton mRadSortByPackageName;
    private ServiceConnectionInAppGooglePlay mServiceConnInAppGooglePlay;
    private UtilPreferences mPreferences;
    /**
     * Time the hint dialog opened; reportDialogNoWidgetDissmiss subtracts it from the dismissal
     * time.
     */
    private long mDialogNoWidgetShowTimeStart;

    //	</editor-fold>

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        mContext = this;

        initTracker();
        // Must be created before initCurrentAppInfo and before any list load, since both read the
        // saved package from it.
        mPreferences = new UtilPreferences(mContext);


        setContentView(R.layout.act_select_application);
        // Views are looked up first, because initCurrentAppInfo writes into the selection labels
        // and the sort and save listeners are attached here.
        initControllers();
        initCurrentAppInfo();
        initBilling();
        initAds();
        contentLoaded();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so apps installed or removed while the screen was away appear;
        // the progress panel hides the data panel until the task finishes.
        new backgroundLoadListView().execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Makes getIntent return the most recent intent when one is delivered to an instance that
        // is already running.
        setIntent(intent);
    }

    private void initBilling() {
        // Google Play
        initBillingGooglePlay();
    }

    private void initBillingGooglePlay() {
        mServiceConnInAppGooglePlay = new ServiceConnectionInAppGooglePlay(mContext);

        // Naming the Play Store package makes the intent explicit, which bindService requires for
        // services on newer Android versions.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConnInAppGooglePlay, BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds whether or not the service is connected now, as the binding stands either way.
        if (mServiceConnInAppGooglePlay != null) {
            unbindService(mServiceConnInAppGooglePlay);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_application, menu);

        // The version item shows "Ver : " plus this app's versionName, and is hidden if looking up
        // its own package fails.
        MenuItem mnuVersionInfo = menu.findItem(R.id.menu_version_info);
        if (mnuVersionInfo != null) {
            PackageManager pkgMngr = getPackageManager();
            try {
                PackageInfo pkgInfo = pkgMngr.getPackageInfo(this.getPackageName(), 0);
                String strVersionInfo = "Ver : " + pkgInfo.versionName;
                mnuVersionInfo.setTitle(strVersionInfo);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                mnuVersionInfo.setVisible(false);
            }
        }
        return true;
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        switch (itemId) {
            case R.id.menu_share: {
                Answers.getInstance().logCustom(new CustomEvent("SelectApplication")
                        .putCustomAttribute("operation", "share")
                        .putCustomAttribute("user", Answers.getInstance().getFabric().getAppInstallIdentifier()));
                initiateSharing();
                return true;
            }

            case R.id.menu_remove_ads: {
                // Remove ads only shows, as a toast, the SKU list held by the billing connection.
                Toast.makeText(mContext, mServiceConnInAppGooglePlay.getSKUs().toString(), Toast.LENGTH_LONG).show();
                return true;
            }

            // Unlike the other cases, this opens the screen and then falls through to the super
            // call instead of returning true.
            case R.id.mnuMainPrivacyPolicy: {
                startActivity(new Intent(this, ActPrivacyPolicy.class));
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }


    //	<editor-fold desc="Methods">
    private void initControllers() {
        lolinAds = findViewById(R.id.lolinAds);
        lolinData = findViewById(R.id.lolinData);
        lolinProgress = findViewById(R.id.lolinProgress);
        txtSelectedAppName = findViewById(R.id.txtCurrentSelectionValueAppName);
        txtSelectedPkgName = findViewById(R.id.txtCurrentSelectionValuePkgName);
        lvwAppLibraries = findViewById(R.id.lvwLibraries);
        mRgrpSort = findViewById(R.id.rgrpConfSort);
        mRgrpSort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, int checkedId) {
                // Any checked id other than the app-name button is reported as package_name
                // ordering.
                String strOrderBy = (checkedId == R.id.radConfSortApplicationName) ? "application_name" : "package_name";
                Answers.getInstance().logCustom(new CustomEvent("SelectApplication")
                        .putCustomAttribute("operation", "sort")
                        .putCustomAttribute("order_by",strOrderBy));
                // The radio group has already changed its checked button when this fires, so
                // sortListOfApps reads the new choice.
                sortListOfApps();
                // The adapter holds mListAppInfo itself: show the new order and keep the picked app
                AdapterApplicationInfo aaiAdapter = (AdapterApplicationInfo) mSpnSelectApplication.getAdapter();
                if (aaiAdapter != null) {
                    aaiAdapter.notifyDataSetChanged();
                    mSpnSelectApplication.setSelection(aaiAdapter.getPosition(mAppInfo));
                }
            }
        });
        mRadSortByAppName = findViewById(R.id.radConfSortApplicationName);
        mRadSortByPackageName = findViewById(R.id.radConfSortPackageName);
        btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(btnSaveClick);
        mSpnSelectApplication = findViewById(R.id.spnSelectApplication);
        mSpnSelectApplication.setOnItemSelectedListener(spnSelectorSelected);
    }

    /**
     * Runs on every way the hint dialog closes. It reports first and updates the stored count
     * after, so the report carries the count as it was when the dialog was shown.
     */
    private DialogInterface.OnDismissListener OnDismissDialogNoWidget = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            reportDialogNoWidgetDissmiss();
            mPreferences.updateNoWidgetShownCount();
        }
    };

    private DialogInterface.OnClickListener callAddWidget = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            doAddWidget();
        }
    };

    private DialogInterface.OnClickListener OnClickDialogNoWidgetOk = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };


    /**
     * Finds the placed instances of WidgetUninstall; an empty array means the user has none on the
     * home screen.
     */
    private void checkForWidget() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, WidgetUninstall.class));

        // The dialog appears only on a screen that is neither left nor being recreated, when no
        // widget instance exists and it has been dismissed fewer than MAX_NO_WIDGET_SHOW_COUNT (5)
        // times.
        if (!isFinishing() && !isChangingConfigurations() && appWidgetIds.length == 0
                && mPreferences.getNoWidgetShownCount() < MAX_NO_WIDGET_SHOW_COUNT) {
            Answers.getInstance().logCustom(new CustomEvent("SelectApplication")
                    .putCustomAttribute("operation", "show_dialog_no_widget")
                    .putCustomAttribute("count", mPreferences.getNoWidgetShownCount()));
            showDialogNoWidget();
        }
    }


    private void showDialogNoWidget() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        alertDialogBuilder.setTitle(getString(R.string.tit_no_widget_installed));
        alertDialogBuilder.setMessage(getString(R.string.msg_no_widget_installed));
        // OK has no handler of its own: closing through it, Back or an outside tap all reach the
        // dismiss listener.
        alertDialogBuilder.setNeutralButton(android.R.string.ok, null);
        // Recorded just before show so the dismissal report can measure how long the dialog stayed
        // up.
        mDialogNoWidgetShowTimeStart = System.currentTimeMillis();
        alertDialogBuilder.setOnDismissListener(OnDismissDialogNoWidget);
        alertDialogBuilder.show();
    }


    private void reportDialogNoWidgetDissmiss() {
        // Elapsed time is turned into whole seconds by dropping the remainder: 4700 ms gives 4.
        long lngShowTime = System.currentTimeMillis() - mDialogNoWidgetShowTimeStart;
        lngShowTime = Math.round(lngShowTime / 1000);
        Answers.getInstance().logCustom(new CustomEvent("SelectApplication")
                .putCustomAttribute("operation", "show_dialog_no_widget_dismiss")
                .putCustomAttribute("show_time", lngShowTime)
                .putCustomAttribute("count", mPreferences.getNoWidgetShownCount()));
    }

    private void doAddWidget() {
        Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

        startActivityForResult(pickIntent, 1234);
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread,
     * so the package scan stays off the main thread while the views are touched only before and
     * after it.
     */
    public class backgroundLoadListView extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            lolinProgress.setVisibility(LinearLayout.VISIBLE);
            lolinData.setVisibility(LinearLayout.INVISIBLE);
        }

        protected Void doInBackground(Void... unused) {
            initApplicationsList(MAX_LIST_LOAD_RETRY_COUNT);
            return (null);
        }

        protected void onPostExecute(Void unused) {
            // The adapter wraps mListAppInfo, which the worker has just filled and sorted. The
            // saved app's position in it becomes the spinner selection.
            AdapterApplicationInfo aaiAdapter = new AdapterApplicationInfo(mContext, mListAppInfo);
            int intSelectedAppPosition = aaiAdapter.getPosition(mAppInfo);
            Log.v("UninstallWidget", "Position in array adapter : " + String.valueOf(intSelectedAppPosition));

            mSpnSelectApplication.setAdapter(aaiAdapter);
            // The spinner reports this selection through spnSelectorSelected, which fills the
            // labels and the library list for that entry.
            mSpnSelectApplication.setSelection(intSelectedAppPosition);

            lolinProgress.setVisibility(LinearLayout.GONE);
            lolinData.setVisibility(LinearLayout.VISIBLE);

            // Checked only after the data panel is visible, so any hint dialog opens over a filled
            // screen.
            ActSelectApplication.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkForWidget();
                }
            });
        }
    }


    /**
     * Shows the saved selection straight away from preferences, before the background list load
     * finishes.
     */
    private void initCurrentAppInfo() {
        String AppName = mPreferences.getApplicationName();
        String PkgName = mPreferences.getPackageName();

        txtSelectedAppName.setText(AppName);
        txtSelectedPkgName.setText(PkgName);

        Answers.getInstance().logCustom(new CustomEvent("SelectApplication")
                .putCustomAttribute("operation", "open")
                .putCustomAttribute("package_name", PkgName )
                .putCustomAttribute("application_name", AppName));
    }

    private AdapterView.OnItemSelectedListener spnSelectorSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            // Position i indexes mListAppInfo directly. This matches what the spinner shows only
            // while its adapter wraps that same list in the same order, which the sort handler
            // keeps by notifying the adapter.
            mAppInfo = mListAppInfo.get(i);

            txtSelectedAppName.setText(mAppInfo.getAppName());
            txtSelectedPkgName.setText(mAppInfo.getPackageName());

            Answers.getInstance().logCustom(new CustomEvent("SelectApplication")
                    .putCustomAttribute("operation", "select")
                    .putCustomAttribute("package_name", mAppInfo.getPackageName())
                    .putCustomAttribute("application_name", mAppInfo.getAppName()));

            // sharedLibraryFiles is null for packages without shared libraries; the library list
            // is then emptied.
            if (mAppInfo.getLibraries() != null) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                        android.R.layout.simple_list_item_1, mAppInfo.getLibraries());
                lvwAppLibraries.setAdapter(adapter);
            } else {
                lvwAppLibraries.setAdapter(null);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };


    /**
     * Scans installed packages into mListAppInfo and picks out the one matching the saved package
     * name. It calls itself on failure with one retry fewer each time.
     */
    private void initApplicationsList(int aRetriesLeft) {

        String pkgName = mPreferences.getPackageName();
        Log.v("UninstallWidget", "Current package name : " + pkgName);
        // Cleared first so that a retry or a later reload starts from an empty list and adds no
        // duplicates.
        mListAppInfo.clear();
        PackageManager pkgMngr = getApplicationContext().getPackageManager();
        try {
            List<PackageInfo> intalledAppsList = pkgMngr.getInstalledPackages(PackageManager.GET_SIGNATURES |
                    PackageManager.GET_SHARED_LIBRARY_FILES);

            for (PackageInfo packageInfo : intalledAppsList) {

                // loadLabel gives the user-visible app name, which is what name sorting and the
                // spinner use.
                String szAppName = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                String szPkgName = packageInfo.packageName;
                String[] strLibraries = packageInfo.applicationInfo.sharedLibraryFiles;

                CApplicationInfo cAppInfo = new CApplicationInfo();
                cAppInfo.setAppName(szAppName);
                cAppInfo.setPackageName(szPkgName);
                cAppInfo.setLibraries(strLibraries);

                // If no installed package matches the saved one, mAppInfo keeps whatever it held
                // before, null on a first load.
                if (szPkgName.compareTo(pkgName) == 0) {
                    mAppInfo = cAppInfo;
                }

                mListAppInfo.add(cAppInfo);
            }

            // Sorted on the worker thread, so onPostExecute receives the list already in the
            // chosen order.
            sortListOfApps();

        } catch (Exception ex) {
            // Retry loading the list on failure, a few times at most
            Log.e(TAG, ex.getMessage());
            // Starting from 3, the calls go 3, 2, 1, 0, making four attempts; after the last
            // failure the list keeps only what that attempt added before throwing.
            if (aRetriesLeft > 0) {
                initApplicationsList(aRetriesLeft - 1);
            }
        }
    }


    /**
     * Orders by package name ignoring case, so "Com.b" sorts after "com.a".
     */
    public class AppInfoCompareByPackageName implements Comparator<CApplicationInfo> {

        @Override
        public int compare(CApplicationInfo appInfo1, CApplicationInfo appInfo2) {
            return appInfo1.getPackageName().compareToIgnoreCase(appInfo2.getPackageName());
        }

    }

    /**
     * Orders by label ignoring case, so "apple" comes before "Zoo" even though 'Z' has the lower
     * character code.
     */
    public class AppInfoCompareByApplicationName implements Comparator<CApplicationInfo> {

        @Override
        public int compare(CApplicationInfo appInfo1, CApplicationInfo appInfo2) {
            return appInfo1.getAppName().compareToIgnoreCase(appInfo2.getAppName());
        }

    }


    /**
     * Sorts mListAppInfo in place by the checked radio button; package name is the fallback
     * whenever the app-name button is not checked.
     */
    private void sortListOfApps() {
        if (mRadSortByAppName.isChecked()) {
            Collections.sort(mListAppInfo, new AppInfoCompareByApplicationName());
        } else {
            Collections.sort(mListAppInfo, new AppInfoCompareByPackageName());
        }
    }

    private void initAds() {
    }


    /**
     * Saves the current pick, triggers a widget refresh and closes the screen; with no pick it
     * does nothing.
     */
    private Button.OnClickListener btnSaveClick = new Button.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Nothing is picked while the list is empty
            if (mAppInfo == null) {
                return;
            }

            Answers.getInstance().logCustom(new CustomEvent("SelectApplication")
                    .putCustomAttribute("operation", "save")
                    .putCustomAttribute("package_name", mAppInfo.getPackageName())
                    .putCustomAttribute("application_name", mAppInfo.getAppName()));

            mPreferences.saveApplicationToUninstall(mAppInfo.getAppName(), mAppInfo.getPackageName());

            // Ask the widget to refresh with the new selection
            Intent widgetUpdateIntent = new Intent(mContext, WidgetUninstall.class);
            widgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // AppWidgetProvider calls onUpdate only when this extra holds a non-empty array.
            // WidgetUninstall.onUpdate then refreshes all instances through its ComponentName, so
            // these ids do not choose which widgets change.
            widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{R.xml.button_widget_provider});
            sendBroadcast(widgetUpdateIntent);

            finish();
        }
    };

    private void initTracker() {
    }

    private void contentLoaded() {
    }


    /**
     * The shared text is msg_share filled with the app's display name and this app's package name,
     * offered through a chooser titled strMnuShare.
     */
    private void initiateSharing() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_share, getString(R.string.app_name), getPackageName()));
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.strMnuShare)));
    }

    //	</editor-fold>

}
