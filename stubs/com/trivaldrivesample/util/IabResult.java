// Stand-in for the in-app billing result (com.trivaldrivesample.util.IabResult). The billing stand-in
// only answers "billing service unavailable", so every result is a failure.
package com.trivaldrivesample.util;

public class IabResult {
	public boolean isSuccess() {
		// Always false here; the sample's result checks its billing response code.
		return false;
	}

	public boolean isFailure() {
		return true;
	}
}
