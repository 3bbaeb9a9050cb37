/*
 * On each connectivity broadcast that reports an active network, resumes an unfinished zip
 * download in the search screen, but only while the user is logged in and not in offline mode.
 */
package com.calvolin.broadCast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.calvolin.JSONCommunicator.UserInfo;
import com.calvolin.dobbylite_viewer.SearchActivity;

public class NeworkChanged extends BroadcastReceiver {

	 Context context;
	UserInfo cUserInfo;
	@Override
	public void onReceive(Context context, Intent intent) {
		
		this.context = context;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means there is no connection, so nothing is resumed.
        if (netInfo != null)
        {   
        	cUserInfo = UserInfo.getInstance();
        	
        	if(cUserInfo.isLogin && !cUserInfo.isOffline){
        	
	        	try {
	        		// Any exception from the static SearchActivity lookup or from the resume call
	        		// is caught and printed, so it does not escape onReceive.
	        		SearchActivity mSearchActivity = SearchActivity.getContext();
	        		// Resumes only when both the zip task and the JSON parser exist and the parser
	        		// reports that the download is incomplete.
	        		if(mSearchActivity.zipAsync != null && mSearchActivity.mParseJson != null){
	        			if(!mSearchActivity.mParseJson.isDownloadCompleted()){
	        				mSearchActivity.executeDownloadZip();
	        			}	        				
	        		}
				} catch (Exception e) {
					e.printStackTrace();
				}        		
        	}
        }
	}
	/**
	 * Background task whose doInBackground does no work and returns null.
	 */
	public class DownloadCollAuto extends AsyncTask<Void, Integer, Boolean>  {
		@Override
		protected Boolean doInBackground(Void... params) {
		
		return null;
			
		}
	}
}
