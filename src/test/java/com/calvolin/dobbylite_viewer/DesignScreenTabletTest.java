/*
 * Drives the design screen in a large-screen configuration, landscape by default and portrait for
 * one test. AppDriver's helpers start the app, open a design by collection and name, and let the
 * main looper run. Each test opens a design, acts on a list, a spinner or a colourway row, and
 * then checks that the name field, the warp pattern field, the palette cells and the ClothData
 * behind them agree. Palette cells are checked by colour: a cell's background must equal the RGB
 * of the matching yarn in the current colourway.
 */
package com.calvolin.dobbylite_viewer;

import static com.calvolin.dobbylite_viewer.AppDriver.idle;
import static com.calvolin.dobbylite_viewer.AppDriver.longPress;
import static com.calvolin.dobbylite_viewer.AppDriver.shown;
import static com.calvolin.dobbylite_viewer.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.calvolin.JSONCommunicator.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The design screen on a tablet: list_right (landscape) or the bottom strip (portrait), BottomScroll palette. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "large-land")
public class DesignScreenTabletTest {

	/** Colour of the palette's warp cell for yarn n (A, B, ...). */
	static int paletteColour(DesignActivity a, int n) {
		// Palette cell ids are counted from 65, one per yarn. The cast assumes the cell's
		// background is a ColorDrawable and throws if it is anything else.
		return ((ColorDrawable) a.findViewById(65 + n).getBackground()).getColor();
	}

	static int yarnColour(DesignActivity a, int colourway, int n) {
		// Yarn colours are stored as floats. Cutting each channel to int and packing the three
		// with Color.rgb gives the same ARGB int the cell's ColorDrawable reports, as long as the
		// channels lie in 0 to 255.
		float[] rgb = a.getDobbyLiteDoc().getClothData().getColorwayAt(colourway).getYarnBoardData().getWarpYarnAt(n).getYarnColor().getRGB();
		return Color.rgb((int) rgb[0], (int) rgb[1], (int) rgb[2]);
	}

	static String warpPattern(DesignActivity a) {
		return ((EditText) a.findViewById(R.id.EdtWarp)).getText().toString();
	}

	@Test
	public void tappingADesignOpensItWithColourwayListAndPalette() {
		DesignActivity a = AppDriver.openDesign(AppDriver.startApp(), "Shirting", "tattersall");
		assertEquals("tattersall", text(a, R.id.Designname));
		assertEquals("96 X 88", text(a, R.id.ConstructionText));
		// The bundled tattersall has a single colourway, so the right-hand list shows one row.
		assertEquals(1, ((ListView) a.findViewById(R.id.ListColorWay)).getAdapter().getCount());
		assertEquals(yarnColour(a, 0, 0), paletteColour(a, 0));
		assertEquals(a.getDobbyLiteDoc().getClothData().getWarpPat(), warpPattern(a));
	}

