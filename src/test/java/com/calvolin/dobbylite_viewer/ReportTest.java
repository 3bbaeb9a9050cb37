/*
 * Checks the PDF report screen, com.artifex.mupdfdemo.Test. The helpers open a design, tap Report
 * through the options dialog, then read the written Pdf/test.pdf with a PDF reader and compare it
 * with what the viewer shows. A shadow of Instrumentation parcels every started intent, so the
 * report screen gets a copy that the starting thread can no longer change. designsPerPage counts
 * designs per page by their construction lines and reads the file again on each call, so it sees
 * every rewrite that layout triggers. Tests that use the compare list run on a large landscape
 * screen with legacy graphics so that dragging works.
 */
package com.calvolin.dobbylite_viewer;

import static com.calvolin.dobbylite_viewer.AppDriver.idle;
import static com.calvolin.dobbylite_viewer.AppDriver.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFReaderView;
import com.calvolin.JSONCommunicator.UserInfo;
import com.calvolin.globalstruct.PDF_Document;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The PDF report (com.artifex.mupdfdemo.Test) of the design on screen or of the compare list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ReportTest.ParcelledStarts.class)
public class ReportTest {

	/**
	 * Starts activities with a parcelled copy of the intent, as Android does: the report thread clears the
	 * list it has put in the intent right after starting the report.
	 */
	@Implements(Instrumentation.class)
	public static class ParcelledStarts extends ShadowInstrumentation {
		@Implementation
		@Override
		protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder thread, IBinder token, Activity target,
				Intent intent, int requestCode, Bundle options) {
			Parcel p = Parcel.obtain();
			intent.writeToParcel(p, 0);
			// Rewinds the parcel; without this, createFromParcel would start reading past the data
			// just written.
			p.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(p);
			// The copy no longer needs the parcel, so the parcel is handed back to the pool.
			p.recycle();
			return super.execStartActivity(who, thread, token, target, copy, requestCode, options);
		}
	}

	/** The report the app writes, in this test's own storage folder. */
	static File pdf() {
		return new File(Environment.getExternalStorageDirectory(), "Pdf/test.pdf");
	}

	/** Taps Report in the design screen's options dialog and returns the report screen it starts. */
	static com.artifex.mupdfdemo.Test report(DesignActivity a) {
		a.findViewById(R.id.option_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.report).performClick();
		// The report is started from its own thread, so this polls until the start is queued and
		// only then takes it.
		AppDriver.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return AppDriver.next(a, com.artifex.mupdfdemo.Test.class);
	}

	static MuPDFReaderView viewer(com.artifex.mupdfdemo.Test report) {
		ViewGroup content = report.findViewById(android.R.id.content);
		return (MuPDFReaderView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	/** Designs on each page of the PDF (each has one construction line, ending "per in"); the viewer shows every page. */
	static List<Integer> designsPerPage(com.artifex.mupdfdemo.Test report) throws IOException {
		PdfReader pdf = new PdfReader(pdf().getPath());
		// Also requires the viewer to list exactly as many pages as the file has.
		assertEquals(pdf.getNumberOfPages(), viewer(report).getAdapter().getCount());
		List<Integer> counts = new ArrayList<>();
		for (int p = 1; p <= pdf.getNumberOfPages(); p++)
			counts.add(new PdfTextExtractor(pdf).getTextFromPage(p).split("per in", -1).length - 1);
		return counts;
	}

	static void layout(com.artifex.mupdfdemo.Test report, int choice) {
		report.findViewById(R.id.Report_layout).performClick();
		// choice is the id of a layout entry in the newest dialog.
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
	}

	/** Drags these rows of the left design list into the compare list (tablet). */
	static void compare(DesignActivity a, int... rows) {
		for (int row : rows) {
			// Each row is long-pressed in the list and dropped on the centre, one design at a
			// time.
			AppDriver.longPress(a.findViewById(R.id.ListDesign), row);
			AppDriver.dropOnCentre(a);
		}
	}

	@Test
	public void reportWithNothingComparedIsAOnePagePdfOfTheShownDesign() throws Exception {
		DesignActivity a = AppDriver.openDesign(AppDriver.startApp(), "Shirting", "tattersall");
		com.artifex.mupdfdemo.Test report = report(a);
		PdfReader pdf = new PdfReader(pdf().getPath());
		assertEquals(1, pdf.getNumberOfPages());
		String page = new PdfTextExtractor(pdf).getTextFromPage(1);
		// Covers the design name, thread density, yarn counts, the size text shown on screen, the
		// warp and weft colour names, and the footer.
		for (String s : new String[] {"tattersall", "96 X 88 per in", "60/2CC X 60/2CC", text(a, R.id.SizeText),
				"Warp\n Cream Forest Red\n Weft\n Cream Forest Red", "Copyright2014"})
			assertTrue(s, page.contains(s));
		// Logo, two lines, footer, six swatches and the design tiled at 96 x 88 threads an inch over 535.5 x 611 pt.
		PdfDictionary images = pdf.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		// 1 logo + 2 lines + 1 footer + 6 swatches + 1 design gives 11 XObjects.
		assertEquals(11, images.size());
		boolean design = false;
		for (PdfName name : images.getKeys()) {
			PdfDictionary image = (PdfDictionary) PdfReader.getPdfObject(images.get(name));
			// The width is 535.5 pt / 72 = 7.4375 in x 96 = 714 px. The height is 611 pt / 72 ≈
			// 8.486 in x 88 ≈ 746.8, held as 746 px.
			design |= image.get(PdfName.WIDTH).toString().equals("714") && image.get(PdfName.HEIGHT).toString().equals("746");
		}
		assertTrue(design);
		ListView pages = viewer(report);
		assertEquals(1, pages.getAdapter().getCount());
		assertEquals("Page 1 of 1", ((TextView) pages.getChildAt(0)).getText().toString());
		// The design was put in the compare list only for the report.
		AppDriver.waitFor(() -> a.getCenterImage().zoom_list.isEmpty());
		// The list of report documents must be emptied as well.
		assertTrue(a.getCenterImage().pdf_doc_Array.isEmpty());
	}

	@Test
	@Config(qualifiers = "large-land")
	@GraphicsMode(GraphicsMode.Mode.LEGACY) // for the drags into the compare list (AppDriver.dropOnCentre)
	public void eachLayoutChoiceRewritesThePdfWithThatManyComparedDesignsAPage() throws Exception {
		DesignActivity a = AppDriver.openDesign(AppDriver.startApp(), "Shirting", "tattersall");
		int shown = a.getCenterImage().page.getCurrentItem();
		// Adds the two designs not on screen, for example rows 0 and 1 when row 2 is shown. The
		// report adds the shown design, giving three.
		compare(a, (shown + 1) % 3, (shown + 2) % 3);
		com.artifex.mupdfdemo.Test report = report(a);
		assertEquals(asList(1, 1, 1), designsPerPage(report));
		report.findViewById(R.id.Report_layout).performClick();
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.report_layout4)); // the waterfall needs six
		ShadowDialog.getLatestDialog().findViewById(R.id.report_layout3).performClick();
		// At three a page, all three designs fit on one page.
		assertEquals(asList(3), designsPerPage(report));
		report.findViewById(R.id.Application_Title).performClick();

		// Switches the collection spinner to Suiting, and idle gives the design list time to
		// reload before its rows are dragged.
		a.getCollectionSpiner().setSelection(UserInfo.getInstance().m_strArrayCollName.indexOf("Suiting"));
		idle(2000);
		// Three more designs join the three already compared, six in all.
		compare(a, 0, 1, 2);
		report = report(a);
		assertEquals(asList(1, 1, 1, 1, 1, 1), designsPerPage(report));
		// Pages follow the order of pdf_doc_Array, so page d + 1 belongs to entry d.
		ArrayList<PDF_Document> docs = a.getCenterImage().pdf_doc_Array;
		PdfReader pdf = new PdfReader(pdf().getPath());
		for (int d = 0; d < 6; d++) {
			String page = new PdfTextExtractor(pdf).getTextFromPage(d + 1);
			assertTrue(page.contains(docs.get(d).m_strDsnName));
			// The weft names sit under their swatches also where the weft has fewer colours than the warp.
			assertTrue(page.contains("Weft\n " + docs.get(d).arrDsnBmpClr.get(0).m_cWeftClrArr.get(0).t_ColorName));
		}
		// Six designs give three pages at two a page, two pages at three a page and one page with
		// the six-design layout. Layout 1 then returns to one design a page.
		layout(report, R.id.report_layout2);
		assertEquals(asList(2, 2, 2), designsPerPage(report));
		layout(report, R.id.report_layout3);
		assertEquals(asList(3, 3), designsPerPage(report));
		layout(report, R.id.report_layout4);
		assertEquals(asList(6), designsPerPage(report));
		layout(report, R.id.report_layout1);
		assertEquals(asList(1, 1, 1, 1, 1, 1), designsPerPage(report));
	}

	@Test
	public void mailIconStartsAnEmailWithTheReportAttached() {
		com.artifex.mupdfdemo.Test report = report(AppDriver.openDesign(AppDriver.startApp(), "Shirting", "tattersall"));
		report.findViewById(R.id.option_image).performClick();
		// The icon starts a chooser wrapped around a mail send intent, which is checked below.
		Intent chooser = shadowOf(report).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(asList(Intent.ACTION_CHOOSER, Intent.ACTION_SEND, "message/rfc822"), asList(chooser.getAction(), mail.getAction(), mail.getType()));
		// The attachment is the report file itself.
		assertEquals(Uri.fromFile(pdf()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
