// Stand-in for the Google Play in-app billing helper (com.trivaldrivesample.util.IabHelper, which talks to
// the Play billing service). There is no billing service here: setup and every purchase answer failure, so
// nothing is ever bought.
package com.trivaldrivesample.util;

import android.app.Activity;
import android.content.Context;

public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	/**
	 * Both arguments are ignored here; the sample's helper keeps the context and the key it checks
	 * purchase signatures with.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult());
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// The listener is called at once, before this returns, with a null Purchase; the sample's
		// helper opens the Play purchase screen and answers later through handleActivityResult.
		listener.onIabPurchaseFinished(new IabResult(), null);
	}

	public void dispose() {
	}
}
