package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the PDF named by the intent's data, a file:// Uri of a document copied into filesDir
 * (the about-us page or the user guide), in a MuPDF reader view.
 */
public class About_us extends Activity implements FilePicker.FilePickerSupport
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MuPDFCore core;
		try
		{
			core = new MuPDFCore(this, getIntent().getData().getPath());
		}
		catch (Exception e)
		{
			// The copy from assets can fail (see CopyReadAssets), leaving no file to open.
			System.out.println(e);
			TextView text = new TextView(this);
			text.setText("The document could not be opened.");
			setContentView(text);
			return;
		}
		MuPDFReaderView docView = new MuPDFReaderView(this);
		docView.setAdapter(new MuPDFPageAdapter(this, this, core));
		setContentView(docView);
	}

	@Override
	public void performPickFor(FilePicker picker)
	{
		// nothing
	}
}
