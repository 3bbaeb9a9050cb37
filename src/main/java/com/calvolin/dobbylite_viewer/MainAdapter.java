/*
 * Supplies the pages of a ViewPager from the views in center.m_centerZoomView. Each page's key
 * object is the view itself: it is added on instantiate, removed on destroy and matched by
 * identity, and the page count equals the array length.
 */
package com.calvolin.dobbylite_viewer;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class MainAdapter extends  PagerAdapter{

	CenterImage center;
	
	MainAdapter(CenterImage center) 
	{
		super();
		this.center = center;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(center.m_centerZoomView[position], ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		return center.m_centerZoomView[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) 
	{
		container.removeView((View) obj);
	}
	
	@Override
	public int getCount() {
		return center.m_centerZoomView.length;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object obj) {
	    return view == obj;
	}
}
