/*
 * Serializable wrapper carrying a list of PDF_Document objects; the list starts null and is stored
 * as passed to setList.
 */
package com.calvolin.globalstruct;

import java.io.Serializable;
import java.util.ArrayList;

public class PDF_Documen_Serialization implements Serializable {
 
	public ArrayList<PDF_Document> list;

	public ArrayList<PDF_Document> getList() {
		return list;
	}

	public void setList(ArrayList<PDF_Document> list) {
		this.list = list;}
}
