package com.calvolin.dobbylite_viewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Product list of the search screen: one group per product type name, and under it the names of
 * that type's product groups, looked up by the type name.
 */
public class Expandable_Search_ListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater l_Inflater;
	private List<String> m_listHeader;
	private HashMap<String, List<String>> m_listChild;

	public Expandable_Search_ListAdapter(Context context, List<String> listHeader, HashMap<String, List<String>> listChild) {
		l_Inflater = LayoutInflater.from(context);
		m_listHeader = listHeader;
		m_listChild = listChild;
	}

	@Override
	public int getGroupCount() {
		return m_listHeader.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return m_listChild.get(m_listHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return m_listHeader.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return m_listChild.get(m_listHeader.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = l_Inflater.inflate(R.layout.list_group, parent, false);
		((TextView) convertView.findViewById(R.id.lblListHeader)).setText((String) getGroup(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = l_Inflater.inflate(R.layout.list_item, parent, false);
		((TextView) convertView.findViewById(R.id.lblListItem)).setText((String) getChild(groupPosition, childPosition));
		return convertView;
	}

	// Children must be selectable for SearchActivity's OnChildClickListener to be called.
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