	@Test
	@Config(qualifiers = "large-port")
	public void inPortraitTheColourwaysAreInTheBottomStrip() {
		DesignActivity a = AppDriver.openDesign(AppDriver.startApp(), "Shirting", "tattersall");
		// In portrait there is no right-hand list fragment. The colourways go into the bottom
		// strip instead, one child for the single colourway.
		assertNull(a.getFragmentManager().findFragmentById(R.id.list_RightFrag));
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.HoriBotWeaveScrollLayout)).getChildCount());
		assertEquals(yarnColour(a, 0, 0), paletteColour(a, 0));
	}

	@Test
	public void leftListAndCollectionSpinnerLoadDesignsWithTheirPatterns() {
		DesignActivity a = AppDriver.openDesign(AppDriver.startApp(), "Shirting", "tattersall");
		ListView left = a.findViewById(R.id.ListDesign);
		// Picks a design other than the one shown, so the click must turn the pager: page 1 if
		// page 0 is current, otherwise page 0.
		int d = a.getCenterImage().page.getCurrentItem() == 0 ? 1 : 0;
		shadowOf(left).performItemClick(d);
		// Gives the page turn and the design load time to finish before the name and pattern are
		// compared.
		idle(1100);
		assertEquals(d, a.getCenterImage().page.getCurrentItem());
		assertEquals(shown(a).design_name, text(a, R.id.Designname));
		assertEquals(a.getDobbyLiteDoc().getClothData().getWarpPat(), warpPattern(a));

		// Switching to Suiting must move the pager back to its first page and load that page's
		// design into the document and the pattern field.
		a.getCollectionSpiner().setSelection(UserInfo.getInstance().m_strArrayCollName.indexOf("Suiting"));
		idle(2000);
		assertEquals(0, a.getCenterImage().page.getCurrentItem());
		assertEquals(a.getCenterImage().m_centerZoomView[0].design_name, text(a, R.id.Designname));
		assertEquals(a.getDobbyLiteDoc().getClothData().getWarpPat(), warpPattern(a));
	}

	@Test
	public void tappingAColourwayInTheListShowsItInTheCentreAndPalette() throws Exception {
		// Summer Casuals is fetched through AppDriver.download, and its Gingham design has three
		// colourways.
		DesignActivity a = AppDriver.openDesign(AppDriver.download("Summer Casuals"), "Summer Casuals", "Gingham");
		ListView colourways = a.findViewById(R.id.ListColorWay);
		assertEquals(3, colourways.getAdapter().getCount());
		// Clicking row 2 makes colourway index 2 current, and the centre loads the Gingham.m3b.jpg
		// BestFit image for it.
		shadowOf(colourways).performItemClick(2);
		assertEquals(2, a.getDobbyLiteDoc().getClothData().m_iCurrColorwayIndex);
		assertTrue(shown(a).m_orgBmp.endsWith("/BestFit/Gingham.m3b.jpg"));
		// Palette cell 1 must now show yarn B of colourway 2, not yarn B of colourway 0.
		assertEquals(yarnColour(a, 2, 1), paletteColour(a, 1));
	}

	/**
	 * Dropping two designs on the centre swaps the pager for listCenter, with three rows: the
	 * design shown first, then the two dropped ones. zoom_list holds each row's pager index as a
	 * string.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void droppedDesignsAreComparedReorderedLoadedAndRemoved() {
		DesignActivity a = AppDriver.openDesign(AppDriver.startApp(), "Shirting", "tattersall");
		CenterImage center = a.getCenterImage();
		ListView left = a.findViewById(R.id.ListDesign);
		int shown = center.page.getCurrentItem();
		// Among the collection's three designs, (shown + 1) % 3 and (shown + 2) % 3 are the two
		// not shown. With shown = 1 they are 2 and 0.
		longPress(left, (shown + 1) % 3);
		AppDriver.dropOnCentre(a);
		longPress(left, (shown + 2) % 3);
		AppDriver.dropOnCentre(a);
		assertTrue(center.islistpager);
		ListView list = center.listCenter;
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(String.valueOf(shown), center.zoom_list.get(0));

		// The first row's grabber is dragged below the last row.
		int h = list.getChildAt(0).getHeight();
		// All events share one down time t, so they form one gesture. From y = h / 2 the finger
		// moves a quarter row per step for ten steps and ends at h / 2 + 10h / 4 = 3h, the bottom
		// edge of the third row, so the first row ends up last.
		long t = SystemClock.uptimeMillis();
		AppDriver.touch(list, t, MotionEvent.ACTION_DOWN, 100, h / 2);
		for (int k = 1; k <= 10; k++) {
			idle(10);
			AppDriver.touch(list, t, MotionEvent.ACTION_MOVE, 100, h / 2 + k * h / 4);
		}
		AppDriver.touch(list, t, MotionEvent.ACTION_UP, 100, h / 2 + 10 * h / 4);
		assertEquals(String.valueOf(shown), center.zoom_list.get(2));
		// pdf_doc_Array must be reordered along with zoom_list, so each row's design name matches
		// the pager view its index points to.
		for (int row = 0; row < 3; row++)
			assertEquals(center.m_centerZoomView[Integer.parseInt(center.zoom_list.get(row))].design_name, center.pdf_doc_Array.get(row).m_strDsnName);

		// Clicking row 1 loads that row's design into the name field.
		shadowOf(list).performItemClick(1);
		assertEquals(center.m_centerZoomView[Integer.parseInt(center.zoom_list.get(1))].design_name, text(a, R.id.Designname));

		// A long click shows the rows' remove controls. Each touch 20 px from the right edge of
		// the top row removes it, taking the list from three rows to two and then to one.
		list.getChildAt(0).performLongClick();
		for (int rows = 2; rows >= 1; rows--) {
			View row = list.getChildAt(0);
			AppDriver.touch(row, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, row.getWidth() - 20, row.getHeight() / 2);
			idle(0);
			assertEquals(rows, center.zoom_list.size());
		}
		// With one design left, the centre leaves list mode and the pager goes back into
		// centerImgLL.
		assertFalse(center.islistpager);
		assertTrue(center.page.getParent() == center.centerImgLL);
		// The pager returns on the page of the one design still listed.
		assertEquals(Integer.parseInt(center.zoom_list.get(0)), center.page.getCurrentItem());
	}
}
