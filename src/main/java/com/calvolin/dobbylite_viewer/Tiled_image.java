/*
 * Draws one bitmap as repeated tiles across the view, starting at the bottom-left corner and
 * stacking upward and rightward, or shows a cropped part of it when the scaled image is larger
 * than the view. The constructor, init and setOrgBitmap fill the shared rectangles. m_ViewRect is
 * the visible window, m_zoomRect is the image extent at the current scale, m_cropRect is the
 * source region in bitmap pixels, and m_nScaledWd/m_nScaledHt give the on-screen tile size. onDraw
 * compares m_zoomRect with m_ViewRect to pick one of four layouts and reuses m_cropScaledRect as
 * the moving destination rectangle. Because the drawing cache is on, getBmp returns the rendered
 * result.
 */
package com.calvolin.dobbylite_viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

public class Tiled_image extends View 
{
	/**
	 * Source bitmap for every tile and crop; setInitialRect and setCropRectAndCropScaledRect read
	 * its size, so it must be set before either runs.
	 */
	Bitmap m_orgBmp;
	/**
	 * Copied into m_fXScale and m_fYScale by setInitialRect; setOrgBitmap puts it back to 1.
	 */
	float m_fNewScale = 1.0f;
	float m_fOldScale = 1.0f;
	Paint m_orgBmpPaint;
	Context context;
	int m_nViewWidth;
	int m_nViewHeight;
	float m_ndwnPosX = 0;
	float m_nTranslateX = 0;
	float m_ndwnPosY = 0;
	float m_nTranslateY = 0;
	boolean m_bDrag = false;
	boolean m_bZoom = false;
	/**
	 * Image extent at the current scale, anchored at the origin; comparing it with m_ViewRect
	 * decides both the crop case and the draw layout.
	 */
	Rect m_zoomRect;
	/**
	 * Visible window in scaled-image coordinates; its left edge selects the first bitmap column of
	 * the crop, and setOrgBitmap can move it down to the image bottom.
	 */
	Rect m_ViewRect;
	float m_nSimXDpi = 0;
	float m_nSimYDpi = 0;
	
	/**
	 * Divisors that turn screen pixels into bitmap pixels in setCropRectAndCropScaledRect and in
	 * the partial top tile of onDraw; a zero scale would make those divisions infinite.
	 */
	float m_fXScale = 1.0f;
	float m_fYScale = 1.0f;
	
	/**
	 * Tile size on screen; each tile step in onDraw moves the destination by exactly these
	 * amounts.
	 */
	int m_nScaledWd;
	int m_nScaledHt;
	
	/**
	 * m_cropRect is the source region in bitmap pixels; m_cropScaledRect is rewritten while
	 * drawing, so after onDraw it holds the last tile drawn, not a fixed layout.
	 */
	Rect m_cropRect;
	Rect m_cropScaledRect;
			
	Canvas canvas;
	
	float m_fOrgXScale = 0;
	float m_fOrgYScale = 0;
	
	float m_fDeviceXDpi;
	float m_fDeviceYDpi;

    /**
     * nWidth and nHeight set the logical window size used for all layout math, independent of the
     * size the view is later measured at.
     */
    public Tiled_image(Context context, 
    				   Bitmap orgBmp, 
    				   int nWidth, 
    				   int nHeight)
    {
    	super(context);
    	
    	m_orgBmp = orgBmp;
        // Lets getBmp hand back the rendered tiles as a bitmap.
        setDrawingCacheEnabled(true);
        m_nViewWidth = nWidth;
        m_nViewHeight = nHeight;        
        m_ViewRect = new Rect();
        m_zoomRect = new Rect();
    	
    	m_ViewRect.set(0, 
    				   0, 
    				   m_nViewWidth, 
    				   m_nViewHeight);
        
        DisplayMetrics DM = context.getResources().getDisplayMetrics();
        m_fDeviceXDpi = DM.xdpi;
        m_fDeviceYDpi = DM.ydpi;
        
        // setInitialRect reads m_orgBmp, both rectangles and the view size, so they must be
        // assigned above it or it throws NullPointerException.
        setInitialRect();	
        
        // Bitmap filtering smooths tiles whose destination size differs from their source crop.
        m_orgBmpPaint = new Paint();
        m_orgBmpPaint.setAntiAlias(true);
	  	m_orgBmpPaint.setFilterBitmap(true);
	  	m_orgBmpPaint.setDither(true);
    }
       
