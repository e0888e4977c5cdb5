package ds.dev.uninstallwidget.classes;

/**
 * One installed app as the select screen lists it: application name, package name and the shared
 * library files it uses.
 */
public class CApplicationInfo {

	private String mAppName;
	private String mPackageName;
	private String[] mLibraries;

	public String getAppName() {
		return mAppName;
	}

	public void setAppName(String aAppName) {
		mAppName = aAppName;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String aPackageName) {
		mPackageName = aPackageName;
	}

	public String[] getLibraries() {
		return mLibraries;
	}

	public void setLibraries(String[] aLibraries) {
		mLibraries = aLibraries;
	}
}
