/*
 * Stores the chosen app's name and package name, and a count of no-widget showings, in a private
 * shared-preferences file named "app". Each method opens that file from the stored context. The
 * save writes name and package together, and the getters fall back to an empty string or 0 when
 * nothing is stored. The count can be read, raised by one or set outright.
 */
package ds.dev.uninstallwidget.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UtilPreferences {
	
	private final String cst_KEY_APP = "app";
	private final String cst_KEY_APPLICATION_NAME = "application_name";
	private final String cst_KEY_PACKAGE_NAME = "package_name";
	private final String cst_KEY_USAGE_COUNT = "usage_count";
	private final String cst_KEY_SETTINGS_COUNT = "settings_count";
	private final String cst_KEY_SHOW_RATE_ME = "show_rate_me";
	private final String cst_KEY_SHOW_RATE_ME_LAST_REQUEST_TIME = "show_rate_me_request_time";
	private final String cst_KEY_RATE_DONE = "rate_done";
	private final String cst_KEY_NUMBER_OF_OPENINGS = "number_of_openings";
	private final String cst_KEY_NO_WIDGET_SHOW_COUNT = "no_widget_show_count";
	
	private Context mContext;
	
	public UtilPreferences(Context contex){
		mContext = contex;
	}
	
	public void saveApplicationToUninstall(String aApplicationName, String aPackageName){
		SharedPreferences preferences = mContext.getSharedPreferences(cst_KEY_APP, Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putString(cst_KEY_APPLICATION_NAME, aApplicationName);
		preferencesEditor.putString(cst_KEY_PACKAGE_NAME, aPackageName);
		// Both values go in one commit, which writes synchronously, so name and package are stored
		// together.
		preferencesEditor.commit();
	}
	
	public String getApplicationName(){
		SharedPreferences preferences = mContext.getSharedPreferences(cst_KEY_APP, Context.MODE_PRIVATE);
		return preferences.getString(cst_KEY_APPLICATION_NAME, "");
	}
	
	public String getPackageName(){
		SharedPreferences preferences = mContext.getSharedPreferences(cst_KEY_APP, Context.MODE_PRIVATE);
		return preferences.getString(cst_KEY_PACKAGE_NAME, "");
	}
	
	public int getNoWidgetShownCount(){
		SharedPreferences preferences = mContext.getSharedPreferences(cst_KEY_APP, Context.MODE_PRIVATE);
		return preferences.getInt(cst_KEY_NO_WIDGET_SHOW_COUNT, 0);
	}
	
	/**
	 * Reads the current value, adds one and writes it back: a stored 2 becomes 3, and an unset
	 * count becomes 1.
	 */
	public void updateNoWidgetShownCount(){
		int count = getNoWidgetShownCount();
		count++;
		SharedPreferences preferences = mContext.getSharedPreferences(cst_KEY_APP, Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putInt(cst_KEY_NO_WIDGET_SHOW_COUNT, count);
		preferencesEditor.commit();
	}
	
	/**
	 * Overwrites the count with the given value; passing 0 starts the count over.
	 */
	public void setNoWidgetShownCount(int count){
		SharedPreferences preferences = mContext.getSharedPreferences(cst_KEY_APP, Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putInt(cst_KEY_NO_WIDGET_SHOW_COUNT, count);
		preferencesEditor.commit();
	}
}