    Bitmap getBmp()
    {
        return getDrawingCache();    
    }
    
	@Override
	protected void onDraw(Canvas canvas) 
	{
		
		int viewW = getWidth();
		int viewH = getHeight();
		
		this.canvas = canvas;
		
		// Image smaller than the view both ways: a grid of tiles is laid out column by column,
		// each column filled from the bottom up.
		if((m_zoomRect.height() < m_ViewRect.height()) && (m_zoomRect.width() < m_ViewRect.width()))
		{
			int nX = 0, nY;
  						
			m_cropScaledRect.set(0, m_ViewRect.bottom - m_nScaledHt, m_nScaledWd, m_ViewRect.bottom);
			
			// nX follows the left edge of the current column and stops once it reaches the view
			// width, so the last column can run past the right edge.
			for(; nX < m_ViewRect.width(); nX = m_cropScaledRect.left)
			{
				// Each column restarts at the bottom row because the inner loop moved the
				// rectangle up.
				m_cropScaledRect.top = m_ViewRect.bottom - m_nScaledHt;
				m_cropScaledRect.bottom = m_ViewRect.bottom;
				
				// nY takes the new tile top after each step, so stacking continues while that top
				// is not negative.
				for(nY = m_ViewRect.height(); nY >= 0; nY = m_cropScaledRect.top)
				{
					canvas.drawBitmap(m_orgBmp, 
									  m_cropRect, 
									  m_cropScaledRect, 
									  m_orgBmpPaint);

					//
					//move up
					//
					m_cropScaledRect.top -= m_nScaledHt;
					m_cropScaledRect.bottom -= m_nScaledHt;
					
					// Worked case: view height 500, tile height 200 at scale 1 gives tiles at
					// 300–500 and 100–300, then top -100 and bottom 100; the source starts at row
					// 100 and ends at m_cropRect.bottom, drawn into 0–100, so only the lower part
					// of the image that fits is shown.
					if(m_cropScaledRect.top < 0)
					{
						Rect tempRect = new Rect();
						int nTop = (int) (m_cropScaledRect.top / m_fYScale);
						int nBotom = m_cropRect.bottom; 
						tempRect.set(0, Math.abs(nTop), m_cropRect.right, nBotom);
						
						m_cropScaledRect.bottom = Math.abs(m_cropScaledRect.bottom);
						m_cropScaledRect.top = 0;
						
						canvas.drawBitmap(m_orgBmp, 
								  		  tempRect, 
								  		  m_cropScaledRect, 
								  		  m_orgBmpPaint);
						
						// The partial tile ends this column; the outer loop then moves one tile
						// width right.
						break;
					}

				}
				
				//move right by one tile width
				m_cropScaledRect.left += m_nScaledWd;
				m_cropScaledRect.right += m_nScaledWd;
				
			}
		}
		else if((m_zoomRect.height() >= m_ViewRect.height()) && (m_zoomRect.width() < m_ViewRect.width()))
		{
			int nX = 0;
			
			m_cropScaledRect.set(0, 0, m_nScaledWd, m_nViewHeight);
			
			for(; nX < m_ViewRect.width(); nX = m_cropScaledRect.left)
			{
				canvas.drawBitmap(m_orgBmp, 
								  m_cropRect, 
								  m_cropScaledRect, 
								  m_orgBmpPaint);

				//move right by one tile width
				m_cropScaledRect.left += m_nScaledWd;
				m_cropScaledRect.right += m_nScaledWd;				
			}
			
		}
		else if((m_zoomRect.height() < m_ViewRect.height()) && (m_zoomRect.width() >= m_ViewRect.width()))
		{
			int nY = 0;
			
			m_cropScaledRect.set(0, m_ViewRect.bottom - m_nScaledHt, m_nScaledWd, m_ViewRect.bottom);
			
			for(nY = m_ViewRect.height(); nY >= 0; nY = m_cropScaledRect.top)
			{
				canvas.drawBitmap(m_orgBmp, 
								  m_cropRect, 
								  m_cropScaledRect, 
								  m_orgBmpPaint);
				//
				//move up
				//
				m_cropScaledRect.top -= m_nScaledHt;
				m_cropScaledRect.bottom -= m_nScaledHt;

				
				if(m_cropScaledRect.top < 0)
				{
					Rect tempRect = new Rect();
					int nTop = (int) (m_cropScaledRect.top / m_fYScale);
					int nBotom = m_cropRect.bottom; 
					tempRect.set(0, Math.abs(nTop), m_cropRect.right, nBotom);
					
					m_cropScaledRect.bottom = Math.abs(m_cropScaledRect.bottom);
					m_cropScaledRect.top = 0;
					
					canvas.drawBitmap(m_orgBmp, 
							  		  tempRect, 
							  		  m_cropScaledRect, 
							  		  m_orgBmpPaint);
					
					break;
				}
			}			
		}		
		else if((m_zoomRect.height() >= m_ViewRect.height()) && (m_zoomRect.width() >= m_ViewRect.width()))
		{
			// The image covers the view both ways, so the crop from setCropRectAndCropScaledRect
			// is drawn once.
			m_cropScaledRect.set(0, 0, m_nScaledWd, m_nScaledHt);
			
			canvas.drawBitmap(m_orgBmp, 
							  m_cropRect, 
							  m_cropScaledRect, 
							  m_orgBmpPaint);
			
		}
		
		super.onDraw(canvas);
		
	}
	
