/*
 * Builds a test screen. It decodes a drawable, wraps it in a 1000 by 5000 Image_List view, draws
 * that once onto an off-screen bitmap of the same size, and adds it to the "lin" layout at that
 * size. It then opens and closes each file in a fixed folder under the app's files directory, and
 * shows a "Not" toast if one cannot be opened.
 */
package com.calvolin.dobbylite_viewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Testing_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testing_);
		
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.add_image);
		Image_List im = new Image_List(getApplicationContext() , bm , 1000 , 5000);
		Bitmap temp_bmp = Bitmap.createBitmap(1000, 5000 , Bitmap.Config.ARGB_8888); 
		Canvas canvas = new Canvas(temp_bmp);
		im.draw(canvas);
		im.setLayoutParams(new ViewGroup.LayoutParams(1000 , 5000));
		LinearLayout ll = (LinearLayout)findViewById(R.id.lin);
		ll.addView(im);
		
		 File f = new File("/data/data/com.calvolin.dobbylite_viewer/files/DobbyCollection/d2227af9-d471-40da-b44b-a14e4d4ee729");
		 FileInputStream data = null;
		 
		 try {
	            // make sure it's a directory
	            if (f.isDirectory()) 
	            {
	            	File []ff= f.listFiles();
	            
                    for (int i = 0; i < ff.length; i++) 
                    {
                          // Each file is only opened and closed again; none of its bytes are read.
                          data = new FileInputStream(ff[i]);
                          data.close();
                    }
            }
        } catch (FileNotFoundException e) {
              Toast.makeText(getBaseContext(), "Not",Toast.LENGTH_LONG).show();
        } catch (IOException e) {
              e.printStackTrace();
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.testing_, menu);
		// Returning true makes the inflated menu appear.
		return true;
	}

}
