/*
 * Callback that receives progress updates as a single integer value.
 */
package com.calvolin.dobbylite_viewer;

public interface ProgressObserver {
	public void publishProgress(int progress);
}