    /**
     * Re-runs the constructor's setup with a new bitmap and window size on an existing view; scale
     * and pan fields are left as they were, so setInitialRect uses the current m_fNewScale.
     */
    void init(Context context, 
    		  Bitmap orgBmp, 
    		  int nWidth, 
    		  int nHeight)
    {
    	m_orgBmp = orgBmp;
        m_nViewWidth = nWidth;
        m_nViewHeight = nHeight;
        m_ViewRect = new Rect();
        m_zoomRect = new Rect();
    	
    	m_ViewRect.set(0, 
    				   0, 
    				   m_nViewWidth, 
    				   m_nViewHeight);
    	
    	DisplayMetrics DM = context.getResources().getDisplayMetrics();
        m_fDeviceXDpi = DM.xdpi;
        m_fDeviceYDpi = DM.ydpi;
        
    	setInitialRect();
        
        m_orgBmpPaint = new Paint();
        m_orgBmpPaint.setAntiAlias(true);
	  	m_orgBmpPaint.setFilterBitmap(true);
	  	m_orgBmpPaint.setDither(true);        
    }
	

	/**
	 * Swaps in a new bitmap, resets all pan and zoom state to scale 1, recomputes crop and tile
	 * sizes, and schedules a redraw.
	 */
	public void setOrgBitmap(Bitmap bmp, float nSimXDpi, float nSimYDpi) 
	{
		m_orgBmp = bmp;
		
		// The window size is kept; only the bitmap and the state derived from it change.
		int nWidth = m_nViewWidth;
        int nHeight = m_nViewHeight;
		m_ViewRect = new Rect();    
		m_zoomRect = new Rect(); 
    	
    	m_ViewRect.set(0, 
    				   0, 
    				   nWidth, 
    				   nHeight);
    	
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
		
		m_fXScale = 1.0f;
		m_fYScale = 1.0f;
		
		m_fOrgXScale = 0;
		m_fOrgYScale = 0;
		m_nScaledWd = m_orgBmp.getWidth();
		m_nScaledHt = m_orgBmp.getHeight();
		m_fXScale = m_fNewScale;
		m_fYScale = m_fNewScale;
		
		m_zoomRect.set(0, 
    				   0, 
    				   m_orgBmp.getWidth(), 
    				   m_orgBmp.getHeight());
		
	    // Both rectangles must exist before setCropRectAndCropScaledRect writes into them.
	    m_cropRect = new Rect();
	    m_cropScaledRect = new Rect();
        
        // Runs while m_ViewRect is still at the origin, so the crop starts at bitmap column 0.
        setCropRectAndCropScaledRect();
                
        //check if canvas height is greater than view's height
        if(m_zoomRect.height() > m_ViewRect.height())
        {
        	//reanchor view to canvas bottom
        	m_ViewRect.bottom = m_zoomRect.bottom;
            // Example: image 800 tall, view 500 gives a window of 300–800, matching the crop,
            // which keeps the bottom rows.
            m_ViewRect.top = m_ViewRect.bottom - m_nViewHeight;
        }          
        
        m_orgBmpPaint = new Paint();
        m_orgBmpPaint.setAntiAlias(true);
	  	m_orgBmpPaint.setFilterBitmap(true);
	  	m_orgBmpPaint.setDither(true);
	  	
        // Triggers onDraw with the new state.
        this.invalidate();		
	}
	
