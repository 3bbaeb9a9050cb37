// Stand-in for MuPDF's page adapter (com.artifex.mupdfdemo.MuPDFPageAdapter). Gives one plain white
// view per page, sized to the page's shape and reading "Page n of N"; PDF content is not rendered.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class MuPDFPageAdapter extends BaseAdapter {
	private final Context mContext;
	private final MuPDFCore mCore;

	/**
	 * filePickerSupport is ignored here; MuPDF's adapter hands it on to each MuPDFPageView it
	 * makes.
	 */
	public MuPDFPageAdapter(Context c, FilePicker.FilePickerSupport filePickerSupport, MuPDFCore core) {
		mContext = c;
		mCore = core;
	}

	public int getCount() {
		return mCore.countPages();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PageView pageView = convertView != null ? (PageView) convertView : new PageView(mContext);
		pageView.mAspect = mCore.pageAspect(position);
		pageView.setText("Page " + (position + 1) + " of " + getCount());
		return pageView;
	}

	static class PageView extends TextView implements MuPDFView {
		float mAspect;

		PageView(Context c) {
			super(c);
			setBackgroundColor(Color.WHITE);
			setTextColor(Color.BLACK);
			setGravity(Gravity.CENTER);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = (int) (MeasureSpec.getSize(widthMeasureSpec) * mAspect);
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}

		/**
		 * Does nothing here, as there are no annotations; MuPDF's page view clears its selected
		 * annotation.
		 */
		public void deselectAnnotation() {
		}
	}
}
