/*
 * Paints a list of colours as equal-height horizontal stripes that fill the view, in list order
 * from top to bottom. onDraw draws one pixel row per colour into a bitmap as wide as the view,
 * then stretches that bitmap over the whole view.
 */
package com.calvolin.dobbylite_viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;

public class ColorStripeView extends View{
	ArrayList<ItemDetails> m_image_detailsClr;
	
	 /**
	  * Keeps a reference to the caller's list, not a copy.
	  */
	 public ColorStripeView(Context context,ArrayList<ItemDetails> clrList) {
	        super(context);
	        m_image_detailsClr = clrList;
	 }
	
	@Override
    protected void onDraw(Canvas canvas)
    {
    	
        super.onDraw(canvas);
        int nNoOfClr = m_image_detailsClr.size();
        int nViewWd = getWidth();
        int nViewHt = getHeight();
        // An empty colour list draws nothing, since createBitmap rejects a zero height.
        if (nNoOfClr == 0)
            return;

        Bitmap bmpClr =null;
        // Needs a laid-out view, since createBitmap rejects a zero width. 4 colours in a 200 px
        // tall view give 50 px stripes.
        bmpClr = Bitmap.createBitmap(nViewWd, nNoOfClr, Bitmap.Config.ARGB_8888);
        // The source is the whole bitmap of one row per colour, and the destination is the full
        // view.
        Rect srcRect = new Rect();
		srcRect.set(0, 0, nViewWd, nNoOfClr);
		Rect destRect = new Rect();
		destRect.set(0, 0, nViewWd,nViewHt);

		Canvas  bmpCanvas = new Canvas (bmpClr);
      Paint clrStripePaint = new Paint();
		for (int i = 0; i < nNoOfClr; i++)
		{
			float[] fRGB = m_image_detailsClr.get(i).getColorValue();
			// Each channel float is cast to int, which drops its fraction, and alpha is fully
			// opaque.
			clrStripePaint.setARGB(255,(int)fRGB[0], (int)fRGB[1], (int)fRGB[2]);
			bmpCanvas.drawLine(0, i, nViewWd, i, clrStripePaint);
		}
		 
		 canvas.drawBitmap(bmpClr, srcRect, destRect, new Paint());	
    }

	 public void setImgDetails(ArrayList<ItemDetails> image_detailsClr) 
	 {
		
		// invalidate schedules a redraw that uses the new list.
		m_image_detailsClr = image_detailsClr;
		invalidate();
		
	}
}
