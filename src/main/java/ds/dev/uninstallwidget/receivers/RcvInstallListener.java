/*
 * Receives broadcasts, but its onReceive is empty, so every broadcast delivered to it is ignored.
 */
package ds.dev.uninstallwidget.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RcvInstallListener extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
