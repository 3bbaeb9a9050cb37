/*
 * Builds a PDF report of woven design colourways with iText and shows it in a MuPDF reader view
 * inside the activity. The list of PDF_Document entries arrives as a serializable intent extra.
 * Each entry supplies names, counts and yarn colours, while its design bitmap is read from an
 * app-private file named by its list index. Every report generator writes the same
 * external-storage path, and the caller then reopens that file through openFile and rebuilds the
 * view with createUI, so generation must finish before the file is opened. The tile, table, rule,
 * logo and footer helpers each return a fresh iText element that the generators place at absolute
 * page coordinates.
 */
package com.artifex.mupdfdemo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Font.FontFamily;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.calvolin.JSONCommunicator.UserInfo;
import com.calvolin.dobbydocdata.TDSColor;
import com.calvolin.dobbylite_viewer.R;
import com.calvolin.globalstruct.PDF_Document;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

/**
 * Activity that owns the MuPDF view and the report generators; performPickFor is required by
 * FilePicker.FilePickerSupport and does nothing here.
 */
public class Test extends Activity implements FilePicker.FilePickerSupport
{
	/**
	 * Selects the branch of getReportDesignImage that sizes the report bitmap from each entry's
	 * warp and weft densities and tiles the design at full size. When false, the densities come
	 * halved from the intent extras and tiles are drawn at half size.
	 */
	Boolean m_bIsDsnSim = true;
	/* The core rendering instance */
	private MuPDFCore    core;
	/**
	 * Path of the last file passed to openFile. The mail button attaches it and
	 * onSaveInstanceState keys the saved page on it. It is set even when opening fails.
	 */
	private String       mFileName;
	/**
	 * Rebuilt by each createUI call; onSaveInstanceState reads its displayed page index.
	 */
	private MuPDFReaderView mDocView;
	/**
	 * Launch intent, kept so getReportDesignImage can read the SimXDpi and SimYDpi extras.
	 */
	Intent intent;
	/**
	 * One entry per colourway, in the order the report lays them out. The list index is also the
	 * name of the app-private file holding that colourway's design bitmap.
	 */
	ArrayList<PDF_Document> m_pdfDoc;
	/**
	 * Set by the layout dialog's handlers before each regeneration.
	 */
	int m_nSelectedLayout;
	
	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}
	/**
	 * Stores path, then tries to build a MuPDFCore from it. Any exception is printed and turned
	 * into a null return. The callers assign the result straight to core, so a failed open leaves
	 * core null, and createUI then leaves the current content in place.
	 */
	private MuPDFCore openFile(String path)
	{
		mFileName = path;
		System.out.println("Trying to open "+path);
		try
		{
			core = new MuPDFCore(this, path);
		}
		catch (Exception e)
		{
			System.out.println(e);
			return null;
		}
		return core;
	}

	/**
	 * Same pattern as openFile for an in-memory document: the core field and the return value hold
	 * the new core, or null comes back on any exception. mFileName is left unchanged.
	 */
	private MuPDFCore openBuffer(byte buffer[])
	 {
		System.out.println("Trying to open byte buffer");
		try
	    {
			core = new MuPDFCore(this, buffer);
	    }
	    catch (Exception e)
	    {
	        System.out.println(e);
	        return null;
	    }
	    return core;
	}
	
	/**
	 * Sets up the custom action bar and forces portrait on non-tablet devices. On creation it
	 * reads the colourway list, writes the single-design report and opens it. The action bar
	 * title, mail icon and report-layout text are then wired. Every handler uses views from
	 * reportView, which is why reportView is inflated first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final ActionBar actionBar = getActionBar();
		final View reportView = LayoutInflater.from(this).inflate(R.layout.report_action_layout, null);
		actionBar.setCustomView(reportView);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.show();
		
		final UserInfo userInfo = UserInfo.getInstance();
		if(!userInfo.isTab(this.getApplicationContext()))
		{
			//if this is not tab, set screen orientation to portrait
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// core starts null for a new activity, so the report is generated and opened here.
		// Generation has to come before openFile, because openFile reads the file that
		// generate1Page1DesignReport writes.
		if (core == null)
		{
			intent = getIntent();
			// The generators and the layout dialog call m_pdfDoc.size(), so this extra must be
			// present.
			m_pdfDoc = (ArrayList<PDF_Document>)getIntent().getSerializableExtra("PDF_DOCCUMENT");
			String path = Environment.getExternalStorageDirectory()+"/Pdf/test.pdf";
					generate1Page1DesignReport();
			core = openFile(path);
		}
		createUI();

		//Tapping the application title goes back
		TextView title = (TextView)reportView.findViewById(R.id.Application_Title);
		title.setOnClickListener(new OnClickListener() {

			// Tapping the title behaves like the back key, which finishes the activity.
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ImageView send_mail = (ImageView)reportView.findViewById(R.id.option_image);
		// Sends the current report file as an attachment through an app the user picks from those
		// handling the message/rfc822 type.
		send_mail.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("message/rfc822");
				// Uri.fromFile gives a file URI for mFileName, the last path passed to openFile.
				email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mFileName)));
				startActivity(Intent.createChooser(email, "Choose an Email client :"));
			}
		});
		//Click action for Report_layout option
		TextView report = (TextView)reportView.findViewById(R.id.Report_layout);
		report.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The dialog is pinned near the top: gravity TOP with horizontal centering, plus
				// the x and y offsets of 10 and 75 applied to the window attributes.
				final Dialog dialog = new Dialog(Test.this, R.style.FullHeightDialog);
				dialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL); //Set at top and center horizonatally
				WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
				wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
				wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				wmlp.x = 10;   //x position
				wmlp.y = 75;   //y position
				// Six or more colourways select the layout that has a fourth option; the same test
				// below decides whether report_layout4 is looked up and wired.
				if(m_pdfDoc.size() >= 6)
				{
					dialog.setContentView(R.layout.report_dialog_layout_advanced);
				}
				else
				{
					dialog.setContentView(R.layout.report_dialog_layout);
				}
				dialog.show();
				// The attributes are applied after show, and dimming is cleared so the report
				// behind the dialog is not darkened.
				dialog.getWindow().setAttributes(wmlp);
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 

				//Report1 dialog
				ImageView layout1 = (ImageView)dialog.findViewById(R.id.report_layout1);
				layout1.setOnClickListener(new OnClickListener() {

					// Each option follows the same order: dismiss, record the layout number,
					// rewrite test.pdf with the chosen generator, reopen it and rebuild the reader
					// view over the new core.
					public void onClick(View v) {
						dialog.dismiss();
						m_nSelectedLayout = 1;
						String path = Environment.getExternalStorageDirectory()+"/Pdf/test.pdf";
						generate1Page1DesignReport();
						core = openFile(path);
						createUI();
					}
				});

				ImageView layout2 = (ImageView)dialog.findViewById(R.id.report_layout2);
				layout2.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
						m_nSelectedLayout = 2;
						generate1Page2DesignReport();
						String path = Environment.getExternalStorageDirectory()+"/Pdf/test.pdf";
						core = openFile(path);
						createUI();
					}
				});

				ImageView layout3 = (ImageView)dialog.findViewById(R.id.report_layout3);
				layout3.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
						m_nSelectedLayout = 3;
						generate1Page3DesignReport();
						String path = Environment.getExternalStorageDirectory()+"/Pdf/test.pdf";
						core = openFile(path);
						createUI();
					}
				});

				// Waterfall option, which puts all colourways on one page in two columns.
				if(m_pdfDoc.size() >= 6)
				{
					ImageView layout4 = (ImageView)dialog.findViewById(R.id.report_layout4);
					layout4.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							dialog.dismiss();
							m_nSelectedLayout = 3;
							generate1Page4DesignReport();
							String path = Environment.getExternalStorageDirectory()+"/Pdf/test.pdf";
							core = openFile(path);
							createUI();
						}
					});
				}
			}
		});

	}
	
	/**
	 * Does nothing when core is null. Otherwise it creates a fresh reader view bound to the
	 * current core, places it in a new gray RelativeLayout and makes that the activity content,
	 * replacing any earlier view.
	 */
	public void createUI()
	{
		if (core != null)
		{
			mDocView = new MuPDFReaderView(this) {
				@Override
				protected void onMoveToChild(int i) {
					// Ignores page moves that arrive while no document is open.
					if (core == null)
						return;
					super.onMoveToChild(i);
				}
				@Override
				protected void onHit(Hit item) {
					MuPDFView pageView = (MuPDFView) mDocView.getDisplayedView();
					if (pageView != null)
						pageView.deselectAnnotation();
				}
			};
			// The adapter reads pages from the core current at this call, so each regeneration
			// needs a new createUI.
			mDocView.setAdapter(new MuPDFPageAdapter(this, this, core));
			makeButtonsView();
		
				RelativeLayout layout = new RelativeLayout(this);			
				layout.addView(mDocView);
				layout.setBackgroundColor(Color.GRAY);
				setContentView(layout);
		}
	}
	
	/**
	 * Saves the file name in the bundle. It also saves the page shown, in the activity's private
	 * preferences, under a key made of "page" followed by the file path, so each file keeps its
	 * own page.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	    if (mFileName != null && mDocView != null) {
	        outState.putString("FileName", mFileName);
	        // Store current page in the prefs against the file name
	        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	        SharedPreferences.Editor edit = prefs.edit();
	        edit.putInt("page" + mFileName, mDocView.getDisplayedViewIndex());
	        // commit writes synchronously, so the page index is stored before the state save
	        // returns.
	        edit.commit();
	    }
	}

	private void printDoc()
	{
		if (!core.fileFormat().startsWith("PDF"))
		{
			return;
		}
		final Intent myIntent = getIntent();
		Uri docUri = myIntent != null ? myIntent.getData() : null;
		if (docUri == null) {
			return;
		}
	
		if (docUri.getScheme() == null) {
			docUri = Uri.parse("file://" + docUri.toString());
		}
	}

	private void makeButtonsView() {
		LayoutInflater inflater = getLayoutInflater();
		inflater.inflate(R.layout.buttons, null);
	}
	@Override
	public void performPickFor(FilePicker picker) {
		// nothing
	}

	/**
	 * Writes one page per colourway to test.pdf. Each page has the header logo and rule, the tiled
	 * design at 535.5 by 611 points, and the yarn colour table and design details under it. The
	 * footer rule, band and two text strings close the page. Coordinates use iText's bottom-left
	 * origin, so larger y values are higher on the page.
	 */
	public void generate1Page1DesignReport()
	{
		String path = Environment.getExternalStorageDirectory()+"/Pdf/test.pdf";
		File myFile = new File(path);
		// mkdir creates just the Pdf directory; the storage root above it must already exist.
		if(!myFile.exists())
		{
			String parent = myFile.getParent();
			File pdfdir = new File(parent);
			pdfdir.mkdir();
		}
		Document myDoc = new Document();

		// The page is 577.5 by 817.5 points. With fLeft 21, the 535.5-point images end at 556.5,
		// leaving 21 points on each side.
		float fLeft = 21, fPageLeft = 0;
		float fImgWidth = 535.5f, fImgHeight = 611;              //743-132
		float fPageWidth = 577.5f, fPageHeight = 817.5f;         //842-24.5
		Rectangle rect = new Rectangle(fPageLeft, 0, fPageWidth, fPageHeight);
		myDoc.setPageSize(rect);

		try 
		{
			// A FileNotFoundException or DocumentException is printed and the method returns; the
			// caller then reopens whatever file is on disk.
			PdfWriter pWriter = PdfWriter.getInstance(myDoc, new FileOutputStream(myFile));
			myDoc.addTitle("Calvolin");
			
			int nNoOfPages =m_pdfDoc.size(); 
			myDoc.setPageCount(nNoOfPages);
			myDoc.open();
			for(int i = 0; i < nNoOfPages; i++)
			{
				// Logo and rule sit above the design: the logo spans 760.75 to 796 points and the
				// rule lies at 750.25.
				Image iTextImage = getReportLogo();
				iTextImage.scaleAbsolute(174,35.25f);
				iTextImage.setAbsolutePosition(fLeft, 760.75f);
				myDoc.add(iTextImage);

				iTextImage = getReportLineImage();
				iTextImage.scaleAbsolute(fImgWidth, 1);
				iTextImage.setAbsolutePosition(fLeft, 750.25f);
				myDoc.add(iTextImage);
				
				// The density arguments size the bitmap so it carries about that many pixels per
				// inch once scaled to 535.5 by 611 points. A null image ends the loop, so later
				// colourways get no page.
				iTextImage = getReportDesignImage(i, 1 ,m_pdfDoc.get(i).m_nWarpDensity,m_pdfDoc.get(i).m_nWeftDensity);
				if(iTextImage == null)
				{
					break;
				}
				iTextImage.scaleAbsolute(fImgWidth, fImgHeight);
				// A bottom edge at 130 puts the top at 741, just below the header rule at 750.25.
				iTextImage.setAbsolutePosition(fLeft, 130); 
				myDoc.add(iTextImage);
				
				PdfPTable WarpWeftTable = getReportWarpWeftTable(i);
				
				// writeSelectedRows takes the table's top-left corner. The colour table hangs down
				// from y 120 at the left margin, and the details table starts at x 380 on the same
				// line.
				WarpWeftTable.writeSelectedRows(0, -1, fLeft, 120, pWriter.getDirectContent());
				
				PdfPTable designNameTable = getReportDesignInfoTable(i);
	            designNameTable.writeSelectedRows(0, -1, 380, 120, pWriter.getDirectContent());
				
				// The full-width rule at 28 points lies on the top edge of the 28-point footer
				// band drawn next at the origin.
				iTextImage = getReportLineImage();
				iTextImage.scaleAbsolute(fPageWidth, 1);
				iTextImage.setAbsolutePosition(0, 28);
				myDoc.add(iTextImage);
				
				Image footerIm = getReportFooterImage();
				footerIm.setAbsolutePosition(0, 0);
				myDoc.add(footerIm);
				
				//Copyright and calvolin footer text
				BaseFont cellTextFont = null;
				try {
					// Standard Helvetica in the Windows code page, not embedded; it is used for
					// both footer strings.
					cellTextFont=BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
				} catch (IOException e) {
					e.printStackTrace();
				}
	            PdfContentByte pdfContext = pWriter.getDirectContent();
	            pdfContext.saveState();
	            pdfContext.beginText();
	            // moveText is relative: the first string starts at (21, 14) and the second 460
	            // points further right, at x 481 on the same baseline.
	            pdfContext.moveText(fLeft, 14);
	            pdfContext.setFontAndSize(cellTextFont,9);
	            pdfContext.showText("This Design is created in Calvolin DobbyLite");
	            pdfContext.moveText(460, 0);
	            pdfContext.setFontAndSize(cellTextFont,9);
	            pdfContext.showText("Copyright2014");
	            pdfContext.endText();
	            pdfContext.restoreState();

				// Starts the next colourway's page; everything drawn above belongs to the current
				// one.
				myDoc.newPage();
			}
			myDoc.close();
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (DocumentException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Two colourways per page with 275.25-point images. The upper one spans 464 to 739.25 and the
	 * lower one 109.75 to 385, each with its tables 9 points under the image. nClrWay runs across
	 * pages and is advanced after each slot whether or not the slot was filled.
	 */
	public void generate1Page2DesignReport()
	{
		String path = Environment.getExternalStorageDirectory()+"/Pdf/test.pdf";
		File myFile = new File(path);
		if(!myFile.exists())
		{
			String parent = myFile.getParent();
			File pdfdir = new File(parent);
			pdfdir.mkdir();
		}
		Document myDoc = new Document();

		float fLeft = 21, fPageLeft = 0;
		float fImgWidth = 535.5f, fImgHeight = 275.25f;
		float fPageWidth = 577.5f, fPageHeight = 817.5f;
		Rectangle rect = new Rectangle(fPageLeft, 0, fPageWidth, fPageHeight);
		myDoc.setPageSize(rect);

		try 
		{
			PdfWriter pWriter = PdfWriter.getInstance(myDoc, new FileOutputStream(myFile));
			pWriter.setBoxSize("HeaderFooterBox", new Rectangle(0, 0, fPageWidth, 817));
			myDoc.addTitle("Calvolin");
			
			int nClrWay = 0;
			int nNoOfClrWay = m_pdfDoc.size(); 
			int nNoOfPages;
			// Ceiling division: 5 colourways give 5 / 2 + 1 = 3 pages, and on the third page only
			// the upper slot, index 4, is drawn.
			if(nNoOfClrWay % 2 == 0)
			{
				nNoOfPages = nNoOfClrWay/2;
			}
			else
			{		
				nNoOfPages = nNoOfClrWay/2 + 1;
			}
			myDoc.setPageCount(nNoOfPages);
			myDoc.open();
			
			for(int i = 0; i < nNoOfPages; i++)
			{
				Image iTextImage = getReportLogo();
				iTextImage.scaleAbsolute(174,35.25f);
				iTextImage.setAbsolutePosition(fLeft, 760.75f);
				myDoc.add(iTextImage);

				iTextImage = getReportLineImage();
				iTextImage.scaleAbsolute(fImgWidth, 1);
				iTextImage.setAbsolutePosition(fLeft, 750.25f);
				myDoc.add(iTextImage);


				// The bounds check leaves a slot empty on the last page when the count is odd.
				if(nClrWay < nNoOfClrWay)
				{
					iTextImage = getReportDesignImage(nClrWay, 2,m_pdfDoc.get(nClrWay).m_nWarpDensity,m_pdfDoc.get(nClrWay).m_nWeftDensity);
					iTextImage.scaleAbsolute(fImgWidth, fImgHeight);
					iTextImage.setAbsolutePosition(fLeft, 464);
					myDoc.add(iTextImage);
					
					PdfPTable WarpWeftTable = getReportWarpWeftTable(nClrWay);
					
					WarpWeftTable.writeSelectedRows(0, -1, fLeft, 455, pWriter.getDirectContent());
					
					PdfPTable designNameTable = getReportDesignInfoTable(nClrWay);
				     designNameTable.writeSelectedRows(0, -1, 380, 455, pWriter.getDirectContent());
				}
				nClrWay++;
				
				if(nClrWay < nNoOfClrWay)
				{
					iTextImage = getReportDesignImage(nClrWay, 2,m_pdfDoc.get(nClrWay).m_nWarpDensity,m_pdfDoc.get(nClrWay).m_nWeftDensity);
					iTextImage.scaleAbsolute(fImgWidth, fImgHeight);
					iTextImage.setAbsolutePosition(fLeft, 109.75f);
					myDoc.add(iTextImage);
					
					PdfPTable WarpWeftTable = getReportWarpWeftTable(nClrWay);
					
					WarpWeftTable.writeSelectedRows(0, -1, fLeft, 100, pWriter.getDirectContent());
					
					PdfPTable designNameTable = getReportDesignInfoTable(nClrWay);
				    // The lower slot's details table starts at x 350, where the upper slot's
				    // starts at 380.
				    designNameTable.writeSelectedRows(0, -1, 350, 100, pWriter.getDirectContent());
				}
				nClrWay++;
				
				iTextImage = getReportLineImage();
				iTextImage.scaleAbsolute(fPageWidth, 1);
				iTextImage.setAbsolutePosition(0, 28);
				myDoc.add(iTextImage);
				
				Image footerIm = getReportFooterImage();
				footerIm.setAbsolutePosition(0, 0);
				myDoc.add(footerIm);
				
				BaseFont cellTextFont = null;
				try {
					cellTextFont=BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
				} catch (IOException e) {
					e.printStackTrace();
				}
	            PdfContentByte pdfContext = pWriter.getDirectContent();
	            pdfContext.saveState();
	            pdfContext.beginText();
	            pdfContext.moveText(fLeft, 14);
	            pdfContext.setFontAndSize(cellTextFont,9);
	            pdfContext.showText("This Design is created in Calvolin DobbyLite");
	            pdfContext.moveText(460, 0);
	            pdfContext.setFontAndSize(cellTextFont,9);
	            pdfContext.showText("Copyright2014");
	            pdfContext.endText();
	            pdfContext.restoreState();

				myDoc.newPage();
			}
			myDoc.close();
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (DocumentException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Three colourways per page with 163.5-point images at bottoms 577.75, 343.25 and 104.75. The
	 * top image ends at 577.75 + 163.5 = 741.25, under the header rule. Each image's tables hang
	 * from 4 points below its bottom.
	 */
	public void generate1Page3DesignReport()
	{
		String path = Environment.getExternalStorageDirectory()+"/Pdf/test.pdf";
		File myFile = new File(path);
		if(!myFile.exists())
		{
			String parent = myFile.getParent();
			File pdfdir = new File(parent);
			pdfdir.mkdir();
		}
		Document myDoc = new Document();

		float fLeft = 21, fPageLeft = 0;
		float fImgWidth = 535.5f, fImgHeight = 163.5f;
		float fPageWidth = 577.5f, fPageHeight = 817.5f;
		Rectangle rect = new Rectangle(fPageLeft, 0, fPageWidth, fPageHeight);
		myDoc.setPageSize(rect);
		try 
		{
			PdfWriter pWriter = PdfWriter.getInstance(myDoc, new FileOutputStream(myFile));
			pWriter.setBoxSize("HeaderFooterBox", new Rectangle(0, 0, fPageWidth, fPageHeight));
			myDoc.addTitle("Calvolin");
			
			int nClrWay = 0;
			int nNoOfClrWay = m_pdfDoc.size(); 
			int nNoOfPages;
			// Same ceiling rule: 7 colourways give 7 / 3 + 1 = 3 pages, and the last page holds
			// only index 6, in its top slot.
			if(nNoOfClrWay%3 == 0)
			{
				nNoOfPages = nNoOfClrWay/3;
			}
			else
			{
				nNoOfPages = nNoOfClrWay/3 + 1;
			}		
			
			myDoc.setPageCount(nNoOfPages);
			myDoc.open();
			
			for(int i = 0; i < nNoOfPages; i++)
			{
				Image iTextImage = getReportLogo();
				iTextImage.scaleAbsolute(174,35.25f);
				iTextImage.setAbsolutePosition(fLeft, 760.75f);
				myDoc.add(iTextImage);

				iTextImage = getReportLineImage();
				iTextImage.scaleAbsolute(fImgWidth, 1);
				iTextImage.setAbsolutePosition(fLeft, 750.25f);
				myDoc.add(iTextImage);

				if(nClrWay < nNoOfClrWay)
				{
					iTextImage = getReportDesignImage(nClrWay, 3,m_pdfDoc.get(nClrWay).m_nWarpDensity,m_pdfDoc.get(nClrWay).m_nWeftDensity);
					iTextImage.scaleAbsolute(fImgWidth, fImgHeight);
					iTextImage.setAbsolutePosition(fLeft, 577.75f);
					myDoc.add(iTextImage);
					
					PdfPTable WarpWeftTable = getReportWarpWeftTable(nClrWay);
					
					WarpWeftTable.writeSelectedRows(0, -1, fLeft, 573.75f, pWriter.getDirectContent());
					
					PdfPTable designNameTable = getReportDesignInfoTable(nClrWay);
	                designNameTable.writeSelectedRows(0, -1, 380, 573.75f, pWriter.getDirectContent());
				}
				nClrWay++;
				
				if(nClrWay < nNoOfClrWay)
				{
					iTextImage = getReportDesignImage(nClrWay, 3,m_pdfDoc.get(nClrWay).m_nWarpDensity,m_pdfDoc.get(nClrWay).m_nWeftDensity);
					iTextImage.scaleAbsolute(fImgWidth, fImgHeight);
					iTextImage.setAbsolutePosition(fLeft, 343.25f);
					myDoc.add(iTextImage);
					
					PdfPTable WarpWeftTable = getReportWarpWeftTable(nClrWay);
					
					WarpWeftTable.writeSelectedRows(0, -1, fLeft, 339.25f, pWriter.getDirectContent());
					
					PdfPTable designNameTable = getReportDesignInfoTable(nClrWay);
				     designNameTable.writeSelectedRows(0, -1, 380, 339.25f, pWriter.getDirectContent());
				}
				nClrWay++;
				
				if(nClrWay < nNoOfClrWay)
				{
					iTextImage = getReportDesignImage(nClrWay, 3,m_pdfDoc.get(nClrWay).m_nWarpDensity,m_pdfDoc.get(nClrWay).m_nWeftDensity);
					iTextImage.scaleAbsolute(fImgWidth, fImgHeight);
					iTextImage.setAbsolutePosition(fLeft, 104.75f);
					myDoc.add(iTextImage);
					
					PdfPTable WarpWeftTable = getReportWarpWeftTable(nClrWay);
					
					WarpWeftTable.writeSelectedRows(0, -1, fLeft, 100.75f, pWriter.getDirectContent());
					
					PdfPTable designNameTable = getReportDesignInfoTable(nClrWay);
				     designNameTable.writeSelectedRows(0, -1, 380, 100.75f, pWriter.getDirectContent());
				}
				nClrWay++;
				
				iTextImage = getReportLineImage();
				iTextImage.scaleAbsolute(fPageWidth, 1);
				iTextImage.setAbsolutePosition(0, 28);
				myDoc.add(iTextImage);

				Image footerIm = getReportFooterImage();
				footerIm.setAbsolutePosition(0, 0);
				myDoc.add(footerIm);
				
				BaseFont cellTextFont = null;
				try {
					cellTextFont=BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
				} catch (IOException e) {
					e.printStackTrace();
				}
	            PdfContentByte pdfContext = pWriter.getDirectContent();
	            pdfContext.saveState();
	            pdfContext.beginText();
	            pdfContext.moveText(fLeft, 14);
	            pdfContext.setFontAndSize(cellTextFont,9);
	            pdfContext.showText("This Design is created in Calvolin DobbyLite");
	            pdfContext.moveText(460, 0);
	            pdfContext.setFontAndSize(cellTextFont,9);
	            pdfContext.showText("Copyright2014");
	            pdfContext.endText();
	            pdfContext.restoreState();

				myDoc.newPage();
			}
			myDoc.close();
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (DocumentException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws every colourway on one page as a waterfall: two columns of 156-point-wide tiles
	 * running down from y 722.25. Each tile has a one-column details table on its right, centred
	 * on the tile. The first tile of each column is twice as tall as the rest. The dialog offers
	 * this layout only for six or more colourways.
	 */
	public void generate1Page4DesignReport()
	{
		String path = Environment.getExternalStorageDirectory()+"/Pdf/test.pdf";
		File myFile = new File(path);
		if(!myFile.exists())
		{
			String parent = myFile.getParent();
			File pdfdir = new File(parent);
			pdfdir.mkdir();
		}
		Document myDoc = new Document();

		// fLeft is 40 for the header and left column and is moved to 320 for the right column.
		float fLeft = 40, fPageLeft = 0;
		float fImgWidth = 156;
		float fPageWidth = 577.5f, fPageHeight = 817.5f;
		Rectangle rect = new Rectangle(fPageLeft, 0, fPageWidth, fPageHeight);
		myDoc.setPageSize(rect);
		try 
		{
			PdfWriter pWriter = PdfWriter.getInstance(myDoc, new FileOutputStream(myFile));
			pWriter.setBoxSize("HeaderFooterBox", new Rectangle(0, 0, fPageWidth, fPageHeight)); 
			myDoc.addTitle("Calvolin");
			
			int nNoOfClrWay = m_pdfDoc.size(); 
			int nNoOfPages;
			if(nNoOfClrWay%3 == 0)
			{
				nNoOfPages = nNoOfClrWay/3;
			}
			else
			{
				nNoOfPages = nNoOfClrWay/3 + 1;
			}		
			
			myDoc.setPageCount(nNoOfPages);
			myDoc.open();
			
			Image iTextImage = getReportLogo();
			iTextImage.scaleAbsolute(174,35.25f);
			iTextImage.setAbsolutePosition(fLeft, 760.75f);
			myDoc.add(iTextImage);

			iTextImage = getReportLineImage();
			// The header rule keeps the 535.5-point width of the other layouts but starts at x 40
			// here.
			iTextImage.scaleAbsolute(535.5f, 1);
			iTextImage.setAbsolutePosition(fLeft, 750.25f);
			myDoc.add(iTextImage);

			
			int LeftSide;
			int RightSide;
			float firstDsnHeight;
			float restDsnHeight;
			
			//The first design of each column gets twice the height of the rest
			if(nNoOfClrWay%2 == 0)
			{
				// An odd count puts the extra colourway in the left column; 7 gives 4 left and 3
				// right.
				LeftSide = nNoOfClrWay / 2;
				RightSide = nNoOfClrWay / 2;
				// 500 / LeftSide is integer division done before the float conversion. 7
				// colourways give 500 / 4 = 125, so the first tile is 250 and the rest 125, ending
				// at 722.25 - 625 = 97.25. 6 colourways give 166, so the heights 332, 166 and 166
				// end at 58.25, still above the footer rule at 28.
				float temp =(500 / LeftSide);
				firstDsnHeight = temp * 2;
				restDsnHeight = temp;
			}
			else
			{		
				LeftSide = nNoOfClrWay / 2 + 1;
				RightSide = nNoOfClrWay / 2;
				float temp =(500 / LeftSide);
				firstDsnHeight = temp * 2;
				restDsnHeight = temp;
			}
			
			PdfPTable designNameTable;
			
			// Top edge of both columns. Each tile lowers startpos by its own height before being
			// placed, so startpos is the bottom of the tile being drawn.
			float startpos = 722.25f;
			
			for(int i = 0; i < LeftSide; i++)
			{
				if(i == 0)
				{
					// The index is both the bitmap file name and the m_pdfDoc position.
					iTextImage = createWaterfallImage(i, fImgWidth, firstDsnHeight, true);
					startpos -= firstDsnHeight;
					iTextImage.scaleAbsolute(fImgWidth, firstDsnHeight);
					designNameTable = getReportDesignInfoTable_forWaterFall(i);
					  // The table x is the tile's right edge plus 4 points (40 + 156 + 4 = 200).
					  // Its top is the tile's vertical centre, e.g. 472.25 + 125 = 597.25 for a
					  // 250-point first tile with 7 colourways.
					  designNameTable.writeSelectedRows(0, -1, fLeft + fImgWidth + 4, firstDsnHeight/2 + startpos, pWriter.getDirectContent());  
				}
				else{
						iTextImage = createWaterfallImage(i, fImgWidth, restDsnHeight, false);
						startpos -= restDsnHeight;
						iTextImage.scaleAbsolute(fImgWidth, restDsnHeight);
						designNameTable = getReportDesignInfoTable_forWaterFall(i);
					    designNameTable.writeSelectedRows(0, -1, fLeft + fImgWidth + 4, restDsnHeight/2 + startpos, pWriter.getDirectContent());
					     
					
				}
				iTextImage.setAbsolutePosition(fLeft, startpos);
				myDoc.add(iTextImage);
				
			}
			
			
			//for right column
			fLeft = 320;
			// The right column restarts from the same top. fLeft stays 320 for the rest of the
			// method.
			startpos = 722.25f;
			// The right column continues the index from LeftSide, so 7 colourways draw indices 4
			// to 6 here, with tables at x 320 + 160 = 480.
			for(int i = LeftSide ; i < LeftSide + RightSide; i++)
			{
				
				if(i == LeftSide )
				{
					iTextImage = createWaterfallImage(i, fImgWidth, firstDsnHeight, true);
					iTextImage.scaleAbsolute(fImgWidth, firstDsnHeight);
					startpos -= firstDsnHeight;
					 designNameTable = getReportDesignInfoTable_forWaterFall(i);
					  designNameTable.writeSelectedRows(0, -1, fLeft + fImgWidth + 4, firstDsnHeight/2 + startpos, pWriter.getDirectContent());
					  
				}else{
					iTextImage = createWaterfallImage(i, fImgWidth, restDsnHeight, false);
					startpos -= restDsnHeight;
					iTextImage.scaleAbsolute(fImgWidth, restDsnHeight);
					designNameTable = getReportDesignInfoTable_forWaterFall(i);
				    designNameTable.writeSelectedRows(0, -1, fLeft + fImgWidth + 4, restDsnHeight/2 + startpos, pWriter.getDirectContent());
				     
				}
				iTextImage.setAbsolutePosition(fLeft, startpos);
				myDoc.add(iTextImage);	
			}
			
			
			iTextImage = getReportLineImage();
			iTextImage.scaleAbsolute(fPageWidth, 1);
			iTextImage.setAbsolutePosition(0, 28);
			myDoc.add(iTextImage);

			Image footerIm = getReportFooterImage();
			footerIm.setAbsolutePosition(0, 0);
			myDoc.add(footerIm);
			
			BaseFont cellTextFont = null;
			try {
				cellTextFont=BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
			} catch (IOException e) {
				e.printStackTrace();
			}
	        PdfContentByte pdfContext = pWriter.getDirectContent();
	        pdfContext.saveState();
	        pdfContext.beginText();
	        // The footer text restates 21 as its x, since fLeft is now 320.
	        pdfContext.moveText(21, 14);
	        pdfContext.setFontAndSize(cellTextFont,9);
	        pdfContext.showText("This Design is created in Calvolin DobbyLite");
	        pdfContext.moveText(460, 0);
	        pdfContext.setFontAndSize(cellTextFont,9);
	        pdfContext.showText("Copyright2014");
	        pdfContext.endText();
	        pdfContext.restoreState();

			myDoc.newPage();  
			myDoc.close();
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (DocumentException e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Report Logo Image
	 */
	public Image getReportLogo()
    {
    	// Decodes the drawable, re-encodes it as PNG bytes and hands those to iText. Any iText or
    	// I/O failure is printed and null is returned.
    	Image Im=null;
    	Bitmap bmpLogo = BitmapFactory.decodeResource(getResources(), R.drawable.layout1_logo_high_res);
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmpLogo.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bytebuffer = baos.toByteArray();
		try {
			Im = Image.getInstance(bytebuffer);
		} catch (BadElementException e1) {
			
			e1.printStackTrace();
		} catch (MalformedURLException e1) {
			
			e1.printStackTrace();
		} catch (IOException e1) {
			
			e1.printStackTrace();
		}
    	return Im;
    }
    
    /**
     * Report Line Image
     */
    public Image getReportLineImage()
    {
    	// A 500 by 1 pixel bitmap filled with light gray. Callers stretch it with scaleAbsolute to
    	// the rule length they need, 1 point high.
    	Image Im=null;
    	Bitmap bmpLine=Bitmap.createBitmap(500,1,Bitmap.Config.ARGB_8888);
		Canvas lineCanvas=new Canvas(bmpLine);
		lineCanvas.drawColor(Color.rgb(200,199,199));
		ByteArrayOutputStream bmpLinebaos = new ByteArrayOutputStream();
		bmpLine.compress(Bitmap.CompressFormat.PNG, 100, bmpLinebaos);
		byte[] bmpLineBytebuffer = bmpLinebaos.toByteArray();
		try {
			Im = Image.getInstance(bmpLineBytebuffer);
		} catch (BadElementException e1) {
			
			e1.printStackTrace();
		} catch (MalformedURLException e1) {
			
			e1.printStackTrace();
		} catch (IOException e1) {
			
			e1.printStackTrace();
		}
    	return Im;
    }
    
    /**
     * Set Design Image 
     */
    public Image getReportDesignImage(int nClrWay, int nNoOfDesign, float warpDensity, float weftDensity)
    {
    	// Report sizes in points for 1, 2 and 3 designs per page match the generators' image
    	// heights. Any other count leaves both sizes at 0.
    	float fImgWidth = 0, fImgHeight = 0;
		if(nNoOfDesign == 1)
		{
			fImgWidth = 535.5f;
			fImgHeight = 611;
		}
		else if(nNoOfDesign == 2)
		{
			fImgWidth = 535.5f;
			fImgHeight = 275.25f;
		}
		else if(nNoOfDesign == 3)
		{
			fImgWidth = 535.5f;
			fImgHeight = 163.5f;
		}
    	
    	Paint p = new Paint();
		p.setFilterBitmap(true);
		Rect srcRect = new Rect();
		Rect destRect = new Rect();
		Bitmap bmpDsnSim = null;
		try 
		{
			// The design bitmap for colourway nClrWay is the app-private file named by its decimal
			// index, e.g. "2" for the third entry. The steps below need it decoded.
			FileInputStream fis = openFileInput(String.valueOf(nClrWay));
			bmpDsnSim = BitmapFactory.decodeStream(fis);
			fis.close();
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		//Image destination frame size
		//bmpwidth bmpheight = designsimulator bitmap image size X and Y
		int bmpwidth = 0, bmpheight = 0;
		srcRect.set(0, 0, bmpDsnSim.getWidth(),bmpDsnSim.getHeight());
		// Density branch: a 535.5-point width at 100 per inch gives 535.5 / 72 * 100 = 743.75,
		// truncated to 743 pixels. After scaleAbsolute, the page shows about 100 bitmap pixels per
		// inch. Tiles are drawn at the source bitmap's own size.
		if(m_bIsDsnSim)
		{
			float fXDpi = warpDensity;
			float fYDpi = weftDensity;
			float fimageWidth = (fImgWidth / 72) * fXDpi;
			float fimageHeight = (fImgHeight / 72) * fYDpi;             //1/72 inch is one point
			bmpwidth = (int) fimageWidth;
			bmpheight = (int) fimageHeight;
			destRect.set(srcRect);
		}
		else
		{
			// Other branch: densities come from the SimXDpi and SimYDpi extras halved, 0 when
			// missing, and each tile is drawn at half the source size.
			float fXDpi = intent.getFloatExtra("SimXDpi", 0)/2;
			float fYDpi = intent.getFloatExtra("SimYDpi", 0)/2;
			float fimageWidth = (fImgWidth / 72) * fXDpi;
			float fimageHeight = (fImgHeight / 72) * fYDpi;             //1/72 inch is one point
			bmpwidth = (int) fimageWidth;
			bmpheight = (int) fimageHeight;
			destRect.set(0, 0, srcRect.width()/2, srcRect.height()/2);
		}

		//For generating bmpRpt
		Bitmap bmpRpt=Bitmap.createBitmap(bmpwidth, bmpheight,Bitmap.Config.ARGB_8888);
		Canvas rptCanvas = new Canvas(bmpRpt);
		int nDestWd = destRect.width();
		int nDestHt = destRect.height();
		
		// Columns advance by destRect.left and rows by destRect.top, each stepped by one tile
		// size, and the loop variables are read back from those edges. Tiling stops once an edge
		// reaches the bitmap size, and the canvas clips tiles that overhang it. A 300 by 200 tile
		// in a 743 by 848 bitmap is drawn in 3 columns and 5 rows.
		for(int i = 0; i < bmpwidth; i = destRect.left)
		{
			// Each column restarts at the top row.
			destRect.top = 0;
			destRect.bottom = nDestHt;
			for(int j = 0; j < bmpheight; j = destRect.top)
			{
				rptCanvas.drawBitmap(bmpDsnSim, srcRect, destRect, p); 
				destRect.top += nDestHt;
				destRect.bottom += nDestHt;
			}
			destRect.left += nDestWd;
			destRect.right += nDestWd;
		}

		//Now getting the Bitmap Object into PDF Document
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmpRpt.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bytebuffer = baos.toByteArray();
		Image Im=null;
		try {
			Im = Image.getInstance(bytebuffer);
		} catch (BadElementException e) {
			
			e.printStackTrace();
		} catch (MalformedURLException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		// The decoded source is recycled once drawing is done; the PNG bytes already hold the
		// result.
		bmpDsnSim.recycle();
    	return Im;
    }
    
    /**
     * Waterfall design tile with pinking and shadow
     */
    
	Image createWaterfallImage(int index, float bmpwidth, float bmpheight, boolean isFirst)
	{
		// Builds one waterfall tile of bmpwidth by bmpheight pixels. The design is tiled at its
		// native size, and the first tile of a column gets the wftop strip. shadowImg then darkens
		// the edges in place, and the wfmiddle strip is repeated down the whole height over the
		// result.
		Paint p = new Paint();
		Rect srcRect = new Rect();
		Rect destRect = new Rect();
		Bitmap bmpDsnSim = null;
		try 
		{
			FileInputStream fis = openFileInput(String.valueOf(index));
			bmpDsnSim = BitmapFactory.decodeStream(fis);
			fis.close();
			
			
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		srcRect.set(0, 0, bmpDsnSim.getWidth(),bmpDsnSim.getHeight());
		//For generating bmpRpt
		Bitmap bmpRpt=Bitmap.createBitmap((int)bmpwidth, (int)bmpheight,Bitmap.Config.ARGB_8888);
		Canvas rptCanvas = new Canvas(bmpRpt);

		destRect.set(srcRect);
		int nDestWd = destRect.width();
		int nDestHt = destRect.height();
		
		for(int i = 0; i < bmpwidth; i = destRect.left)
		{
			destRect.top = 0;
			destRect.bottom = nDestHt;
			for(int j = 0; j < bmpheight; j = destRect.top)
			{
				rptCanvas.drawBitmap(bmpDsnSim, srcRect, destRect, p); 
				destRect.top += nDestHt;
				destRect.bottom += nDestHt;
			}
			destRect.left += nDestWd;
			destRect.right += nDestWd;
		}
		
		//Draw Pinkini Top
		if(isFirst)
		{
			Bitmap temp = BitmapFactory.decodeResource(getResources(), R.drawable.wftop);
			// The strip keeps its own height, is stretched to the tile width, and is drawn at the
			// top left.
			Bitmap topPikin = Bitmap.createScaledBitmap(temp, (int)bmpwidth, temp.getHeight(), true);
			rptCanvas.drawBitmap(topPikin, 0, 0, p);
		}
		
		// shadowImg changes bmpRpt and returns that same bitmap, so shadow and bmpRpt are one
		// object.
		Bitmap shadow = shadowImg(bmpRpt, isFirst);
		Canvas canvas_draw_pinkin = new Canvas(shadow);
		
		//Destination Pinkini Middle Part
		Bitmap temp = BitmapFactory.decodeResource(getResources(), R.drawable.wfmiddle);
		Bitmap mbmp_middle_pinkin = Bitmap.createScaledBitmap(temp, (int)bmpwidth, temp.getHeight(), true);
		//draw middle part
		for(int i = 0; i < bmpRpt.getHeight(); i += mbmp_middle_pinkin.getHeight() )
		{
			canvas_draw_pinkin.drawBitmap(mbmp_middle_pinkin, 0, i,p);  
		}

		//Now getting the Bitmap Object into PDF Document
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		shadow.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bytebuffer = baos.toByteArray();
		Image Im=null;
		try {
			Im = Image.getInstance(bytebuffer);
		} catch (BadElementException e) {
			
			e.printStackTrace();
		} catch (MalformedURLException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		return Im;
	}

	/**
	 * Darkens edge rows of bmp in place by multiplying each pixel's red, green and blue by a
	 * factor, and returns the same bitmap, which must be mutable. The bottom three rows are shaded
	 * for every tile. Tiles that are not first in their column also get four shaded rows at the
	 * top. Alpha is dropped because Color.rgb builds opaque colours.
	 */
	Bitmap shadowImg(Bitmap bmp, boolean isFirst)
	{
		int height = bmp.getHeight();
		int width = bmp.getWidth();
		float gray = 0;
		//Darken the bottom rows
		for(int i = height-1; i > height - 4; i--)
		{
			// Only rows height-1 to height-3 are visited, so the factors come from the last three
			// tests, and the bottom row gets the smallest of them.
			if(i == height )
			{
				gray = 0.627451f;
			}if(i == height -1)
			{
				gray = 0.6901961f ;
			}if(i == height -2)
			{
				gray = 0.8039216f;
				
			}if(i == height -3)
			{
				gray = 0.8745098f;
			}

			for(int j=0; j < width; j++)
			{
				int color = bmp.getPixel(j, i);
				int R = Color.red(color);
				int G = Color.green(color);
				int B = Color.blue(color); 
				// Channels are truncated: a red of 200 in the bottom row becomes (int)(200 *
				// 0.6901961) = 138.
				int newR = (int) (R * gray);
                int newG = (int) (G * gray);
                int newB = (int) (B * gray);
                bmp.setPixel(j,i, Color.rgb(newR,newG,newB));
			}
		}

		//For tiles other than the first, darken the top rows as well
		if(!isFirst )
		{
			// Rows 0 to 3 go from the strongest factor at the top edge to the weakest, mirroring
			// the bottom shading.
			for(int i = 0; i < 4; i++)
			{
				if(i == 0 )
				{
					gray = 0.627451f;
				}if(i == 1)
				{
					gray = 0.6901961f ;
				}if(i == 2)
				{
					gray = 0.8039216f;
					
				}if(i == 3)
				{
					gray = 0.8745098f;
				}

				for(int j=0; j < width; j++)
				{
					int color = bmp.getPixel(j, i);
					int R = Color.red(color);
					int G = Color.green(color);
					int B = Color.blue(color);
					int newR = (int) (R * gray);
	                int newG = (int) (G * gray);
	                int newB = (int) (B * gray);
	                bmp.setPixel(j,i, Color.rgb(newR,newG,newB));
				}
			}

		}
		else
		{
			return bmp;
		}
		return bmp;
	}
	
	/**
     * Make a generic table for Warp Weft
     */
    public PdfPTable getReportWarpWeftTable(int nClrWay)
    {
    	// Only the first entry of arrDsnBmpClr supplies the warp and weft colour lists.
    	ArrayList<TDSColor> warpArray = m_pdfDoc.get(nClrWay).arrDsnBmpClr.get(0).m_cWarpClrArr;
		ArrayList<TDSColor> weftArray = m_pdfDoc.get(nClrWay).arrDsnBmpClr.get(0).m_cWeftClrArr;
		
		int nWarpClr = warpArray.size();
		int nWeftClr = weftArray.size();
		int nNoOfCol = Math.max(nWarpClr, nWeftClr);
		// The table has one label column plus one column per colour of the longer list; each row is
		// completed, so a shorter list leaves blank cells.
		PdfPTable WarpWeftTable = new PdfPTable(nNoOfCol + 1);
		
		Font cellTextFont = new Font(FontFamily.HELVETICA, 6);
		// Each column is 50 points, matching the 50-pixel swatch width; 3 warp and 2 weft colours
		// give 4 columns and a 200-point table.
		int nWidth = ((nNoOfCol + 1) * 50);
		WarpWeftTable.setTotalWidth(nWidth);
		WarpWeftTable.setHorizontalAlignment(Element.ALIGN_LEFT);
		WarpWeftTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		
		//Now first row for Warp image set
		Phrase warpPhrase = new Phrase("Warp", cellTextFont);
		WarpWeftTable.addCell(warpPhrase);
		
		for(int i = 0; i < warpArray.size(); ++i)
		{
			// A 50 by 15 pixel swatch filled with the colour; the getRGB components are truncated
			// to int before Color.rgb.
			Bitmap warpBmp = Bitmap.createBitmap(50, 15, Bitmap.Config.ARGB_8888);
			Canvas warpCanvas = new Canvas(warpBmp);
			float[] warpClr = warpArray.get(i).getRGB();
			int nR = (int) warpClr[0];
			int nG = (int) warpClr[1];
			int nB = (int) warpClr[2];
			warpCanvas.drawColor(Color.rgb(nR,nG,nB));

			//converting warp image to Image
			ByteArrayOutputStream warpbaos = new ByteArrayOutputStream();
			warpBmp.compress(Bitmap.CompressFormat.PNG, 100, warpbaos);
			byte[] warpBytebuffer = warpbaos.toByteArray();
			Image warpIm=null;
			try {
				warpIm = Image.getInstance(warpBytebuffer);
			} catch (BadElementException e1) {
				
				e1.printStackTrace();
			} catch (MalformedURLException e1) {
				
				e1.printStackTrace();
			} catch (IOException e1) {
				
				e1.printStackTrace();
			}
			PdfPCell warpImCell = new PdfPCell(warpIm);
			warpImCell.setHorizontalAlignment(Element.ALIGN_CENTER);
			WarpWeftTable.addCell(warpImCell);
		}
		// completeRow pads the swatch row with empty cells when warp has fewer colours than the
		// longer list.
		WarpWeftTable.completeRow();
		WarpWeftTable.addCell("");     //Make a shift
		
		//Now for warp name
		for(int i = 0; i < warpArray.size(); i++)
		{
			PdfPCell warpNameCell = new PdfPCell(new Phrase(warpArray.get(i).t_ColorName, cellTextFont));
			warpNameCell.setBorder(Rectangle.NO_BORDER);
			warpNameCell.setHorizontalAlignment(Element.ALIGN_CENTER);
			WarpWeftTable.addCell(warpNameCell);
		}
		WarpWeftTable.completeRow();
		
		//Now For Weft Image
		Phrase weftPhrase = new Phrase("Weft", cellTextFont);
		WarpWeftTable.addCell(weftPhrase);
		for(int i = 0; i < weftArray.size(); ++i)
		{
			Bitmap weftBmp = Bitmap.createBitmap(50, 15, Bitmap.Config.ARGB_8888);
			Canvas weftCanvas = new Canvas(weftBmp);
			float[] weftClr = weftArray.get(i).getRGB();
			int nR = (int) weftClr[0];
			int nG = (int) weftClr[1];
			int nB = (int) weftClr[2];
			weftCanvas.drawColor(Color.rgb(nR,nG,nB));

			//converting weft image to Image
			ByteArrayOutputStream weftbaos = new ByteArrayOutputStream();
			weftBmp.compress(Bitmap.CompressFormat.PNG, 100, weftbaos);
			byte[] weftBytebuffer = weftbaos.toByteArray();
			Image weftIm= null;
			try {
				weftIm = Image.getInstance(weftBytebuffer);
			} catch (BadElementException e1) {
				
				e1.printStackTrace();
			} catch (MalformedURLException e1) {
				
				e1.printStackTrace();
			} catch (IOException e1) {
				
				e1.printStackTrace();
			}
			PdfPCell weftImCell = new PdfPCell(weftIm);
			weftImCell.setHorizontalAlignment(Element.ALIGN_CENTER);
			WarpWeftTable.addCell(weftImCell);
		}
		WarpWeftTable.completeRow();
		WarpWeftTable.addCell("");        //Make a shift
		
		//Now for Weft name
		for(int i = 0; i < weftArray.size(); i++)
		{
			PdfPCell weftNameCell = new PdfPCell(new Phrase(weftArray.get(i).t_ColorName, cellTextFont));
			weftNameCell.setBorder(Rectangle.NO_BORDER);
			weftNameCell.setHorizontalAlignment(Element.ALIGN_CENTER);
			WarpWeftTable.addCell(weftNameCell);
		}
		WarpWeftTable.completeRow();
		return WarpWeftTable;
    }
    
    public PdfPTable getReportDesignInfoTable(int nClrWay)
	{
		// Two columns, label and value, 155.5 points wide in all. The rows are design name,
		// construction with " per in" appended, warp by weft count, and size.
		PdfPTable designNameTable = new PdfPTable(2);
		Font cellTextFont = new Font(FontFamily.HELVETICA, 7);
		designNameTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		designNameTable.setTotalWidth(155.5f);
		designNameTable.setHorizontalAlignment(Element.ALIGN_RIGHT);
		
		designNameTable.addCell(new Phrase("Design Name       : ", cellTextFont));
		String strDsnName = m_pdfDoc.get(nClrWay).m_strDsnName;
		designNameTable.addCell(new Phrase(strDsnName, cellTextFont));
		designNameTable.addCell(new Phrase("Construction        : ", cellTextFont));
		String strConstruction = m_pdfDoc.get(nClrWay).m_strConstruction + " per in";
		designNameTable.addCell(new Phrase(strConstruction, cellTextFont));
		designNameTable.addCell(new Phrase("Count                   : ", cellTextFont));
		int nCount = m_pdfDoc.get(nClrWay).m_nWarpCount;
		int nPly = m_pdfDoc.get(nClrWay).m_nWarpPly;
		int nUnit = m_pdfDoc.get(nClrWay).m_nWarpUnit;
		String strUnit = "";
		// Unit codes 0 to 3 map to DN, CC, NM and TEX; any other value adds no suffix. Warp 40 ply
		// 2 unit 1 with weft 30 ply 1 unit 3 gives "40/2CC X 30/1TEX".
		if(nUnit == 0)
		{
			strUnit = "DN";
		}
		else if(nUnit == 1)
		{
			strUnit = "CC";
		}
		else if(nUnit == 2)
		{
			strUnit = "NM";
		}
		else if(nUnit == 3)
		{
			strUnit = "TEX";
		}
		String strWarpCount = String.valueOf(nCount) + "/" + String.valueOf(nPly) + strUnit + " X ";
		nCount = m_pdfDoc.get(nClrWay).m_nWeftCount;
		nPly = m_pdfDoc.get(nClrWay).m_nWeftPly;
		nUnit = m_pdfDoc.get(nClrWay).m_nWeftUnit;
		strUnit = "";
		if(nUnit == 0)
		{
			strUnit = "DN";
		}
		else if(nUnit == 1)
		{
			strUnit = "CC";
		}
		else if(nUnit == 2)
		{
			strUnit = "NM";
		}
		else if(nUnit == 3)
		{
			strUnit = "TEX";
		}
		String strWeftCount = String.valueOf(nCount) + "/" + String.valueOf(nPly) + strUnit;
		String strCount = strWarpCount + strWeftCount;
		designNameTable.addCell(new Phrase(strCount, cellTextFont));
		designNameTable.addCell(new Phrase("Size                      : ", cellTextFont));
		String strSize = m_pdfDoc.get(nClrWay).m_strSizeVal;
		designNameTable.addCell(new Phrase(strSize, cellTextFont));
		return designNameTable;
	}
    
    public PdfPTable getReportDesignInfoTable_forWaterFall(int nClrWay)
	{
		
		
		// Same values as getReportDesignInfoTable in a single column without labels, for the
		// narrow space beside a waterfall tile.
		PdfPTable designNameTable = new PdfPTable(1);
		Font cellTextFont = new Font(FontFamily.HELVETICA, 7);
		designNameTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		designNameTable.setTotalWidth(155.5f);
		designNameTable.setHorizontalAlignment(Element.ALIGN_RIGHT);
		
		String strDsnName = m_pdfDoc.get(nClrWay).m_strDsnName;
		designNameTable.addCell(new Phrase(strDsnName, cellTextFont));
		String strConstruction = m_pdfDoc.get(nClrWay).m_strConstruction + " per in";
		designNameTable.addCell(new Phrase(strConstruction, cellTextFont));
		int nCount = m_pdfDoc.get(nClrWay).m_nWarpCount;
		int nPly = m_pdfDoc.get(nClrWay).m_nWarpPly;
		int nUnit = m_pdfDoc.get(nClrWay).m_nWarpUnit;
		String strUnit = "";
		if(nUnit == 0)
		{
			strUnit = "DN";
		}
		else if(nUnit == 1)
		{
			strUnit = "CC";
		}
		else if(nUnit == 2)
		{
			strUnit = "NM";
		}
		else if(nUnit == 3)
		{
			strUnit = "TEX";
		}
		String strWarpCount = String.valueOf(nCount) + "/" + String.valueOf(nPly) + strUnit + " X ";
		nCount = m_pdfDoc.get(nClrWay).m_nWeftCount;
		nPly = m_pdfDoc.get(nClrWay).m_nWeftPly;
		nUnit = m_pdfDoc.get(nClrWay).m_nWeftUnit;
		strUnit = "";
		if(nUnit == 0)
		{
			strUnit = "DN";
		}
		else if(nUnit == 1)
		{
			strUnit = "CC";
		}
		else if(nUnit == 2)
		{
			strUnit = "NM";
		}
		else if(nUnit == 3)
		{
			strUnit = "TEX";
		}
		String strWeftCount = String.valueOf(nCount) + "/" + String.valueOf(nPly) + strUnit;
		String strCount = strWarpCount + strWeftCount;
		designNameTable.addCell(new Phrase(strCount, cellTextFont));
		String strSize = m_pdfDoc.get(nClrWay).m_strSizeVal;
		designNameTable.addCell(new Phrase(strSize, cellTextFont));
		return designNameTable;
	}
	/**
	 * Report Footer Image
	 */
	public Image getReportFooterImage()
	{
		Image Im= null;
    	// Light gray band of 577 by 28 pixels. Each generator places it at the origin without
    	// scaling, as the footer background under the rule at 28 points.
    	Bitmap bmpFooter=Bitmap.createBitmap(577,28,Bitmap.Config.ARGB_8888);
    	Canvas footerCanvas = new Canvas(bmpFooter);
	    footerCanvas.drawColor(Color.rgb(242,241,242));

	    ByteArrayOutputStream footBbaos = new ByteArrayOutputStream();
		bmpFooter.compress(Bitmap.CompressFormat.PNG, 100, footBbaos);
		byte[] footerBytebuffer = footBbaos.toByteArray();
		try {
			Im = Image.getInstance(footerBytebuffer);
		} catch (BadElementException e1) {
			
			e1.printStackTrace();
		} catch (MalformedURLException e1) {
			
			e1.printStackTrace();
		} catch (IOException e1) {
			
			e1.printStackTrace();
		}
    	return Im;
	}
}
