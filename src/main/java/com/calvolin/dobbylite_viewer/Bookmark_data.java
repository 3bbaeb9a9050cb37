/*
 * Plain mutable holder for one bookmark entry: a selection flag plus two id-and-name string pairs,
 * strDsn… and strCol…. The getters and setters do no checks, so each string stays null until it is
 * set.
 */
package com.calvolin.dobbylite_viewer;

class Bookmark_data
{
	boolean selected;
	String strDsnId;
	String strDsnName;
	String strColId;
	String strColname;
	
	public String getStrColId() {
		return strColId;
	}
	public void setStrColId(String strColId) {
		this.strColId = strColId;
	}
	public String getStrColname() {
		return strColname;
	}
	public void setStrColname(String strColname) {
		this.strColname = strColname;
	}
	public String getStrDsnId() {
		return strDsnId;
	}
	public void setStrDsnId(String strDsnId) {
		this.strDsnId = strDsnId;
	}
	public String getStrDsnName() {
		return strDsnName;
	}
	public void setStrDsnName(String strDsnName) {
		this.strDsnName = strDsnName;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
