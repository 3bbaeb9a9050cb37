/*
 * Callback for reporting progress advanced by a float amount.
 */
package com.calvolin.dobbylite_viewer;

public interface SimmulationObserver {
	public void publishProgressBy(float m_fProgressBy);
}
