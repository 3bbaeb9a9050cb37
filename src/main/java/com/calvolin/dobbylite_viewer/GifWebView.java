/*
 * WebView that loads the progress_bar.gif file from the app's assets as soon as it is built.
 */
package com.calvolin.dobbylite_viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class GifWebView extends WebView 
{
	public GifWebView(Context context, AttributeSet attrs) 
	{		
		  super(context, attrs);
		  loadUrl("file:///android_asset/progress_bar.gif");					
	}
}
