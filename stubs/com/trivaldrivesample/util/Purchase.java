// Stand-in for an in-app billing purchase (com.trivaldrivesample.util.Purchase). The billing stand-in
// never makes one; callers only read the SKU.
package com.trivaldrivesample.util;

public class Purchase {
	String mSku;

	public String getSku() {
		// Always null here, as nothing sets mSku; the sample's Purchase reads the SKU from the
		// purchase data.
		return mSku;
	}
}
