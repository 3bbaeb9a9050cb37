/*
 * Draws one bitmap into a view of fixed stored size, tiling it when it is smaller than the view
 * and cropping it when it is larger. setInitialRect or setCropRectAndCropScaledRect fill the
 * shared crop state: m_cropRect is the source area, m_nScaledWd by m_nScaledHt is the size of one
 * drawn tile, and m_zoomRect is the scaled image size that gets compared with m_ViewRect. onDraw
 * reads that state to pick one of four layouts; it keeps the bottom rows of a tall image and tiles
 * upward from the view's bottom edge. setOrgBitmap swaps the bitmap and resets every scale and pan
 * field before it recomputes the crop.
 */
package com.calvolin.dobbylite_viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

	public class Image_List extends View
	{
		Context   context;
		Bitmap m_orgBmp;
		float  m_fNewScale = 1.0f;
		float  m_fOldScale = 1.0f;
		float  m_ndwnPosX = 0.0f;
		float  m_nTranslateX = 0.0f;
		float  m_ndwnPosY = 0.0f;
		float  m_nTranslateY = 0.0f;
		boolean  m_bDrag = false;
		boolean m_bZoom = false;
		float m_nSimXDpi = 0.0f;
		float m_nSimYDpi = 0.0f;
		/**
		 * The visible window in scaled-image pixels; its left edge divided by the scale gives the
		 * crop's source left.
		 */
		Rect m_ViewRect;
		Rect m_zoomRect;
		int m_nViewWidth;
		int m_nViewHeight;
		float  m_fDeviceXDpi;
		float m_fDeviceYDpi;
		float m_fXScale = 1.0f;
		float m_fYScale = 1.0f;
		float m_fOrgXScale = 0.0f;
		float m_fOrgYScale = 0.0f;
		Rect m_cropScaledRect;
		Rect m_cropRect;
		/**
		 * Size of one drawn tile; the tiling loops advance by these values, so they must be above
		 * zero for the loops to end.
		 */
		int m_nScaledWd;
		int m_nScaledHt;
		Paint m_orgBmpPaint;

		/**
		 * nWidth and nHeight become the view size used for all layout, whatever size the view is
		 * later given. m_orgBmp must be set before setInitialRect runs, because it reads the
		 * bitmap's size.
		 */
		public Image_List(Context context,  Bitmap orgBmp,int nWidth,int nHeight)
		{
			super(context);
			m_orgBmp = orgBmp;

			// This lets getBmp return the view as rendered.
			this.setDrawingCacheEnabled(true);
			m_nViewWidth = nWidth;
			m_nViewHeight = nHeight;
			m_ViewRect = new Rect();
			m_zoomRect = new Rect();

			m_ViewRect.set(0, 0, m_nViewWidth, m_nViewHeight);
			DisplayMetrics DM= context.getResources().getDisplayMetrics();
			m_fDeviceXDpi=DM.xdpi;
			m_fDeviceYDpi=DM.ydpi;
			setInitialRect();

			m_orgBmpPaint   = new Paint();
			m_orgBmpPaint.setAntiAlias(true);
			m_orgBmpPaint.setFilterBitmap(true);
			m_orgBmpPaint.setDither(true);
		}

		Bitmap  getBmp()
		{
			return this.getDrawingCache();
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			int nHt = this.getHeight();
			int nWd = this.getWidth();
			this.canvas = canvas;
			int i = 0;
			
			// Picks a branch by comparing the scaled image with the view on each axis; a size
			// exactly equal to the view's is drawn as a larger one, without tiling that axis.
			if (m_zoomRect.height() < m_ViewRect.height() && m_zoomRect.width() < m_ViewRect.width())
			{
				// Columns are filled from left to right, and each one starts with a full tile at
				// the view's bottom and then steps up by m_nScaledHt.
				m_cropScaledRect.set(0,m_ViewRect.bottom - m_nScaledHt, m_nScaledWd, m_ViewRect.bottom);
				while (i < m_ViewRect.width())
				{
					m_cropScaledRect.top = m_ViewRect.bottom - m_nScaledHt;
					m_cropScaledRect.bottom = m_ViewRect.bottom;
					for (int j = m_ViewRect.height(); j >= 0;)
					{
						canvas.drawBitmap(m_orgBmp, m_cropRect, m_cropScaledRect, m_orgBmpPaint);
						
						m_cropScaledRect.top -= m_nScaledHt;
						m_cropScaledRect.bottom -= m_nScaledHt;
						if(m_cropScaledRect.top >= 0)
							j = m_cropScaledRect.top;
						else
						{
							// The tile now sticks out above the view, so only its lower part is
							// drawn. With a 250 px view and 100 px tiles at scale 1, tiles land at
							// 150-250 and 50-150, then source rows 50-100 fill 0-50.
							Rect tempRect = new Rect();
							int nTop  =(int) (m_cropScaledRect.top/m_fYScale);
							int nBotom = m_cropRect.bottom;
							tempRect.set(0,Math.abs(nTop) ,m_cropRect.right, nBotom);
							m_cropScaledRect.bottom = Math.abs(m_cropScaledRect.bottom);
							m_cropScaledRect.top = 0;
							canvas.drawBitmap(m_orgBmp,tempRect, m_cropScaledRect, m_orgBmpPaint);
							break;
						}
					}
					// Moves to the next column; the last one may reach past the right edge.
					m_cropScaledRect.left += m_nScaledWd;
					m_cropScaledRect.right += m_nScaledWd;
					i = m_cropScaledRect.left;
				}
			}
			else if (m_zoomRect.height() >= m_ViewRect.height() && m_zoomRect.width() < m_ViewRect.width())
			{
				// The image is at least as tall as the view, so each column's destination is
				// exactly the stored view height.
				m_cropScaledRect.set(0,0, m_nScaledWd, m_nViewHeight);

				while (i < m_ViewRect.width())
				{
					canvas.drawBitmap(m_orgBmp, m_cropRect, m_cropScaledRect, m_orgBmpPaint);
					m_cropScaledRect.left += m_nScaledWd;
					m_cropScaledRect.right += m_nScaledWd;
					i = m_cropScaledRect.left;
				}

			}
			else if (m_zoomRect.height() < m_ViewRect.height() && m_zoomRect.width() >= m_ViewRect.width())
			{
				// The image is wider than the view but shorter, so a single column is tiled upward
				// from the bottom in the same way.
				m_cropScaledRect.set(0,m_ViewRect.bottom - m_nScaledHt, m_nScaledWd, m_ViewRect.bottom);
				for (int j = m_ViewRect.height(); j >= 0;)
				{
					canvas.drawBitmap(m_orgBmp, m_cropRect, m_cropScaledRect, m_orgBmpPaint);
					m_cropScaledRect.top -= m_nScaledHt;
					m_cropScaledRect.bottom -= m_nScaledHt;
					if(m_cropScaledRect.top >= 0)
						j = m_cropScaledRect.top;
					else
					{
						Rect tempRect = new Rect();
						int nTop  =(int) (m_cropScaledRect.top/m_fYScale);
						int nBotom = m_cropRect.bottom;
						tempRect.set(0,Math.abs(nTop) ,m_cropRect.right, nBotom);
						m_cropScaledRect.bottom = Math.abs(m_cropScaledRect.bottom);
						m_cropScaledRect.top = 0;
						canvas.drawBitmap(m_orgBmp,tempRect, m_cropScaledRect, m_orgBmpPaint);
						break;
					}
				}
			}
			else if (m_zoomRect.height() >= m_ViewRect.height() && m_zoomRect.width() >= m_ViewRect.width())
			{
				// The image is at least as large both ways, so the crop is drawn once from the
				// top-left corner.
				m_cropScaledRect.set(0,0,m_nScaledWd, m_nScaledHt);
				canvas.drawBitmap(m_orgBmp, m_cropRect, m_cropScaledRect, m_orgBmpPaint);
			}
			super.onDraw(canvas);
		}
		
		/**
		 * Points the view at another bitmap and size like the constructor does, but keeps
		 * m_fNewScale and the pan fields and does not call invalidate.
		 */
		void  init(Context context,  Bitmap orgBmp,int nWidth,int nHeight)
		{
			m_orgBmp = orgBmp;

			m_nViewWidth = nWidth;
			m_nViewHeight = nHeight;
			m_ViewRect = new Rect();
			m_zoomRect = new Rect();

			m_ViewRect.set(0, 0, m_nViewWidth, m_nViewHeight);
			DisplayMetrics DM= context.getResources().getDisplayMetrics();
			m_fDeviceXDpi=DM.xdpi;
			m_fDeviceYDpi=DM.ydpi;
			setInitialRect();

			m_orgBmpPaint   = new Paint();
			m_orgBmpPaint.setAntiAlias(true);
			m_orgBmpPaint.setFilterBitmap(true);
			m_orgBmpPaint.setDither(true);
		}
		
		public void setOrgBitmap( Bitmap bmp, float nSimXDpi, float nSimYDpi)
		{
			m_orgBmp = bmp;
			int nWidth = m_nViewWidth;
			int nHeight = m_nViewHeight;
			m_ViewRect = new Rect();
			m_zoomRect = new Rect();
			m_ViewRect.set(0, 0, nWidth, nHeight);
			m_fNewScale = 1.0f;
			m_fOldScale = 1.0f;
			m_ndwnPosX = 0.0f;
			m_nTranslateX = 0.0f;
			m_ndwnPosY = 0.0f;
			m_nTranslateY = 0.0f;
			m_bDrag = false;
			m_bZoom = false;
			m_nSimXDpi = 0.0f;
			m_nSimYDpi = 0.0f;
			m_fXScale = 1.0f;
			m_fYScale = 1.0f;
			m_fOrgXScale = 0.0f;
			m_fOrgYScale = 0.0f;
			m_nScaledWd = m_orgBmp.getWidth();
			m_nScaledHt = m_orgBmp.getHeight();
			m_fXScale = m_fNewScale;
			m_fYScale = m_fNewScale;
			m_zoomRect.set(0,0, m_orgBmp.getWidth(), m_orgBmp.getHeight());
			m_cropRect = new Rect();
			m_cropScaledRect = new Rect();
			// Needs the crop rects allocated just above. It runs before m_ViewRect is moved, so
			// the crop is based on the unshifted window.
			setCropRectAndCropScaledRect();
			// Lines the window up with the image's bottom edge: a 500 px image in a 200 px view
			// gives a window from 300 to 500.
			if (m_zoomRect.height() > m_ViewRect.height())
			{
				m_ViewRect.bottom = m_zoomRect.bottom;
				m_ViewRect.top = m_ViewRect.bottom - m_nViewHeight;
			}
			m_orgBmpPaint = new Paint();
			m_orgBmpPaint.setAntiAlias(true);
			m_orgBmpPaint.setFilterBitmap(true);
			m_orgBmpPaint.setDither(true);
			invalidate();
		}
		
		/**
		 * Works out the source crop of m_orgBmp and the tile size from m_zoomRect, m_ViewRect and
		 * the scale, with four cases depending on whether the scaled image is wider and/or taller
		 * than the view. The extra scaled size divided by the scale gives the source pixels left
		 * out; horizontally the crop starts at m_ViewRect.left, and vertically the top rows are
		 * dropped.
		 */
		void	setCropRectAndCropScaledRect()
		{
			int nWd = m_orgBmp.getWidth();
			int nHt = m_orgBmp.getHeight();
			int left = 0;
			int right = 0;
			int top = 0;
			int bottom = 0;
			int nCropWd = 0;
			int nCropHt = 0;
			if (m_zoomRect.width() > m_ViewRect.width() && m_zoomRect.height() > m_ViewRect.height())
			{
				// For a 400 by 300 bitmap in a 250 by 200 view at scale 1, this gives 150 and 100,
				// so the crop keeps columns 0-250 and rows 100-300 and is drawn at 250 by 200.
				nCropWd = (int)((m_zoomRect.width() - m_ViewRect.width())/m_fXScale);
				nCropHt = (int)((m_zoomRect.height() - m_ViewRect.height())/m_fYScale);
				nCropWd = m_orgBmp.getWidth() - nCropWd;
				 left = (int)(m_ViewRect.left /m_fXScale);
				 right = left + nCropWd;
				// If the crop would run past the bitmap's right edge, it is slid left so it ends
				// exactly at that edge.
				if (right > m_orgBmp.getWidth())
				{
					right = m_orgBmp.getWidth();
					left = right - nCropWd;
				}
			top = nCropHt;
			bottom = m_orgBmp.getHeight();
			if (top < 0)
			{
				bottom = m_orgBmp.getHeight();
				top = 0;
			}
			m_cropRect.set(left, top, right, bottom);
			m_nScaledWd = (int)(nCropWd * m_fXScale);
			m_nScaledHt = (int)((bottom - top)* m_fYScale);
			m_cropScaledRect.set(0, 0, m_nScaledWd, m_nScaledHt);
		}

		else if (m_zoomRect.width() > m_ViewRect.width())
		{
			nCropWd = (int)((m_zoomRect.width() - m_ViewRect.width())/m_fXScale);
			nCropWd = m_orgBmp.getWidth() - nCropWd;
			nCropHt = m_orgBmp.getHeight();
			 left = (int)(m_ViewRect.left /m_fXScale);
			 right = left + nCropWd;
			if (right > m_orgBmp.getWidth())
			{
				right = m_orgBmp.getWidth();
				left = right - nCropWd;
			}
			top = 0;
			bottom = nCropHt;
			m_cropRect.set(left, top, right, bottom);
			m_nScaledWd = (int)(nCropWd * m_fXScale);
			m_nScaledHt = (int)(nCropHt * m_fYScale);
			m_cropScaledRect.set(0, 0, m_nScaledWd, m_nScaledHt);
		}
		else if (m_zoomRect.height() > m_ViewRect.height())
		{
			nCropHt = (int)((m_zoomRect.height() - m_ViewRect.height())/m_fYScale);
			nCropWd = m_orgBmp.getWidth();
			left = 0;
			right = left + nCropWd;
			top = nCropHt;
			bottom = m_orgBmp.getHeight();
			if (bottom > m_orgBmp.getHeight())
			{
				bottom = m_orgBmp.getHeight();
				top = 0;
			}
			m_cropRect.set(left, top, right, bottom);
			m_nScaledWd = (int)(nCropWd * m_fXScale);
			m_nScaledHt = (int)((bottom - top) * m_fYScale);
			m_cropScaledRect.set(0, 0, m_nScaledWd, m_nScaledHt);
		}
		else
		{
			nCropWd = m_orgBmp.getWidth();
			nCropHt = m_orgBmp.getHeight();
			left = 0;
			 right = nCropWd;
			top =  0;
			bottom = nCropHt;
			m_cropRect.set(0, 0, right, bottom);
			m_nScaledWd = (int)(nCropWd * m_fXScale);
			m_nScaledHt =(int) (nCropHt * m_fYScale);
			m_cropScaledRect.set(0, 0, m_nScaledWd, m_nScaledHt);
		}
	}
		Canvas canvas;
		/**
		 * Resets the window and the crop at m_fNewScale, and here only height decides: the crop
		 * keeps the full bitmap width. m_orgBmp, m_ViewRect and m_zoomRect must exist before this
		 * runs.
		 */
		void  setInitialRect()
		{
			

			m_ViewRect.set(0, 0, m_nViewWidth, m_nViewHeight);
			
			
			
			m_fXScale = m_fNewScale;
			m_fYScale = m_fNewScale;
			m_nScaledWd = m_orgBmp.getWidth();
			m_nScaledHt = m_orgBmp.getHeight();
			
			
			// This is the raw bitmap size, which matches the scaled size only at scale 1.
			m_zoomRect.set(0,0, m_orgBmp.getWidth(), m_orgBmp.getHeight());
			m_cropRect = new Rect();
			m_cropScaledRect = new Rect();
			

			if (m_nScaledHt > m_ViewRect.height())
			{
				// image taller than the view: show its bottom part, drawn one view tall
				m_cropRect.set(0, m_orgBmp.getHeight() - m_nViewHeight, m_orgBmp.getWidth(), m_orgBmp.getHeight());
				m_nScaledHt = m_nViewHeight;
				// onDraw resets this rect before drawing, so only m_nScaledWd and m_nScaledHt
				// carry into the layout.
				m_cropScaledRect.set(0, m_orgBmp.getHeight() - m_nViewHeight, m_orgBmp.getWidth(), m_orgBmp.getHeight());
			}
			else
			{
				m_cropRect.set(0, 0, m_orgBmp.getWidth(), m_orgBmp.getHeight());
				m_cropScaledRect.set(0, 0, m_orgBmp.getWidth(), m_orgBmp.getHeight());
				
			}
		}
		}
