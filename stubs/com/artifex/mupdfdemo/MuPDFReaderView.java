// Stand-in for MuPDF's page reader view (com.artifex.mupdfdemo.MuPDFReaderView): a vertical list of the
// adapter's page views. Moving to a new top page calls onMoveToChild; tapping a page calls onHit.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

public class MuPDFReaderView extends ListView {
	private int mCurrent = -1;

	public MuPDFReaderView(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (visibleItemCount > 0 && firstVisibleItem != mCurrent) {
					mCurrent = firstVisibleItem;
					onMoveToChild(firstVisibleItem);
				}
			}
		});
		setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every tap reports Hit.Nothing here; MuPDF's reader view reports what the page
				// found under the tap.
				onHit(Hit.Nothing);
			}
		});
	}

	protected void onMoveToChild(int i) {
	}

	protected void onHit(Hit item) {
	}

	public View getDisplayedView() {
		return getChildAt(0);
	}

	public int getDisplayedViewIndex() {
		return getFirstVisiblePosition();
	}
}
