/*
 * Shows a non-cancelable purchase dialog sized to a fraction of the screen and runs one in-app
 * billing purchase through IabHelper. onStart creates mHelper and starts its asynchronous setup,
 * the buy text view (or onByeClick) launches the purchase flow for ITEM_SKU, and
 * mPurchaseFinishedListener reports the outcome with a toast. onDestroy disposes the helper and
 * nulls it, which is what the listener's null check relies on to ignore results that arrive after
 * the dialog is gone.
 */
package com.calvolin.dobbylite_viewer;

import android.app.DialogFragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.trivaldrivesample.util.IabHelper;
import com.trivaldrivesample.util.IabResult;
import com.trivaldrivesample.util.Inventory;
import com.trivaldrivesample.util.Purchase;

public class PurchaseDialog extends DialogFragment {
	private Button byeButton;

	/**
	 * Pixel sizes for the dialog content, computed in onCreateView from the display's pixel width
	 * and height.
	 */
	int widthDp = 0;
	int heightDp = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// In-App Purchase
	private static final String TAG = "com.trivaldrivesample";

	/**
	 * Only non-null between onStart and onDestroy; both purchase launches use it without a null
	 * check, so they depend on onStart having run.
	 */
	IabHelper mHelper;

	// request code for the purchase flow
	static final int RC_REQUEST = 10001;

	/**
	 * The only product this dialog buys, and the only SKU for which the listener reports success.
	 */
	static final String ITEM_SKU = "android.test.purchased";

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Checks run in order: a failed result toasts and returns, a non-failed result with no
		// purchase toasts "already done", and a purchase for any other SKU gets no message at all.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (mHelper != null) {
				if (result.isFailure()) {
					Toast.makeText(getActivity(), "In-app Billing purchase failed", Toast.LENGTH_LONG).show();
					Log.d(TAG, "In-app Billing purchase failed:");
					// Handle error
					return;
				}

				else if (purchase == null) {
					Toast.makeText(getActivity(), "In-app Billing purchase already done", Toast.LENGTH_LONG).show();
				}

				else if (purchase.getSku().equals(ITEM_SKU)) {
					Toast.makeText(getActivity(), "In-app Billing purchase OK", Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		}
	};

	// End of In-App Purchase

	@Override
	public void onStart() {
		super.onStart();
		// InAppBilling...
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		// Create the helper, passing it our context and the public key to
		// verify signatures with
		mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			// The setup outcome is only logged; no flag is kept, so a later purchase launch does
			// not know whether setup succeeded.
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Log.d(TAG, "In-app Billing setup failed:");
					return;
				}

				else {
					Log.d(TAG, "In-app Billing setup is OK:");
				}
			}
		});

		super.onStart();
	}

	/**
	 * Starts the same purchase flow as the buy text view with an empty developer payload, but does
	 * not disable anything to block a second tap.
	 */
	public void onByeClick(View v) {
		String payload = "";

		mHelper.launchPurchaseFlow(this.getActivity(), ITEM_SKU, RC_REQUEST, mPurchaseFinishedListener, payload);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Fills metric with the default display's size in raw pixels, which the sizing below
		// divides.
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // screen width in pixels
		int height = metric.heightPixels; // screen height in pixels
		int density = (int) metric.density;

		// Landscape divides width by 1.8 and height by 1.3, and portrait swaps the divisors; a
		// 1080x1920 portrait screen gives 1080/1.3 = 830 and 1920/1.8 = 1066 after truncation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			widthDp = (int) ((width / 1.8));
			heightDp = (int) ((height / 1.3));
		} else {
			widthDp = (int) ((width / 1.3));
			heightDp = (int) ((height / 1.8));
		}

		// The title feature has to be requested before any content is set on the dialog's window,
		// so this must stay ahead of setContentView.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
		// Back and outside touches no longer close the dialog, so the back text view is the only
		// way out.
		setCancelable(false);

		// Inflated without a parent so that params1 passed to setContentView alone decides the
		// content size.
		View dislogView = inflater.inflate(R.layout.in_app_purchase_layout, null);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(widthDp, heightDp);
		getDialog().setContentView(dislogView, params1);

		// Looked up on the dialog rather than on an inflated parent, which works only because
		// setContentView has already run.
		TextView button_back = (TextView) getDialog().findViewById(R.id.textView_back_details);
		TextView button_restore = (TextView) getDialog().findViewById(R.id.textView_restore);

		button_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PurchaseDialog.this.dismiss();
			}
		});

		button_restore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// TODO -- Restore Work here
			}
		});

		final TextView button_buy = (TextView) getDialog().findViewById(R.id.textView_buy);
		button_buy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The buy view is disabled before the launch so repeated taps cannot start a
				// second purchase flow; nothing shown here enables it again.
				v.setClickable(false);
				v.setEnabled(false);
				// Both colour changes happen in this one click, green before the launch call and
				// red once it returns; the purchase result itself arrives later through
				// mPurchaseFinishedListener.
				button_buy.setTextColor(Color.GREEN);
				String payload = "";

				mHelper.launchPurchaseFlow(PurchaseDialog.this.getActivity(), ITEM_SKU, RC_REQUEST,
						mPurchaseFinishedListener, payload);
				button_buy.setTextColor(Color.RED);
			}
		});

		// The visible content has already been attached with getDialog().setContentView, so the
		// view returned here does not carry it.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Nulling mHelper after dispose makes the purchase listener ignore any result delivered
		// after destruction.
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}
}
