/*
 * Sets up in-app billing each time the activity starts and buys one fixed product when onByeClick
 * runs, logging the result of setup and of the purchase. Setup is asynchronous, so its result
 * arrives later through the listener passed to startSetup. onByeClick uses the helper that onStart
 * creates, so it needs onStart to have run first.
 */
package com.calvolin.dobbylite_viewer;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.trivaldrivesample.util.IabHelper;
import com.trivaldrivesample.util.IabResult;
import com.trivaldrivesample.util.Purchase;

public class BillingInventory extends Activity {
	private static final String TAG = "com.trivaldrivesample";
	static final String ITEM_SKU = "android.test.purchased";
	/**
	 * A new helper replaces this one on every onStart.
	 */
	IabHelper mHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	


@Override
protected void onStart() {
    super.onStart();
    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    
    // Create the helper, passing it our context and the public key to verify signatures with
    mHelper = new IabHelper(this, base64EncodedPublicKey);
    
    // Start setup. This is asynchronous and the specified listener
    // will be called once setup completes.
    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
        public void onIabSetupFinished(IabResult result) {
            if (!result.isSuccess()) {
                Log.d(TAG,"In-app Billing setup failed:");
            }
            else 
            {
            	Log.d(TAG,"In-app Billing setup is OK:");
            }
        }
    });
}

public void onByeClick(View VO)
{
	// 10001 is the request code passed to launchPurchaseFlow. The outcome goes to
	// mPurchaseFinishedListener, with an empty extra-data string.
	mHelper.launchPurchaseFlow(this, ITEM_SKU, 10001, 
            mPurchaseFinishedListener, "");
}

IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
    {
    	// A success is logged only when the bought SKU equals ITEM_SKU. A success with any other
    	// SKU logs nothing.
    	if(result.isFailure())
    	{
    		Log.d(TAG,"In-app Billing purchase failed:");		
    	}
    	else if (purchase.getSku().equals(ITEM_SKU)) 
        {
        	Log.d(TAG,"In-app Billing purchase OK:");	
        }

    }
};

}
