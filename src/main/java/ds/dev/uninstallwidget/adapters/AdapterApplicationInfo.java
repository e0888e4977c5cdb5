/*
 * Binds a list of CApplicationInfo entries to list rows, showing each entry's app name and package
 * name in two text views. The adapter reads the caller's list directly, so changes to that list
 * show on the next redraw. getView reuses row views by keeping their text views as tags, and
 * getPosition finds an entry by package name.
 */
package ds.dev.uninstallwidget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ds.dev.uninstallwidget.R;
import ds.dev.uninstallwidget.classes.CApplicationInfo;

import java.util.ArrayList;

public class AdapterApplicationInfo extends BaseAdapter {

	private Context mContext;
	private ArrayList<CApplicationInfo> mArrAppInfos;
	
	public AdapterApplicationInfo(Context context, ArrayList<CApplicationInfo> arrAppInfos){
		mContext = context;
		mArrAppInfos = arrAppInfos;
	}
	@Override
	public int getCount() {
		
		return mArrAppInfos.size();
	}

	@Override
	public Object getItem(int position) {
		
		return mArrAppInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView txtAppName;
		TextView txtPkgName;
		// A reused row already carries its two text views as tags, stored below when it was first
		// inflated, so no view lookup is repeated.
		if(convertView != null){
			txtAppName = (TextView)convertView.getTag(R.id.txtLstItmApplicationName);
			txtPkgName = (TextView)convertView.getTag(R.id.txtLstItmPackageName);
		}else{
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.lo_list_item_app, null);
			txtAppName = convertView.findViewById(R.id.txtLstItmApplicationName);
			txtPkgName = convertView.findViewById(R.id.txtLstItmPackageName);
			convertView.setTag(R.id.txtLstItmApplicationName, txtAppName);
			convertView.setTag(R.id.txtLstItmPackageName, txtPkgName);
		}
		
		CApplicationInfo appInfo = mArrAppInfos.get(position);
		txtAppName.setText(appInfo.getAppName());
		txtPkgName.setText(appInfo.getPackageName());
		
		return convertView;
	}
	
	public int getPosition( CApplicationInfo aAppInfo ){
		int noOfelements = 0;
		if(aAppInfo != null){
			noOfelements = mArrAppInfos.size();
			
			for(int i=0;i<noOfelements;i++){
				// Entries match on package name alone; the app name is not compared.
				if( mArrAppInfos.get(i).getPackageName().compareTo( aAppInfo.getPackageName() )==0 )
					return i;
			}
			// No match gives 0, the same value as a match at index 0 or a null argument.
			noOfelements = 0;
		}
		return noOfelements;
	}
	
}
