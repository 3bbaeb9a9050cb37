/*
 * Declares the calls a component makes to the design screen's host: the selected colour and design
 * collections, the loaded document, buttons, the collection spinner and adapter, the drag-and-drop
 * flags, and refresh requests.
 */
package com.calvolin.dobbylite_viewer;

import android.widget.Button;
import android.widget.Spinner;

import com.calvolin.dobbydocdata.DobbyLiteDoc;

public interface DesignActivityCommunicator
{		
	int getSelectedClrCollection();
	int getSelectedDsnCollection();
	DobbyLiteDoc getDobbyLiteDoc();
	Button getDesignButton();
	Button getSimulationButton();
	/**
	 * Returns the type nested in DesignActivity, not the top-level CollectionAdapter.
	 */
	DesignActivity.CollectionAdapter getDsnCollectionAdapter();
	Spinner getCollectionSpiner();
	Boolean getDsnDragDrop();
	void setDsnDragDrop(Boolean dsnDragDrop);
	void setWeaveDragDrop(Boolean weaveDragDrop);
	Boolean getWeaveDragDrop();
	int getClrDragDrop();
	void setClrDragDrop(int clrDragDrop);
	String getCollectionName();
	void updateYarnPalette();
	void updateWarpWeftPat(String strWarpPatName, String strWeftPatName);
	void updateColorWayList(int nColorWayBmpWidth);
	
	
	
}
