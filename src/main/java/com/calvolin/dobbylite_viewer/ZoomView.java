/*
 * Shows one design bitmap in a custom view with pinch zoom, drag panning and an overlay of a
 * bookmark icon and a zoom percentage. Zoom is tracked as m_fNewScale times a base dpi scale;
 * ScaleListner turns it into m_zoomRect (the whole scaled image) and m_ViewRect (the visible
 * window inside it). setCropRectAndCropScaledRect and the move handler turn that window into a
 * source rectangle in bitmap pixels plus a destination size, which onDraw reads. Above 100% the
 * view draws bitmap_zoom and disables paging on center.page; at exactly 100% paging is enabled
 * again. Taps and long presses on the overlay bookmark the design or open dialogs on center.
 */
package com.calvolin.dobbylite_viewer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvolin.DobbySQLite.DBAdapter;

@SuppressLint("DrawAllocation")
public class ZoomView extends View
{
	/**
	 * User zoom factor, 1.0 meaning 100%; clamped to 0.1–10 by onScale and shown as a truncated
	 * percentage in onDraw.
	 */
	float m_fNewScale = 1.0f;
	/**
	 * Zoom reached at the end of the previous onScale; each scale event multiplies the detector's
	 * step factor onto it.
	 */
	float m_fOldScale = 1.0f;
	/**
	 * Raw screen position of the last touch event, and the per-move delta computed from it.
	 */
	float m_ndwnPosX = 0, m_nTranslateX = 0;
	/**
	 * Effective scale, always the base dpi scale times m_fNewScale, used to convert between view
	 * pixels and bitmap pixels.
	 */
	float m_ndwnPosY = 0, m_nTranslateY = 0, m_fXScale = 1.0f, m_fYScale = 1.0f;
	/**
	 * Base scale: device dpi divided by simulation dpi after setOrgBitmap, otherwise 1.
	 */
	float m_fOrgXScale = 1.0f, m_fOrgYScale = 1.0f;
	/**
	 * ACTION_MOVE pans only while m_bDrag is set; a second finger clears it.
	 */
	boolean m_bDrag = false;
	boolean m_bZoom = false;
	/**
	 * Left x of the bookmark icon, written by onDraw and read by both tap handlers; it stays 0
	 * until the first draw.
	 */
	int  m_nBMarkXpos;
	/**
	 * The bitmap that is drawn; it points at either bitmap_bestfit or bitmap_zoom depending on the
	 * zoom level.
	 */
	Bitmap bitmapSimDsn;
	Bitmap bitmap_bestfit;
	Bitmap bitmap_zoom;
	String m_orgBmp;
	String m_org_zoomBmp;
	
	/**
	 * Zero until setOrgBitmap stores simulation dpi; setInitialRect picks its dpi branch only when
	 * this is nonzero.
	 */
	float m_nSimXDpi = 0;
	float m_nSimYDpi = 0;
	float m_fDeviceXDpi;
	float m_fDeviceYDpi;
	
	/**
	 * Both rectangles are in scaled view pixels: m_zoomRect covers the whole scaled image from the
	 * origin, and m_ViewRect is the window of it on screen.
	 */
	Rect m_zoomRect, m_ViewRect;
	/**
	 * m_cropRect is the source area in bitmap pixels; m_cropScaledRect is where onDraw puts it.
	 */
	Rect m_cropRect, m_cropScaledRect;
	int m_nViewWidth, m_nViewHeight;
	int m_nScaledWd, m_nScaledHt;
	
	ScaleGestureDetector m_ScaleDetector;
	GestureDetector m_GestureDetector;
	Paint m_orgBmpPaint;
	boolean bookmarked = false;
	CenterImage center;
	String design_name;
	LinearLayout linear_zoom;

