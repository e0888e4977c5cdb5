/*
 * Connects to the in-app billing service and, once bound, asks it for in-app product details on a
 * background task. onServiceConnected wraps the binder, builds a query bundle with an item ID list
 * and starts the task. The task's result then replaces that query bundle, so getSKUs returns the
 * query before the reply arrives and the reply afterwards. getService returns null before
 * connection and after a disconnect.
 */
package ds.dev.uninstallwidget.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class ServiceConnectionInAppGooglePlay implements ServiceConnection {

	private IInAppBillingService mService;
	private Context mContext;
	private ArrayList<String> mArrayListSKUs;
	private Bundle mQuerySkus;
	
	public ServiceConnectionInAppGooglePlay(Context aContext) {
		mContext = aContext;
	}
	
	public IInAppBillingService getService(){
		return mService;
	}
	
	public Bundle getSKUs() {
		return mQuerySkus;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IInAppBillingService.Stub.asInterface(service);
		retriveSKUs();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}

	private void retriveSKUs() {
		mArrayListSKUs = new ArrayList<String>();
		mQuerySkus = new Bundle();
		// The list added here is empty, so the request names no item IDs.
		mQuerySkus.putStringArrayList("ITEM_ID_LIST", mArrayListSKUs);
		new AsyncGetSKUDetail().execute();
	}
	
	private class AsyncGetSKUDetail extends AsyncTask<Void, Void, Bundle> {
		@Override
		protected Bundle doInBackground(Void... params) {
			Bundle bundle = null;
			
			try {
				// Uses billing API version 3 and the "inapp" item type for this app's package.
				bundle = mService.getSkuDetails(3, mContext.getPackageName(), "inapp", mQuerySkus);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return bundle;
		}
		
		@Override
		protected void onPostExecute(Bundle result) {
			// the billing call failed, keep the current query
			if( result == null ){
				return;
			}
			int response = result.getInt("RESPONSE_CODE");
			Log.d("AsyncGetSKUDetail", "got sku detail with result : " + String.valueOf(response) );
			if( response == 0 ){
				ArrayList<String> details  = result.getStringArrayList("DETAILS_LIST");
				Log.d("AsyncGetSKUDetail", "got sku details : " + details.toString());
			}
			// Any non-null reply is kept, including one whose response code is not 0.
			mQuerySkus = result;
		}
	}
}
