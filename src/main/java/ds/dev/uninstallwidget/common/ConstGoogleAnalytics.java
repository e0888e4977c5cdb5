/*
 * Holds string and number constants for analytics events: three event categories, then a button
 * name for each action, and for settings, uninstall and save also a label and a numeric code. Only
 * constants are declared, with no methods or state.
 */
package ds.dev.uninstallwidget.common;

public class ConstGoogleAnalytics {
	public static final String cst_GA_CAT_AUTOMATIC = "Automatic";
	public static final String cst_GA_CAT_BUTTON = "Button";
	public static final String cst_GA_CAT_ICON = "Icon";
	
	public static final String cst_GA_BTN_SETTINGS = "Settings";
	public static final String cst_GA_LBL_SETTINGS = "Setting";
	public static final long cst_GA_CODE_SETTINGS = 100; 
	
	public static final String cst_GA_BTN_UNINSTALL = "Uninstall";
	public static final String cst_GA_LBL_UNINSTALL = "Uninstalling";
	public static final long cst_GA_CODE_UNINSTALL = 200; 
	
	public static final String cst_GA_BTN_SAVE = "Save";
	public static final String cst_GA_LBL_SAVE = "Saving";
	public static final long cst_GA_CODE_SAVE = 500; 
	
	/**
	 * Share, sort, app info and the two no-widget actions have a button name only.
	 */
	public static final String cst_GA_BTN_SHARE = "share";
	
	public static final String cst_GA_BTN_SORT = "sort";
	
	public static final String cst_GA_BTN_APP_INFO = "AppInfo";
	
	public static final String cst_GA_BTN_SHOW_NO_WIDGET = "show_no_widget";
	
	public static final String cst_GA_BTN_SHOW_NO_WIDGET_DISMISS = "show_no_widget_dismiss";
}