	/**
	 * Decodes the design file into the drawn and best-fit bitmaps, sizes the window to the given
	 * view size and routes every touch through both gesture detectors and a pan handler.
	 */
	public ZoomView(CenterImage center_image, String orgBmp, int nWidth, int nHeight)
	{
		super(center_image.getActivity().getApplicationContext());
		center = center_image;
		m_ScaleDetector = new ScaleGestureDetector(center.getActivity().getApplicationContext(), new ScaleListner());
		m_GestureDetector = new GestureDetector(center.getActivity().getApplicationContext(),  new GestureListner());
		m_orgBmp = orgBmp;
		bitmapSimDsn = BitmapFactory.decodeFile(orgBmp);
		bitmap_bestfit = BitmapFactory.decodeFile(orgBmp);
	
		// Both orientations take the given size unchanged.
		if (DesignActivity.m_bIsLandPort == true)
		{
			m_nViewWidth = nWidth;
			m_nViewHeight = nHeight;
		}
		else
		{
			m_nViewWidth = nWidth;
			m_nViewHeight = nHeight;
		}
		m_ViewRect = new Rect();
		m_zoomRect = new Rect();
		m_ViewRect.set(0, 0, m_nViewWidth, m_nViewHeight);

		DisplayMetrics DM = center.getResources().getDisplayMetrics();
		m_fDeviceXDpi = DM.xdpi;
		m_fDeviceYDpi = DM.ydpi;

		// Needs m_ViewRect, m_zoomRect and the device dpi set above, since it writes into both
		// rectangles.
		setInitialRect();

		m_orgBmpPaint = new Paint();
		m_orgBmpPaint.setAntiAlias(true);
		m_orgBmpPaint.setFilterBitmap(true);
		m_orgBmpPaint.setDither(true);

		setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// Both detectors see every event before the switch so pinches, taps and double
				// taps are recognised from the whole sequence.
				m_ScaleDetector.onTouchEvent(event);
				m_GestureDetector.onTouchEvent(event);
				switch (event.getAction())
				{
				case MotionEvent.ACTION_POINTER_DOWN:
					m_bDrag = false;
					m_bZoom = true;
					break;

				case MotionEvent.ACTION_POINTER_UP:
					m_bDrag = true;
					m_bZoom = false;
					break;

				case MotionEvent.ACTION_DOWN:
				{
					m_ndwnPosX = event.getRawX();
					m_ndwnPosY = event.getRawY();
					// The percent is truncated, so a scale of 1.004 counts as 100 and keeps the
					// best-fit bitmap and paging.
					if((int)(m_fNewScale * 100) > 100)
					{
						if(bitmap_zoom == null)
						{
							bitmap_zoom = BitmapFactory.decodeFile(m_org_zoomBmp);
							bitmapSimDsn = bitmap_zoom;
						}
						else
						{
							bitmapSimDsn = bitmap_zoom;
						}
						// Paging is turned off while zoomed in so horizontal drags pan the image
						// instead.
						center.page.enabled= false;
					}
					else
					{
						if(bitmap_bestfit == null)
						{
							bitmap_bestfit = BitmapFactory.decodeFile(m_orgBmp);
							bitmapSimDsn = bitmap_bestfit;
						}
						else
						{
							bitmapSimDsn = bitmap_bestfit;
						}
						
						// Paging returns only at exactly 100%; zoomed-out views also block it.
						if((int)(m_fNewScale * 100) == 100)
							center.page.enabled= true;
						else
							center.page.enabled= false;
					}
					m_bDrag = true;
					m_bZoom = false;
				}
					break;

				case MotionEvent.ACTION_UP:
					m_bDrag = false;
					m_bZoom = false;
					break;

				case MotionEvent.ACTION_MOVE:
					if (m_bDrag == true)
					{
						// The delta is measured from the previous event and the anchor is moved,
						// so each move pans only by its own step.
						m_nTranslateX = event.getRawX() - m_ndwnPosX;
						m_nTranslateY = event.getRawY() - m_ndwnPosY;

						m_ndwnPosX = event.getRawX();
						m_ndwnPosY = event.getRawY();

						int nMaxXPan, nMaxYPan;
						// How far the window can slide on each axis; a 1500-px-wide zoomed image
						// in a 1000-px view gives 500, and zero or less means that axis does not
						// pan.
						nMaxXPan = m_zoomRect.width() - m_ViewRect.width();
						nMaxYPan = m_zoomRect.height() - m_ViewRect.height();

						if (nMaxXPan > 0)
						{
							if (nMaxXPan < Math.abs(event.getRawX() - m_ndwnPosX))
							{
								if (m_nTranslateX < 0)
									m_nTranslateX = -nMaxXPan;
								else
									m_nTranslateX = nMaxXPan;
							}
						}

						if (nMaxYPan > 0)
						{
							if (nMaxYPan < Math.abs(event.getRawY() - m_ndwnPosY))
							{
								if (m_nTranslateY < 0)
									m_nTranslateY = -nMaxYPan;
								else
									m_nTranslateY = nMaxYPan;
							}
						}

						// When the image fits the view on both axes the break skips the pan and
						// crop update, but invalidate below still runs.
						if (m_zoomRect.height() > m_ViewRect.height() || m_zoomRect.width() > m_ViewRect.width())
						{
							// /////////////////////////////////////////////////////////
							// Moving Rect along X & Y direction using gesture
							// /////////////////////////////////////////////////////////
							if (nMaxYPan > 0)
							{
								// Dragging up (negative delta) moves the window down the image;
								// the bottom is clamped to the image bottom and the top kept one
								// view height above it, not below 0. With bottom 1800, image
								// bottom 2000 and delta -300, bottom becomes 2000.
								if (m_nTranslateY < 0)
								{
									m_ViewRect.bottom += Math.abs(m_nTranslateY);
									if (m_ViewRect.bottom > m_zoomRect.bottom)
										m_ViewRect.bottom = m_zoomRect.bottom;
									m_ViewRect.top = m_ViewRect.bottom - m_nViewHeight;

									if (m_ViewRect.top < 0)
									{
										m_ViewRect.top = 0;
										m_ViewRect.bottom = m_ViewRect.top + m_nViewHeight;
									}
								}
								else if (m_nTranslateY > 0)
								{
									m_ViewRect.bottom -= Math.abs(m_nTranslateY);
									if (m_ViewRect.bottom > m_zoomRect.bottom)
										m_ViewRect.bottom = m_zoomRect.bottom;
									m_ViewRect.top = m_ViewRect.bottom - m_nViewHeight;

									if (m_ViewRect.top < 0)
									{
										m_ViewRect.top = 0;
										m_ViewRect.bottom = m_ViewRect.top + m_nViewHeight;
									}
								}
							}
							if (nMaxXPan > 0)
							{
								// Dragging left moves the window right; right is clamped to the
								// image edge and left recomputed from the view width.
								if (m_nTranslateX < 0)
								{
									m_ViewRect.left += Math.abs(m_nTranslateX);
									if (m_ViewRect.left < 0)
										m_ViewRect.left = 0;
									m_ViewRect.right = m_ViewRect.left + m_nViewWidth;
									if (m_ViewRect.right > m_zoomRect.right)
									{
										m_ViewRect.right = m_zoomRect.right;
										m_ViewRect.left = m_ViewRect.right - m_nViewWidth;
									}
								}
								else if (m_nTranslateX > 0)
								{
									// Dragging right moves the window left, stopping at 0.
									m_ViewRect.left -= Math.abs(m_nTranslateX);
									if (m_ViewRect.left < 0)
										m_ViewRect.left = 0;
									m_ViewRect.right = m_ViewRect.left + m_nViewWidth;

									if (m_ViewRect.right > m_zoomRect.right)
									{
										m_ViewRect.right = m_zoomRect.right;
										m_ViewRect.left = m_ViewRect.right - m_nViewWidth;
									}
								}
							}
						}
						else
							break;
						// //////////////////////////////////////////////////////////
						// Recalculate crop & cropScaled rectangle directly from
						// the view rectangle.
						// //////////////////////////////////////////////////////////
						int nLeft, nRight, nTop, nBottom;
						// An axis that does not overflow keeps the full bitmap extent.
						nLeft = 0;
						nRight = bitmapSimDsn.getWidth();
						nTop = 0;
						nBottom = bitmapSimDsn.getHeight();
						if (nMaxYPan > 0)
						{
							// View pixels divided by the scale give bitmap rows; a window top of
							// 600 at scale 2 becomes row 300.
							nTop = (int) (m_ViewRect.top / m_fYScale);
							nBottom = (int) (m_ViewRect.bottom / m_fYScale);
						}
						if (nMaxXPan > 0)
						{
							nLeft = (int) (m_ViewRect.left / m_fXScale);
							nRight = (int) (m_ViewRect.right / m_fXScale);
						}

						// The crop rectangles are updated when this event moved on either axis.
						if (m_nTranslateX != 0 || m_nTranslateY != 0)
						{
							// The destination size is the crop scaled back up, so truncation can
							// make it a pixel smaller than the window.
							int nWd, nHt;
							nWd = nRight - nLeft;
							nHt = nBottom - nTop;

							m_nScaledWd = (int) (nWd * m_fXScale);
							m_nScaledHt = (int) (nHt * m_fYScale);

							m_cropRect.set(nLeft, nTop, nRight, nBottom);
							m_cropScaledRect.set(0, 0, m_nScaledWd, m_nScaledHt);
						}
					}

					break;
				default:
					break;

				}
				invalidate();
				return true;
			}

		});
	}

	/**
	 * Chooses one of four layouts by comparing the scaled image with the view on each axis, then
	 * draws the overlay. If either size exactly equals the view's, no branch matches and only the
	 * overlay is drawn.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Saved here for the restore at the end of this method.
		canvas.save();

		Bitmap bitmapDsn = bitmapSimDsn;

		// Image smaller on both axes: tiles it in columns from the left, each column stacked
		// upward from the view bottom.
		if (m_zoomRect.height() < m_ViewRect.height() && m_zoomRect.width() < m_ViewRect.width()) {
			m_cropScaledRect.set(0, m_ViewRect.bottom - m_nScaledHt, m_nScaledWd, m_ViewRect.bottom);

			int nX, nY;
			// Each pass moves the tile one scaled width right; the last column may run past the
			// right edge.
			for (nX = 0; nX < m_ViewRect.width(); nX = m_cropScaledRect.left) {
				m_cropScaledRect.top = m_ViewRect.bottom - m_nScaledHt;
				m_cropScaledRect.bottom = m_ViewRect.bottom;
				Rect tempRect = null;
				// Draws full tiles upward until one crosses the top; that tile is redrawn from a
				// cropped source. With view height 1000, tile height 400 and scale 1: tiles fill
				// 600–1000 and 200–600, then top -200 yields source rows 200–400 drawn into 0–200.
				for (nY = m_ViewRect.height(); nY >= 0; nY = m_cropScaledRect.top) {
					canvas.drawBitmap(bitmapDsn, m_cropRect, m_cropScaledRect, m_orgBmpPaint);

					m_cropScaledRect.top -= m_nScaledHt;
					m_cropScaledRect.bottom -= m_nScaledHt;

					if (m_cropScaledRect.top < 0) {
						tempRect = new Rect();
						int ntop = (int) (m_cropScaledRect.top / m_fYScale);
						int nbotom = m_cropRect.bottom;
						tempRect.set(0, Math.abs(ntop), m_cropRect.right, nbotom);
						m_cropScaledRect.bottom = Math.abs(m_cropScaledRect.bottom);
						m_cropScaledRect.top = 0;
						canvas.drawBitmap(bitmapDsn, tempRect, m_cropScaledRect, m_orgBmpPaint);
						break;
					} else {
						continue;
					}
				}
				m_cropScaledRect.left += m_nScaledWd;
				m_cropScaledRect.right += m_nScaledWd;
			}

		} else if (m_zoomRect.height() > m_ViewRect.height() && m_zoomRect.width() < m_ViewRect.width()) {

			// Taller but narrower: each column is the cropped slice stretched to the full view
			// height, repeated left to right.
			m_cropScaledRect.set(0, 0, m_nScaledWd, m_nViewHeight);

			int nX;
			// Displaying correct portion of bitmap on View
			for (nX = 0; nX < m_ViewRect.width(); nX = m_cropScaledRect.left) {
				canvas.drawBitmap(bitmapDsn, m_cropRect, m_cropScaledRect, m_orgBmpPaint);
				m_cropScaledRect.left += m_nScaledWd;
				m_cropScaledRect.right += m_nScaledWd;
			}
		} else if (m_zoomRect.height() < m_ViewRect.height() && m_zoomRect.width() > m_ViewRect.width()) {
			// Wider but shorter: one column of tiles stacked upward from the bottom, with the same
			// partial top tile as above.
			m_cropScaledRect.set(0, m_ViewRect.bottom - m_nScaledHt, m_nScaledWd, m_ViewRect.bottom);
			int nY;

			for (nY = m_ViewRect.height(); nY >= 0; nY = m_cropScaledRect.top) {
				canvas.drawBitmap(bitmapDsn, m_cropRect, m_cropScaledRect, m_orgBmpPaint);

				m_cropScaledRect.top -= m_nScaledHt;
				m_cropScaledRect.bottom -= m_nScaledHt;

				if (m_cropScaledRect.top < 0) {
					Rect tempRect = new Rect();
					int ntop = (int) (m_cropScaledRect.top / m_fYScale);
					int nbotom = m_cropRect.bottom;
					tempRect.set(0, Math.abs(ntop), m_cropRect.right, nbotom);
					m_cropScaledRect.bottom = Math.abs(m_cropScaledRect.bottom);
					m_cropScaledRect.top = 0;
					canvas.drawBitmap(bitmapDsn, tempRect, m_cropScaledRect, m_orgBmpPaint);
					break;
				} else {
					continue;
				}
			}
		} else if (m_zoomRect.height() > m_ViewRect.height() && m_zoomRect.width() > m_ViewRect.width()) {
			// Larger on both axes: the cropped region fills the view from the origin in one draw.
			m_cropScaledRect.set(0, 0, m_nScaledWd, m_nScaledHt);

			canvas.drawBitmap(bitmapDsn, m_cropRect, m_cropScaledRect, m_orgBmpPaint);
		}
		
		// The icon is decoded and scaled on every draw, which the lint suppression on this method
		// covers.
		Paint font = new Paint();
		Bitmap bmp;
		if(bookmarked){
			bmp= BitmapFactory.decodeResource(getResources(), R.drawable.bk);
			bmp = Bitmap.createScaledBitmap(bmp, (int) getResources().getDimension(R.dimen.bookmarkSize), (int) getResources().getDimension(R.dimen.bookmarkSize), true);
		}
		else{
			bmp= BitmapFactory.decodeResource(getResources(), R.drawable.un_bk);
			bmp = Bitmap.createScaledBitmap(bmp, (int) getResources().getDimension(R.dimen.bookmarkSize), (int) getResources().getDimension(R.dimen.bookmarkSize), true);
		}
		// The icon is right-aligned 10 px from the top; its left edge is saved for the tap hit
		// tests.
		m_nBMarkXpos= m_ViewRect.width()-bmp.getWidth();
		canvas.drawBitmap(bmp, m_nBMarkXpos, 10, font);
		// Truncated percentage, so a scale of 1.257 shows as 125%.
		int nScale = (int) (m_fNewScale*100);
		font.setColor(Color.RED);
		font.setTextSize((int)(bmp.getHeight()/2.5));
		Rect srcRect = new Rect();
		// A black box 30 px wider than the icon and two thirds of its height sits behind the white
		// label at the top left.
		srcRect.set(0, 0, bmp.getWidth()+30, (int)(bmp.getHeight()/1.5));
		font.setColor(Color.BLACK);
		canvas.drawRect(srcRect, font);
		font.setColor(Color.WHITE);
		canvas.drawText(nScale+"%", 10, bmp.getHeight()/3, font);
		// Pairs with the save at the start of this method.
		canvas.restore();
		super.onDraw(canvas);
	}

	public class ScaleListner implements ScaleGestureDetector.OnScaleGestureListener {
		/**
		 * Multiplies the stored zoom by the step factor, clamps it, rebuilds the scaled image size
		 * and resets the window, then picks the bitmap and recomputes the crop. With old 1.5 and
		 * step 1.1 the zoom becomes 1.65; 9.5 × 1.2 = 11.4 clamps to 10.
		 */
		public boolean onScale(ScaleGestureDetector detector) {
			
			m_bDrag = false;
			m_bZoom = true;

			m_fNewScale = detector.getScaleFactor();
			m_fNewScale = m_fOldScale * m_fNewScale;

			if (m_fNewScale < 0.1f)
				m_fNewScale = 0.1f;

			if (m_fNewScale > 10.0f)
				m_fNewScale = 10.0f;

			m_fXScale = m_fOrgXScale * m_fNewScale;
			m_fYScale = m_fOrgYScale * m_fNewScale;

			// The scaled size is taken from the bitmap in use before the swap further down.
			m_nScaledWd = (int) (bitmapSimDsn.getWidth() * m_fXScale);
			m_nScaledHt = (int) (bitmapSimDsn.getHeight() * m_fYScale);

			m_zoomRect.set(0, 0, m_nScaledWd, m_nScaledHt);
			// A taller image gets a window at its bottom, which matches the bottom-anchored crop
			// in setCropRectAndCropScaledRect.
			if (m_zoomRect.height() > m_ViewRect.height())
				m_ViewRect.set(0, m_zoomRect.bottom - m_nViewHeight, m_nViewWidth, m_zoomRect.bottom);
			else
				m_ViewRect.set(0, 0, m_nViewWidth, m_nViewHeight);

			if((int)(m_fNewScale * 100) > 100)
			{
				if(bitmap_zoom == null)
				{
					bitmap_zoom = BitmapFactory.decodeFile(m_org_zoomBmp);
					bitmapSimDsn = bitmap_zoom;
				}
				else
				{
					bitmapSimDsn = bitmap_zoom;
				}
				center.page.enabled= false;
			}
			else
			{
				if(bitmap_bestfit == null)
				{
					bitmap_bestfit = BitmapFactory.decodeFile(m_orgBmp);
					bitmapSimDsn = bitmap_bestfit;
				}
				else
				{
					bitmapSimDsn = bitmap_bestfit;
				}
				
				if((int)(m_fNewScale * 100) == 100)
					center.page.enabled= true;
				else
					center.page.enabled= false;
			}

			// Runs after the window reset and bitmap choice, since it reads both.
			setCropRectAndCropScaledRect();
			m_fOldScale = m_fNewScale;
			invalidate();
			return true;
		}

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			
			
			return true;
		}

		/**
		 * Stores the final zoom so the next pinch continues from it.
		 */
		public void onScaleEnd(ScaleGestureDetector detector) {
			m_fOldScale = m_fNewScale;
		}

	}

	/**
	 * Turns the current zoom into m_cropRect in bitmap pixels and sets the destination size to
	 * that crop times the scale. The horizontal start follows m_ViewRect.left; vertically the crop
	 * is always the bottom part of the bitmap.
	 */
	void setCropRectAndCropScaledRect() {
		int nCropWd, nCropHt;
		int nLeft, nRight, nTop, nBottom;

		if (m_zoomRect.width() > m_ViewRect.width() && m_zoomRect.height() > m_ViewRect.height()) {
			// Overflow beyond the view converted to bitmap pixels: bitmap 1000 wide at scale 2
			// gives 2000, minus a 1200 view is 800, or 400 bitmap px, so the crop is 600 px wide,
			// the view width divided by the scale.
			nCropWd = (int) ((m_zoomRect.width() - m_ViewRect.width()) / m_fXScale);
			nCropHt = (int) ((m_zoomRect.height() - m_ViewRect.height()) / m_fYScale);

			nCropWd = (bitmapSimDsn.getWidth() - nCropWd);
			nLeft = (int) (m_ViewRect.left / m_fXScale);
			nRight = nLeft + nCropWd;
			// Keeps the crop inside the bitmap by sliding it left when it would pass the right
			// edge.
			if (nRight > bitmapSimDsn.getWidth()) {
				nRight = bitmapSimDsn.getWidth();
				nLeft = nRight - nCropWd;
			}

			// Skipping the overflow rows keeps the bottom: bitmap 800 tall at scale 2 in a 1000-px
			// view gives overflow 300, so rows 300–800 (500 rows) are used.
			nTop = nCropHt;
			nBottom = bitmapSimDsn.getHeight();
			if (nTop < 0) {
				nBottom = bitmapSimDsn.getHeight();
				nTop = 0;
			}
			m_cropRect.set(nLeft, nTop, nRight, nBottom);
			m_nScaledWd = (int) (nCropWd * m_fXScale);
			m_nScaledHt = (int) ((nBottom - nTop) * m_fYScale);

			m_cropScaledRect.set(0, 0, m_nScaledWd, m_nScaledHt);
		} else if (m_zoomRect.width() > m_ViewRect.width()) {
			nCropWd = (int) ((m_zoomRect.width() - m_ViewRect.width()) / m_fXScale);

			nCropWd = (bitmapSimDsn.getWidth() - nCropWd);
			nCropHt = bitmapSimDsn.getHeight();
			nLeft = (int) (m_ViewRect.left / m_fXScale);

			nRight = nLeft + nCropWd;

			if (nRight > bitmapSimDsn.getWidth()) {
				nRight = bitmapSimDsn.getWidth();
				nLeft = nRight - nCropWd;
			}

			m_cropRect.set(nLeft, 0, nRight, nCropHt);
			m_nScaledWd = (int) (nCropWd * m_fXScale);
			m_nScaledHt = (int) (nCropHt * m_fYScale);

			m_cropScaledRect.set(0, 0, m_nScaledWd, m_nScaledHt);
		} else if (m_zoomRect.height() > m_ViewRect.height()) {

			// Only the height overflows: full width, bottom rows kept as above.
			nCropHt = (int) ((m_zoomRect.height() - m_ViewRect.height()) / m_fYScale);
			nCropWd = bitmapSimDsn.getWidth();
			nTop = nCropHt;
			nBottom = bitmapSimDsn.getHeight();
			if (nBottom > bitmapSimDsn.getHeight()) {
				nBottom = bitmapSimDsn.getHeight();
				nTop = 0;
			}
			m_cropRect.set(0, nTop, nCropWd, nBottom);
			m_nScaledWd = (int) (nCropWd * m_fXScale);
			m_nScaledHt = (int) ((nBottom - nTop) * m_fYScale);

			m_cropScaledRect.set(0, 0, m_nScaledWd, m_nScaledHt);
		} else {
			// Fits on both axes: the whole bitmap at its scaled size.
			nCropWd = bitmapSimDsn.getWidth();
			nCropHt = bitmapSimDsn.getHeight();
			m_cropRect.set(0, 0, nCropWd, nCropHt);
			m_nScaledWd = (int) (nCropWd * m_fXScale);
			m_nScaledHt = (int) (nCropHt * m_fYScale);
			m_cropScaledRect.set(0, 0, m_nScaledWd, m_nScaledHt);
		}
		
	}

	/**
	 * Resets the rectangles for the current zoom. For a simulation, whose sim dpi setOrgBitmap
	 * kept, the base scale is device dpi divided by sim dpi; otherwise it is 1. This also
	 * allocates the crop rectangles that onDraw and the touch code use.
	 */
	void setInitialRect() {
		m_ViewRect.set(0, 0, m_nViewWidth, m_nViewHeight);

		// The dpi branch applies only after setOrgBitmap stored simulation dpi; it shows the whole
		// bitmap at base scale from the origin.
		if (m_nSimXDpi != 0) {
			m_fOrgXScale = (m_fDeviceXDpi / m_nSimXDpi);
			m_fOrgYScale = (m_fDeviceYDpi / m_nSimYDpi);

			m_fXScale = m_fOrgXScale * m_fNewScale;
			m_fYScale = m_fOrgYScale * m_fNewScale;

			m_cropRect = new Rect();
			m_cropScaledRect = new Rect();

			m_cropRect.set(0, 0, bitmapSimDsn.getWidth(), bitmapSimDsn.getHeight());
			m_nScaledWd = (int) (bitmapSimDsn.getWidth() * m_fOrgXScale);
			m_nScaledHt = (int) (bitmapSimDsn.getHeight() * m_fOrgYScale);
			m_cropScaledRect.set(0, 0, m_nScaledWd, m_nScaledHt);
			m_zoomRect.set(0, 0, m_nScaledWd, m_nScaledHt);
		} else {
			m_fXScale = m_fNewScale;
			m_fYScale = m_fNewScale;

			m_nScaledWd = (int) (bitmapSimDsn.getWidth() * m_fNewScale);
			m_nScaledHt = (int) (bitmapSimDsn.getHeight() * m_fNewScale);

			m_zoomRect.set(0, 0, m_nScaledWd, m_nScaledHt);
			m_cropRect = new Rect();
			m_cropScaledRect = new Rect();

			// Both callers, the constructor and onDoubleTap, reach here with m_fNewScale at 1.0,
			// so view pixels equal bitmap rows; a 1500-px-tall bitmap in a 1000-px view crops rows
			// 500–1500. onDraw resets the destination rectangle before drawing.
			if (m_nScaledHt > m_ViewRect.height()) {
				m_cropRect.set(0, bitmapSimDsn.getHeight() - m_nViewHeight, bitmapSimDsn.getWidth(),
						bitmapSimDsn.getHeight());
				m_cropScaledRect.set(0, bitmapSimDsn.getHeight() - m_nViewHeight, bitmapSimDsn.getWidth(),
						bitmapSimDsn.getHeight());
			} else {
				m_cropRect.set(0, 0, bitmapSimDsn.getWidth(), bitmapSimDsn.getHeight());
				m_cropScaledRect.set(0, 0, bitmapSimDsn.getWidth(), bitmapSimDsn.getHeight());
			}
		}
	}

	/**
	 * Maps taps and long presses to the overlay: the top-right icon toggles the bookmark, long
	 * press there opens the options dialog, and taps on the image toggle full screen.
	 */
	private class GestureListner extends GestureDetector.SimpleOnGestureListener
	{
		/**
		 * Long press within 60 px of the right edge and 50 px of the top opens the options dialog,
		 * unless it is already showing.
		 */
		@Override
		public void onLongPress(MotionEvent e)
		{
			super.onLongPress(e);
			
			int x = (int) e.getX();
			int y = (int) e.getY();
			int nViewWd = m_ViewRect.width(); 
			if (x > (nViewWd - 60) && y < 50)
			{
				if (!center.dialog_Option.isShowing())
				{
					// The dialog is placed at the top left with an offset 180 px in from the
					// view's right edge, just below the action bar height when the theme defines
					// one.
					Window window = center.dialog_Option.getWindow();
					WindowManager.LayoutParams wmlp = center.dialog_Option.getWindow().getAttributes();
					center.dialog_Option.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

					wmlp.gravity = Gravity.TOP | Gravity.LEFT;
					wmlp.x = m_ViewRect.width() - 180; // x position
					TypedValue tv = new TypedValue();
					int actionbar_height = 0;
					if (center.getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
						actionbar_height = TypedValue.complexToDimensionPixelSize(tv.data, center.getActivity().getResources()
								.getDisplayMetrics());
					}
					wmlp.y = actionbar_height + 10; // y position
					window.setAttributes(wmlp);

					// Content is set before lookup so findViewById below finds the option rows;
					// the click handlers are attached each time the dialog opens.
					center.dialog_Option.setContentView(R.layout.bookmark_option);
					center.dialog_Option.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));

					center.dialog_Option.setCanceledOnTouchOutside(true);
					center.dialog_Option.show();

					// ---------------- showAll -------------------
					TextView showall = (TextView) center.dialog_Option.findViewById(R.id.textView_showall);
					showall.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent_showbookmark = new Intent(center.getActivity(), ShowBookmar.class);
							center.startActivity(intent_showbookmark);
							center.dialog_Option.dismiss();
						}
					});
					
					// ------------------- removeall ----------------------
					TextView removeall = (TextView) center.dialog_Option.findViewById(R.id.textView_removeall);
					removeall.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Clears every bookmark in the database, clears center's bookmarks and
							// refreshes the left list so its marks disappear.
							center.dialog_Option.dismiss();
							final DBAdapter m_myDBAdapter = new DBAdapter(center.getActivity(), "DobbyLiteDB");
							m_myDBAdapter.open();

							m_myDBAdapter.removeAllDesignBookmarked();
							center.removeAllbookMark();
							((ItemListBaseAdapter) center.leftList.m_leftListView.getAdapter()).notifyDataSetChanged();
							Toast.makeText(getContext(), "Removed Successfully...", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
		

		/**
		 * A tap left of the icon and below its height plus 10 px opens full screen, or closes it
		 * if it is showing. The height comes from the unscaled resource, not the size drawn in
		 * onDraw.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			int x = (int) e.getX();
			int y = (int) e.getY();
			Bitmap bmp= BitmapFactory.decodeResource(getResources(), R.drawable.bk);
			int mBMarkHeight = bmp.getHeight();
			if (x < m_nBMarkXpos && y > mBMarkHeight+10){
				if(center.dialog_fullscreen == null || !center.dialog_fullscreen.isShowing())
				{
					showFullScreen();
				}
				else
				{
					center.dialog_fullscreen.dismiss();
				}
			}
			return super.onSingleTapConfirmed(e);
		}
		
		/**
		 * A tap right of the icon's left edge and above its height plus 10 px flips the bookmark,
		 * refreshes the list, saves 1 or 0 and redraws.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			int x = (int) e.getX();
			int y = (int) e.getY();
			Bitmap bmp= BitmapFactory.decodeResource(getResources(), R.drawable.bk);
			int mBMarkHeight = bmp.getHeight();
			if (x > m_nBMarkXpos && y < mBMarkHeight+10)
			{
				if (bookmarked)
				{
					bookmarked = false;
					((ItemListBaseAdapter) center.leftList.m_leftListView.getAdapter()).notifyDataSetChanged();
					updateintoDatabase(0);
				}
				else
				{
					bookmarked = true;
					((ItemListBaseAdapter) center.leftList.m_leftListView.getAdapter()).notifyDataSetChanged();
					updateintoDatabase(1);	
				}
				invalidate();
			}
			return super.onSingleTapUp(e);
		}

		/**
		 * Restores 100%, the best-fit bitmap and paging; the touch listener's invalidate after
		 * this event redraws the view.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			// Both are reset so the next pinch starts from 1.0 rather than the old zoom.
			m_fNewScale = 1.0f;
			m_fOldScale = 1.0f;
			
			if(bitmap_bestfit != null)
			{
				bitmapSimDsn = bitmap_bestfit;
			}
			center.page.enabled= true;
			setInitialRect();
			return true;
		}
	}
	
	/**
	 * Saves the bookmark flag (1 set, 0 cleared) for design_name within collection
	 * center.strCollID.
	 */
	private void updateintoDatabase(int bit)
	{
		DBAdapter m_myDBAdapter;
		m_myDBAdapter = new DBAdapter(center.getActivity(), "DobbyLiteDB");
		m_myDBAdapter.open();
		m_myDBAdapter.updateDesignBookmarked(design_name, center.strCollID, bit);
	}
	
	protected void showFullScreen()
	{
		center.showFullScreen();
	}
	
	/**
	 * Loads a new design and resets all pan and zoom state with new rectangles. Outside simulation
	 * mode the base scale is device dpi over simulation dpi: a 320 dpi device with 160 dpi data
	 * gives 2.0, so a 500-px bitmap spans 1000 px.
	 */
	public void setOrgBitmap(String bm, float nSimXDpi, float nSimYDpi) {
		m_orgBmp = bm;
		bitmapSimDsn = BitmapFactory.decodeFile(bm);
		bm.replaceAll("b.", "z.");
		bitmap_bestfit = BitmapFactory.decodeFile(bm);
		int nWidth, nHeight;
		nWidth = m_nViewWidth; 
		nHeight = m_nViewHeight;
		
		m_ViewRect = new Rect();
		m_zoomRect = new Rect();
		m_ViewRect.set(0, 0, nWidth, nHeight);
		m_fNewScale = 1.0f;
		m_fOldScale = 1.0f;
		m_ndwnPosX = 0;
		m_nTranslateX = 0;
		m_ndwnPosY = 0;
		m_nTranslateY = 0;
		m_bDrag = false;
		m_bZoom = false;
		m_nSimXDpi = 0;
		m_nSimYDpi = 0;
		m_fXScale = 1f;
		m_fYScale = 1f;
		m_fOrgXScale = 1f;
		m_fOrgYScale = 1f;
		
		// Storing the simulation dpi here also makes later setInitialRect calls, such as from a
		// double tap, use the dpi branch.
		if (DesignActivity.m_bDsnSim == false) {
			m_nSimXDpi = nSimXDpi;
			m_nSimYDpi = nSimYDpi;

			m_fOrgXScale = (m_fDeviceXDpi / m_nSimXDpi);
			m_fOrgYScale = (m_fDeviceYDpi / m_nSimYDpi);

			m_fXScale = m_fOrgXScale;
			m_fYScale = m_fOrgYScale;

			m_cropRect = new Rect();
			m_cropScaledRect = new Rect();
			
			m_nScaledWd = (int) (bitmapSimDsn.getWidth() * m_fOrgXScale);
			m_nScaledHt = (int) (bitmapSimDsn.getHeight() * m_fOrgYScale);
			
			m_zoomRect.set(0, 0, m_nScaledWd, m_nScaledHt);
		} else {
			m_nScaledWd = bitmapSimDsn.getWidth();
			m_nScaledHt = bitmapSimDsn.getHeight();
			
			m_fXScale = m_fNewScale;
			m_fYScale = m_fNewScale;
			
			// In simulation mode the bitmap is shown pixel for pixel.
			m_zoomRect.set(0, 0, bitmapSimDsn.getWidth(), bitmapSimDsn.getHeight());

			m_cropRect = new Rect();
			m_cropScaledRect = new Rect();
			
		}
		// The crop is computed before the window is moved, so it uses m_ViewRect.left, which is
		// still 0.
		setCropRectAndCropScaledRect();
		// A taller image starts with the window at its bottom, matching the bottom rows the crop
		// keeps.
		if (m_zoomRect.height() > m_ViewRect.height()){
			m_ViewRect.bottom = m_zoomRect.bottom;
			m_ViewRect.top = m_ViewRect.bottom - m_nViewHeight;
		}
		m_orgBmpPaint = new Paint();
		m_orgBmpPaint.setAntiAlias(true);
		m_orgBmpPaint.setFilterBitmap(true);
		m_orgBmpPaint.setDither(true);
		invalidate();
	}
}
