/*
 * Drives the design screen's dialogs (Construction, Count, Size, the pattern keypad and the yarn
 * effect) and Simulation from the action bar options. It checks what they write into the
 * document's ClothData and the screen's text fields. tap clicks a view, runs pending fragment
 * transactions and returns Robolectric's latest dialog, so each helper gets the dialog its own
 * click just opened. Some tests set the default Locale to GERMANY inside try/finally to check that
 * numbers still use a point. The finally puts the old locale back so later tests are not affected.
 */
package com.calvolin.dobbylite_viewer;

import static com.calvolin.dobbylite_viewer.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.calvolin.dobbydocdata.ClothData;
import com.calvolin.dobbydocdata.Yarn;
import com.calvolin.dobbydocdata.YarnBoardData;
import com.calvolin.dobbydocdata.YarnParameter;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The design screen's construction, count, size, pattern keypad, yarn effect and simulation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignToolsTest {

	/** Taps v (a button of the screen or of a dialog) and returns the dialog showing after it. */
	static Dialog tap(DesignActivity a, View v) {
		v.performClick();
		// Dialog fragments are only added when pending transactions run. Without this step
		// getLatestDialog could still return the previous dialog.
		a.getFragmentManager().executePendingTransactions();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Clicks the keypad keys in the order given, as a user would type them.
	 */
	static void press(Dialog keypad, int... keys) {
		for (int key : keys)
			keypad.findViewById(key).performClick();
	}

	/** Types the density into the Construction dialog's field and presses OK with Maintain checked. */
	static void maintain(Dialog construction, int field, String density) {
		((EditText) construction.findViewById(field)).setText(density);
		((CheckBox) construction.findViewById(R.id.chkMaintain)).setChecked(true);
		construction.findViewById(R.id.construction_OK).performClick();
	}

	static ClothData cloth(DesignActivity a) {
		return a.getDobbyLiteDoc().getClothData();
	}

	/** Taps Simulation in the options and returns the page that shows the cloth. */
	static ZoomView simulate(DesignActivity a) {
		Dialog options = tap(a, a.getActionBar().getCustomView().findViewById(R.id.option_image));
		options.findViewById(R.id.simulation).performClick();
		// Waits until the shown page's image path ends in simulation.png, so callers get the
		// finished cloth bitmap.
		AppDriver.waitFor(() -> AppDriver.shown(a).m_orgBmp.endsWith("simulation.png"));
		return AppDriver.shown(a);
	}

	/** Opens tattersall and gives its warp size 0.46 in the Size dialog. */
	static DesignActivity sizeTattersall() {
		DesignActivity a = AppDriver.openDesign(AppDriver.startApp(), "Shirting", "tattersall");
		Dialog d = tap(a, a.findViewById(R.id.buttonSIZE));
		((EditText) d.findViewById(R.id.EditTextWarpSize)).setText("0.46");
		d.findViewById(R.id.size_ok).performClick();
		return a;
	}

	@Test
	@Config(qualifiers = "large-land")
	public void constructionStoresTheDensitiesAndMaintainResizesThePatterns() {
		DesignActivity a = AppDriver.openDesign(AppDriver.startApp(), "Shirting", "tattersall");
		// A cm design opens in CM, with points even in a comma locale, and OK there keeps the
		// densities per inch.
		cloth(a).setDesignUnit(1);
		Locale locale = Locale.getDefault();
		// Only the opening runs under the comma locale, because that is when the density is
		// formatted: 96 per inch / 2.54 = 37.795, shown as 37.80 per cm.
		Locale.setDefault(Locale.GERMANY);
		Dialog d;
		try {
			d = tap(a, a.findViewById(R.id.buttonCONS));
		} finally {
			Locale.setDefault(locale);
		}
		cloth(a).setDesignUnit(0);
		assertEquals("37.80", ((EditText) d.findViewById(R.id.WpEd)).getText().toString());
		// The cm button's text is white while cm is the unit shown.
		assertEquals(0xFFFFFFFF, ((Button) d.findViewById(R.id.cm)).getCurrentTextColor());
		d.findViewById(R.id.construction_OK).performClick();
		assertEquals(96, cloth(a).getWarpDensity(), 0);
		assertEquals(88, cloth(a).getWeftDensity(), 0);
		d = tap(a, a.findViewById(R.id.buttonCONS));
		// Typing the densities keeps the GSM shown for them on opening (inch), after CM and back.
		EditText wp = d.findViewById(R.id.WpEd), gsm = d.findViewById(R.id.EditGsm);
		for (int unit : new int[] {R.id.inch, R.id.cm, R.id.inch}) {
			d.findViewById(unit).performClick();
			String shown = gsm.getText().toString();
			wp.setText(wp.getText().toString());
			assertEquals(shown, gsm.getText().toString());
		}
		// A cleared or partial density is no number: OK keeps the old one and the dialog open.
		for (String partial : new String[] {"", "."}) {
			wp.setText(partial);
			d.findViewById(R.id.construction_OK).performClick();
			assertEquals(96, cloth(a).getWarpDensity(), 0);
		}
		// 192 doubles the old 96, so the warp 10A1B10A1C (22 ends) becomes 20A2B20A2C (44 ends).
		// The weft stays at 88 per inch, with 10A1B10A1C and 22 picks.
		maintain(d, R.id.WpEd, "192");
		assertEquals(192, cloth(a).getWarpDensity(), 0);
		assertEquals("192 X 88", text(a, R.id.ConstructionText));
		assertEquals("20A2B20A2C", text(a, R.id.EdtWarp));
		assertEquals("10A1B10A1C", text(a, R.id.EdtWeft));
		assertEquals(44, cloth(a).getWarpcount());
		assertEquals(22, cloth(a).getWeftcount());
		// A second Maintain resizes the pattern the first one made.
		maintain(tap(a, a.findViewById(R.id.buttonCONS)), R.id.WpEd, "96");
		assertEquals("10A1B10A1C", text(a, R.id.EdtWarp));
	}

	@Test
	@Config(qualifiers = "large-land")
	public void maintainFoldsRepeatsIntoBracketsAndScalesThem() {
		DesignActivity a = AppDriver.openDesign(AppDriver.startApp(), "Suiting", "glen_check");
		// The warp is 4A4B4A4B4A4B2A2B2A2B2A2B; the weft, as a design file may hold it, has brackets.
		cloth(a).SetWeftPat("2C3[4A4B]3[2A2B]");
		maintain(tap(a, a.findViewById(R.id.buttonCONS)), R.id.WpEd, "144");
		// Doubled, 4A4B becomes 8A8B; 2A2B keeps its counts and doubles its repeat instead.
		assertEquals("3[8A8B]6[2A2B]", text(a, R.id.EdtWarp));
		assertEquals("2C3[4A4B]3[2A2B]", text(a, R.id.EdtWeft));
		// Warp: 3 x 16 ends from 3[8A8B] plus 6 x 4 from 6[2A2B] gives 72. Weft: 2 + 3 x 8 + 3 x 4
		// = 38 picks.
		assertEquals(72, cloth(a).getWarpcount());
		assertEquals(38, cloth(a).getWeftcount());
		// A unit whose counts all round to 0 is repeated 0 times.
		cloth(a).SetWeftPat("2[1A1B1C]");
		// This time the weft density (WfEd) is changed, so the bracketed weft is the pattern that
		// gets resized.
		maintain(tap(a, a.findViewById(R.id.buttonCONS)), R.id.WfEd, "28");
		assertEquals("0[0A0B0C]", text(a, R.id.EdtWeft));
	}

	@Test
	public void countWritesTheActiveColourwaysYarnsWithTheNumericKeypad() {
		DesignActivity a = AppDriver.openDesign(AppDriver.startApp(), "Shirting", "tattersall");
		Dialog d = tap(a, a.findViewById(R.id.buttonCON));
		// Tapping the warp count field opens the numeric keypad dialog, and the keys pressed there
		// write into that field of the Count dialog held in d.
		Dialog keypad = tap(a, d.findViewById(R.id.WpCount));
		EditText count = d.findViewById(R.id.WpCount);
		// Clear all, point, 4, 6 gives 0.46: a leading point gets a 0 put in front of it.
		press(keypad, R.id.keypad_clearall, R.id.keypad_point, R.id.keypad_4, R.id.keypad_6);
		assertEquals("0.46", count.getText().toString());
		// A second point adds nothing.
		press(keypad, R.id.keypad_clearall, R.id.keypad_1, R.id.keypad_point, R.id.keypad_5, R.id.keypad_point);
		assertEquals("1.5", count.getText().toString());
		// 20, then 4 put in front; Right twice goes back to the end, where backspace drops the 0.
		press(keypad, R.id.keypad_clearall, R.id.keypad_2, R.id.keypad_0, R.id.keypad_move_left, R.id.keypad_move_left,
				R.id.keypad_4, R.id.keypad_move_right, R.id.keypad_move_right, R.id.keypad_backspace);
		assertEquals("42", count.getText().toString());
		((Spinner) d.findViewById(R.id.WpUnitSpin)).setSelection(2);
		d.findViewById(R.id.count_ok).performClick();
		YarnBoardData yarns = cloth(a).getActiveColorway().getYarnBoardData();
		for (Yarn y : yarns.getYarnBoardDataWarp()) {
			assertEquals(42, y.getYarnParameter().getYarnCount(), 0);
			assertEquals(2, y.getYarnParameter().getYarnUnit(), 0);
		}
		assertEquals("42/2 X 60/2", text(a, R.id.CountText));
	}

	@Test
	public void countKeepsTheGsmAndTheYarnsWhileAFieldIsEmpty() {
		DesignActivity a = AppDriver.openDesign(AppDriver.startApp(), "Shirting", "tattersall");
		float warpCount = cloth(a).getActiveColorway().getYarnBoardData().getWarpYarnAt(0).getYarnParameter().getYarnCount();
		Dialog d = tap(a, a.findViewById(R.id.buttonCON));
		EditText gsm = d.findViewById(R.id.EditGsmCount);
		String shown = gsm.getText().toString();
		// The warp count is cleared while the weft changes to 5 with a new unit. AppDriver.idle(0)
		// runs whatever the spinner selection posted, and GSM must still read as before.
		press(tap(a, d.findViewById(R.id.WpCount)), R.id.keypad_clearall);
		press(tap(a, d.findViewById(R.id.WfCount)), R.id.keypad_5);
		((Spinner) d.findViewById(R.id.WfUnitSpin)).setSelection(2);
		AppDriver.idle(0);
		assertEquals(shown, gsm.getText().toString());
		d.findViewById(R.id.count_ok).performClick();
		// With a field empty, OK neither closes the dialog nor changes any yarn count.
		assertTrue(d.isShowing());
		assertEquals(warpCount, cloth(a).getActiveColorway().getYarnBoardData().getWarpYarnAt(0).getYarnParameter().getYarnCount(), 0);
	}

	@Test
	public void sizeAndCountReadTheirNumbersBackWhereTheDecimalSeparatorIsAComma() {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			DesignActivity a = AppDriver.openDesign(AppDriver.startApp(), "Shirting", "tattersall");
			Dialog d = tap(a, a.findViewById(R.id.buttonSIZE));
			// Under the comma locale the cm size must still be written with a point: 0.23 inch x
			// 2.54 = 0.58 cm. Count's OK must then read its own fields back and keep 60/2 X 60/2.
			d.findViewById(R.id.cm).performClick();
			assertEquals("0.58", ((EditText) d.findViewById(R.id.EditTextWarpSize)).getText().toString());
			d.findViewById(R.id.size_cancel).performClick();
			d = tap(a, a.findViewById(R.id.buttonCON));
			d.findViewById(R.id.count_ok).performClick();
			assertEquals("60/2 X 60/2", text(a, R.id.CountText));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	@Config(qualifiers = "large-land")
	public void sizeScalesThePatternsAndRefreshesTheStrip() {
		DesignActivity a = sizeTattersall();
		assertEquals("20A2B20A2C", text(a, R.id.EdtWarp));
		assertEquals("20A2B20A2C", text(a, R.id.EdtWeft));
		assertEquals("0.46 X 0.25", text(a, R.id.SizeText));
		// The document now has 44 ends, and its cloth is twice as wide as the 88 px of 22 ends.
		assertEquals(44, cloth(a).getWarpcount());
		// Simulation draws 4 px per end, so 44 x 4 = 176.
		assertEquals(176, simulate(a).bitmapSimDsn.getWidth());
		// CM alone scales by 100 %, and 2.33 cm (0.92 in) doubles the 44 ends again.
		for (String cm : new String[] {null, "2.33"}) {
			Dialog d = tap(a, a.findViewById(R.id.buttonSIZE));
			d.findViewById(R.id.cm).performClick();
			assertEquals("100.00", ((EditText) d.findViewById(R.id.EditTextScale)).getText().toString());
			if (cm != null)
				((EditText) d.findViewById(R.id.EditTextWarpSize)).setText(cm);
			d.findViewById(R.id.size_ok).performClick();
		}
		assertEquals("40A4B40A4C", text(a, R.id.EdtWarp));
	}

	@Test
	public void sizeShowsACentimetreDocumentInCentimetres() {
		DesignActivity a = AppDriver.openDesign(AppDriver.startApp(), "Shirting", "tattersall");
		// 22 ends at 96 per inch are 0.23 inch, 0.58 cm.
		cloth(a).setDesignUnit(1);
		Dialog d = tap(a, a.findViewById(R.id.buttonSIZE));
		assertEquals("0.58", ((EditText) d.findViewById(R.id.EditTextWarpSize)).getText().toString());
	}

	@Test
	public void sizeTakesNoEmptyField() {
		DesignActivity a = AppDriver.openDesign(AppDriver.startApp(), "Shirting", "tattersall");
		Dialog d = tap(a, a.findViewById(R.id.buttonSIZE));
		((EditText) d.findViewById(R.id.EditTextScale)).setText("");
		d.findViewById(R.id.size_ok).performClick();
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.EditTextWarpSize)).setText("");
		// With the warp size empty, the switch to cm is not made, so the weft keeps 0.25, its inch
		// value, instead of a value in cm.
		d.findViewById(R.id.cm).performClick();
		assertEquals("0.25", ((EditText) d.findViewById(R.id.EditTextWeftSize)).getText().toString());
	}

	@Test
	@Config(qualifiers = "large-land")
	public void touchingAPatternFieldOpensThePatternKeypadForIt() {
		DesignActivity a = AppDriver.openDesign(AppDriver.startApp(), "Shirting", "tattersall");
		for (int field : new int[] {R.id.EdtWarp, R.id.EdtWeft}) {
			EditText edit = a.findViewById(field);
			// With the cursor at 0, keys 2 and A put 2A in front of 10A1B10A1C, and the hide key
			// closes the keypad.
			edit.setSelection(0);
			AppDriver.touch(edit, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1);
			Dialog keypad = ShadowDialog.getLatestDialog();
			assertTrue(keypad.isShowing());
			press(keypad, R.id.keypad_2, R.id.keypad_A, R.id.keypad_hidekeyboard);
			assertEquals("2A10A1B10A1C", edit.getText().toString());
		}
		AppDriver.idle(0);
		// 24 ends and picks at 96 and 88 per inch, 4 px each.
		ZoomView v = simulate(a);
		// 24 x 4 px gives 96 px on each side.
		assertEquals(96, v.bitmapSimDsn.getWidth());
		assertEquals(96, v.bitmapSimDsn.getHeight());
	}

	@Test
	@Config(qualifiers = "large-land")
	public void aHeldPatternKeyStopsWhenItsTouchEndsOrIsCancelled() {
		DesignActivity a = AppDriver.openDesign(AppDriver.startApp(), "Shirting", "tattersall");
		EditText edit = a.findViewById(R.id.EdtWarp);
		AppDriver.touch(edit, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1);
		Dialog keypad = ShadowDialog.getLatestDialog();
		// Key, cursor before, how the touch ends, cursor a second later: backspace released at the
		// start of the text, then pressed at its end and cancelled; Left and Right cancelled.
		int[][] steps = {{R.id.keypad_backspace, 1, MotionEvent.ACTION_UP, 0}, {R.id.keypad_backspace, 9, MotionEvent.ACTION_CANCEL, 8},
				{R.id.keypad_move_left, 8, MotionEvent.ACTION_CANCEL, 7}, {R.id.keypad_move_right, 2, MotionEvent.ACTION_CANCEL, 3}};
		// Each key is pressed once, then the test waits a second. The cursor having moved only one
		// place shows that the repeat stopped with the touch. On 10A1B10A1C: backspace at 1 leaves
		// 0A1B10A1C; at 9, its end, it deletes C; Left goes from 8 to 7 and Right from 2 to 3,
		// leaving 0A1B10A1.
		for (int[] step : steps) {
			edit.setSelection(step[1]);
			View key = keypad.findViewById(step[0]);
			long down = SystemClock.uptimeMillis();
			AppDriver.touch(key, down, MotionEvent.ACTION_DOWN, 1, 1);
			AppDriver.touch(key, down, step[2], 1, 1);
			AppDriver.idle(1000);
			assertEquals(step[3], edit.getSelectionStart());
		}
		assertEquals("0A1B10A1", edit.getText().toString());
	}

	@Test
	public void tappingAYarnCellShowsAndSetsItsEffect() {
		DesignActivity a = AppDriver.openDesign(AppDriver.startApp(), "Suiting", "chalk_stripe");
		YarnParameter other = cloth(a).getColorwayAt(1).getYarnBoardData().getWarpYarnAt(0).getYarnParameter();
		// Colourway 1's yarn A is first set to effect 4. Its value then shows both that opening
		// the dialog writes nothing and what a choice writes.
		other.setYarnEffect(4);
		a.findViewById(R.id.WarpWeft).performClick();
		ViewGroup warp = a.findViewById(R.id.BottomScrollLayoutLeft);
		Dialog d = tap(a, warp.getChildAt(0));
		// Yarn A's stored effect is flannel; opening the dialog writes nothing.
		assertTrue(((RadioButton) d.findViewById(R.id.FannelRadio)).isChecked());
		assertEquals(4, other.getYarnEffect());
		// Choosing Melange closes the dialog and sets effect 2 on yarn A of the active colourway
		// and also of colourway 1. The seersucker box is stored on yarn A as well.
		d.findViewById(R.id.SeerSuckerChkBox).performClick();
		d.findViewById(R.id.MelangeRadio).performClick();
		assertFalse(d.isShowing());
		YarnParameter yarnA = cloth(a).getActiveColorway().getYarnBoardData().getWarpYarnAt(0).getYarnParameter();
		assertEquals(2, yarnA.getYarnEffect());
		assertEquals(2, other.getYarnEffect());
		assertTrue(yarnA.getSeerSucker());
	}

	@Test
	@Config(qualifiers = "large-land")
	public void onATabletAWeftCellOpensItsYarnsEffect() {
		DesignActivity a = AppDriver.openDesign(AppDriver.startApp(), "Shirting", "oxford_stripe");
		// Weft yarn A (cell id 97) is melange in the file.
		Dialog d = tap(a, a.findViewById(97));
		assertTrue(((RadioButton) d.findViewById(R.id.MelangeRadio)).isChecked());
	}

	@Test
	@Config(qualifiers = "large-land")
	public void theYarnEffectDialogComesBackWhenTheScreenIsRecreated() {
		DesignActivity a = AppDriver.openDesign(AppDriver.startApp(), "Shirting", "oxford_stripe");
		// Weft yarn A is melange, warp yarn A solid.
		Dialog d = tap(a, a.findViewById(97));
		// recreate destroys and rebuilds the activity. The effect dialog must be shown again as a
		// new dialog that still shows the weft yarn's melange.
		a.recreate();
		AppDriver.idle(0);
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again != d && again.isShowing());
		assertTrue(((RadioButton) again.findViewById(R.id.MelangeRadio)).isChecked());
	}

	@Test
	public void onAPhoneSizeRefreshesTheStripWithoutPatternFields() {
		// On the phone the screen has no pattern fields, and Size must still update SizeText.
		DesignActivity a = sizeTattersall();
		assertEquals("0.46 X 0.25", text(a, R.id.SizeText));
	}

	@Test
	public void simulationShowsTheClothInTheCentre() {
		ZoomView v = simulate(AppDriver.openDesign(AppDriver.startApp(), "Suiting", "chalk_stripe"));
		// 24 ends at 70 per inch, 5 px each: 350 dpi.
		assertEquals(120, v.bitmapSimDsn.getWidth());
		assertEquals(350, v.m_nSimXDpi, 0);
		// The zoom rectangle's width is kept so the double tap can be checked for restoring it.
		int width = v.m_zoomRect.width();
		// Zoomed, it is still the cloth, enlarged.
		AppDriver.pinch(v);
		assertTrue(v.m_fNewScale > 1);
		// sameAs compares pixels, so the zoomed view must still hold the same cloth as
		// bitmap_bestfit.
		assertTrue(v.bitmapSimDsn.sameAs(v.bitmap_bestfit));
		// A double tap gives the cloth its first size again.
		AppDriver.idle(1000);
		DesignScreenTest.tap(v, 160, 150);
		AppDriver.idle(100);
		DesignScreenTest.tap(v, 160, 150);
		assertEquals(width, v.m_zoomRect.width());
	}

	@Test
	public void simulationOfFineYarnsShowsLightGreyBetweenThemAndUprightWarps() {
		DesignActivity a = AppDriver.openDesign(AppDriver.startApp(), "Shirting", "tattersall");
		Dialog d = tap(a, a.findViewById(R.id.buttonCON));
		((EditText) d.findViewById(R.id.WpCount)).setText("120");
		((Spinner) d.findViewById(R.id.WpUnitSpin)).setSelection(1);
		d.findViewById(R.id.count_ok).performClick();
		// 4 px slots: 120/2 CC warps are 2 px (x 1-2) and 60/2 CC picks 3 px (y 0-2), so (0, 3) lies between.
		Bitmap sim = simulate(a).bitmapSimDsn;
		// Column 0 lies outside the 2 px warp at x 1-2, and row 3 lies below the 3 px pick at y
		// 0-2, so only the light grey between yarns shows there.
		assertEquals(Color.rgb(250, 250, 250), sim.getPixel(0, 3));
		// Warp 0 floats over every second pick, at y 7-11, 15-19 ... 79-83; its solid yarn runs along its length.
		for (int y = 15; y < 80; y += 8)
			for (int dy = 0; dy < 5; dy++)
				for (int x = 1; x < 3; x++)
					assertEquals(sim.getPixel(x, 7 + dy), sim.getPixel(x, y + dy));
	}

	@Test
	public void simulationEndsWhereAYarnFloatsOverTheWholeRepeat() {
		DesignActivity a = AppDriver.openDesign(AppDriver.startApp(), "Shirting", "tattersall");
		// The first warp is up on both picks, and the second pick lies under both warps.
		cloth(a).getWeaveData().setWeaveBitmap(Bitmap.createBitmap(new int[] {Color.BLACK, Color.WHITE, Color.BLACK, Color.BLACK}, 2, 2, Bitmap.Config.ARGB_8888));
		assertEquals(88, simulate(a).bitmapSimDsn.getWidth());
	}
}