	/**
	 * Picks the bitmap region that fits the view when the scaled image overflows it, keeping the
	 * bottom rows and taking columns from the window's left edge, and sets the tile size from that
	 * region.
	 */
	void setCropRectAndCropScaledRect()
	{
        int nCropWd, nCropHt;
        int nLeft, nRight; 
        int nTop, nBottom;
		int nOrgBmpWd = m_orgBmp.getWidth();
        int nOrgBmpHt = m_orgBmp.getHeight();
        
		if((m_zoomRect.width() > m_ViewRect.width()) && (m_zoomRect.height() > m_ViewRect.height()))
        {        	
        	// Overflow in screen pixels divided by the scale gives overflow in bitmap pixels;
        	// subtracting it from the bitmap width leaves the columns that fit. Example: a
        	// 1000×800 bitmap at scale 1 in a 600×500 view has overflows of 400 and 300, giving a
        	// 600-wide crop over rows 300–800 and a 600×500 tile.
        	nCropWd = (int) ((m_zoomRect.width() - m_ViewRect.width()) / m_fXScale); 
            nCropHt = (int) ((m_zoomRect.height() - m_ViewRect.height()) / m_fYScale);
        	  
            nCropWd = m_orgBmp.getWidth() - nCropWd;
	   		         
            nLeft = (int) (m_ViewRect.left / m_fXScale);
            nRight = nLeft + nCropWd;
            
            // If the window's left edge pushes the crop past the bitmap, the crop slides left and
            // keeps its width.
            if(nRight > m_orgBmp.getWidth())
            {
            	nRight = m_orgBmp.getWidth();
            	nLeft = nRight - nCropWd;
            }          
                                     
            nBottom = m_orgBmp.getHeight();
            // The vertical overflow becomes the top, so rows are dropped from the top and the
            // bottom stays visible, in line with the bottom-anchored window.
            nTop = nCropHt;
            
            if(nTop < 0)
            {
            	nTop = 0;
            	nBottom = m_orgBmp.getHeight();
            }
                        
            m_cropRect.set(nLeft, 
		   			   	   nTop, 
		   			   	   nRight, 
		   			   	   nBottom);            
                        
            // Tile size is the crop size times the scale, truncated to whole pixels.
            m_nScaledWd = (int) (nCropWd * m_fXScale);
            m_nScaledHt = (int) ((nBottom - nTop) * m_fYScale);
                        
            m_cropScaledRect.set(0, 
        		 	 	 		 0, 
        		 	 	 		 m_nScaledWd, 
        		 	 	 		 m_nScaledHt);
        }
		
        else if(m_zoomRect.width() > m_ViewRect.width())
        {
        	//
        	//cal the crop width original image
        	//
        	nCropWd = (int) ((m_zoomRect.width() - m_ViewRect.width()) / m_fXScale); 
        	           	 
        	//
        	//sub the adjust crop rectletr from original image
        	//
        	nCropWd = m_orgBmp.getWidth() - nCropWd;
        	
        	//
        	//nCropHt will be the original image height
        	//
        	nCropHt = m_orgBmp.getHeight();
        
        	//
        	//set crop rect left edge from current view left edge.
        	//
            nLeft = (int) (m_ViewRect.left / m_fXScale);
            nRight = nLeft + nCropWd;
             	
            //
            //check if nRight is greater than original 
            //image width, set it to original image width
            //
            if(nRight > m_orgBmp.getWidth())
            {
            	//
            	//set nRight to original width and nLeft to difference of nRight
            	//and nCropWd
            	//
            	nRight = m_orgBmp.getWidth();
            	nLeft = nRight - nCropWd;
            }  
               	
        	m_cropRect.set(nLeft, 
        			   	   0, 
        			   	   nRight, 
        			   	   nCropHt);
 
        	m_nScaledWd = (int) (nCropWd * m_fXScale);
        	m_nScaledHt = (int) (nCropHt * m_fYScale);
        
        	m_cropScaledRect.set(0, 
        			 	 	 	 0, 
        			 	 	 	 m_nScaledWd, 
        			 	 	 	 m_nScaledHt);
        }
        
        else if(m_zoomRect.height() > m_ViewRect.height())
        {
        	//
        	//cal the crop height of original image
        	//
        	nCropHt = (int) ((m_zoomRect.height() - m_ViewRect.height()) / m_fYScale);      	 
            
        	//
        	//nCropWd will be orignal width of the image
        	//
        	nCropWd = m_orgBmp.getWidth();
        	
        	//
            //set crop rect bottom to original image bottom
            //
            nBottom = m_orgBmp.getHeight();
            // The vertical overflow is used as the top row, leaving the bottom rows that fit.
            nTop = nCropHt;
            
            //
            //check if nBottom is greater than original 
            //image bottom dimension set it to original image bottom's 
            //
            if(nBottom > m_orgBmp.getHeight())
            {
            	//
            	//set nBottom to original bottom's and nTop to 0
            	//
            	nBottom = m_orgBmp.getHeight();
            	nTop = 0;
            }      	
      
        	m_cropRect.set(0, 
        			   	   nTop, 
        			   	   nCropWd, 
        			   	   nBottom);
        	
        	m_nScaledWd = (int) (nCropWd * m_fXScale);
            m_nScaledHt = (int) ((nBottom - nTop) * m_fYScale);
        
        	m_cropScaledRect.set(0, 
        			 	 		 0, 
        			 	 		 m_nScaledWd, 
        			 	 		 m_nScaledHt);	
        }
        
        else 
        { 
        	// The image fits both ways, so the whole bitmap is the source and the tile is the
        	// scaled bitmap.
        	nCropWd = m_orgBmp.getWidth();
        	nCropHt = m_orgBmp.getHeight();
        
        	m_cropRect.set(0, 
        			   	   0, 
        			   	   nCropWd, 
        			   	   nCropHt);
        	
        	m_nScaledWd = (int) (nCropWd * m_fXScale);
        	m_nScaledHt = (int) (nCropHt * m_fYScale);
        
        	m_cropScaledRect.set(0, 
        			 	 	 	 0, 
        			 	 	 	 m_nScaledWd, 
        			 	 	 	 m_nScaledHt);	
        }
	}
	
    /**
     * Resets the window to the origin and the zoom extent to the unscaled bitmap size. If the
     * bitmap is taller than the view, only its bottom m_nViewHeight rows are kept, and the drawn
     * height becomes the view height.
     */
    void setInitialRect()
    {
    	m_ViewRect.set(0, 0, m_nViewWidth, m_nViewHeight);
    	m_fXScale = m_fNewScale;
		m_fYScale = m_fNewScale;
		m_nScaledWd = m_orgBmp.getWidth();
		m_nScaledHt = m_orgBmp.getHeight();
		m_zoomRect.set(0, 
					   0, 
					   m_orgBmp.getWidth(), 
					   m_orgBmp.getHeight());
	    m_cropRect = new Rect();
	    m_cropScaledRect = new Rect();
    	// Example: an 800-row bitmap in a 500-high view crops rows 300–800 and sets the tile
    	// height to 500.
    	if(m_nScaledHt > m_ViewRect.height())
    	{
    		m_cropRect.set(0, 
    					   m_orgBmp.getHeight() - m_nViewHeight, 
    					   m_orgBmp.getWidth(), 
    					   m_orgBmp.getHeight());
    		// onDraw sets m_cropScaledRect afresh in every branch before drawing, so only
    		// m_cropRect and the drawn height here affect the picture.
    		m_nScaledHt = m_nViewHeight;
    		m_cropScaledRect.set(0, 
    							 m_orgBmp.getHeight() - m_nViewHeight, 
    							 m_orgBmp.getWidth(), 
    							 m_orgBmp.getHeight());
    	}
    	else
    	{
    		m_cropRect.set(0, 
    					   0, 
    					   m_orgBmp.getWidth(), 
    					   m_orgBmp.getHeight());
    		m_cropScaledRect.set(0, 
    							 0, 
    							 m_orgBmp.getWidth(), 
    							 m_orgBmp.getHeight());
    	}
    }	

}
