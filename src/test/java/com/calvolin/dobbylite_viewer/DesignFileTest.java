/*
 * Round-trips .dlt design files through ClothData under Robolectric. Each file test loads the
 * bundled chalk_stripe design from the source assets folder, changes it, saves it into a JUnit
 * temporary folder and reads the result back. load and save both wrap the one read_writeDLTFile
 * call, whose last flag picks reading (true) or writing (false). Saving passes the application's
 * AssetManager and reading passes null. A last test checks two pattern rules of StringOperation.
 */
package com.calvolin.dobbylite_viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvolin.dobbydocdata.ClothData;
import com.calvolin.dobbydocdata.Yarn;
import com.calvolin.globalstruct.StringOperation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** The .dlt design file written and read back by ClothData, and the pattern rules of StringOperation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignFileTest {

	/**
	 * The path is relative, so it resolves against the working directory and only works when tests
	 * run from the module root.
	 */
	static final String CHALK = "src/main/assets/CollectionConfig/Suiting/chalk_stripe.dlt";

	/**
	 * Gives each test new files that JUnit deletes afterwards, so a save in one test never reaches
	 * another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Reads path as the design screen does: colourways cleared, then the file read. */
	static ClothData load(String path) {
		ClothData cloth = new ClothData();
		cloth.removeAllColorWay();
		// The assert stops the test here if the design fails to open, rather than at a later and
		// less clear assertion.
		assertTrue(cloth.read_writeDLTFile(null, path, true));
		return cloth;
	}

	static boolean save(ClothData cloth, File file) {
		return cloth.read_writeDLTFile(RuntimeEnvironment.getApplication().getAssets(), file.getPath(), false);
	}

	@Test
	public void aSavedDesignReadsBackAndSavesAgainTheSame() throws Exception {
		ClothData cloth = load(CHALK);
		// Forty NUL characters, each replaced by 1A1B. Each copy is 2 ends, so the warp has 40 x 2
		// = 80 ends, the count checked after the read.
		String warp = new String(new char[40]).replace("\0", "1A1B");
		cloth.SetWarpPat(warp);
		Yarn yarn = cloth.getActiveColorway().getYarnBoardData().getWarpYarnAt(0);
		// The name holds a non-ASCII letter, so its round trip also checks how the file stores
		// text.
		yarn.setYarnName("\u00c9cru");
		File first = tmp.newFile("first.dlt"), second = tmp.newFile("second.dlt");
		// One unchanged cloth is saved twice, and the two files must match byte for byte, so
		// nothing the writer puts out may depend on when or how often it runs.
		assertTrue(save(cloth, first));
		assertTrue(save(cloth, second));
		// The design and weave sizes go out the same way each time.
		assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(second.toPath()));

		ClothData read = load(first.getPath());
		assertEquals(warp, read.getWarpPat());
		assertEquals(80, read.getWarpcount());
		Yarn readYarn = read.getActiveColorway().getYarnBoardData().getWarpYarnAt(0);
		assertEquals("\u00c9cru", readYarn.getYarnName());
		assertEquals(yarn.getYarnCode(), readYarn.getYarnCode());
		assertEquals(yarn.getYarnParameter().getYarnEffect(), readYarn.getYarnParameter().getYarnEffect());
		// Reading the last colourway from the reloaded cloth also fails if the file held fewer
		// colourways than the cloth.
		int last = cloth.getTotalNoofColorWay() - 1;
		assertEquals(cloth.getColorwayAt(last).getColorWayName(), read.getColorwayAt(last).getColorWayName());
	}

	@Test
	public void aColourwayRemovedBeforeSavingIsLeftOutOfTheFile() throws Exception {
		ClothData cloth = load(CHALK);
		int count = cloth.getTotalNoofColorWay();
		cloth.removeColorWayAt(count - 1);
		File file = tmp.newFile("fewer.dlt");
		assertTrue(save(cloth, file));
		assertEquals(count - 1, load(file.getPath()).getTotalNoofColorWay());
	}

	@Test
	public void aFailedSaveOrOpenIsReported() throws Exception {
		ClothData cloth = load(CHALK);
		// With no weave bitmap the cloth cannot be written, and save must report false rather than
		// throw.
		cloth.getWeaveData().setWeaveBitmap(null);
		assertFalse(save(cloth, tmp.newFile("noweave.dlt")));
		// A new ClothData reading a path that does not exist reports false in the same way.
		assertFalse(new ClothData().read_writeDLTFile(null, new File(tmp.getRoot(), "missing.dlt").getPath(), true));
	}

	@Test
	public void patternRules() {
		// isValidPattern answers an empty string for a pattern it rejects. WarpToWeft scales by
		// new over old density, here 30 / 60 = 0.5, so the group repeat 2 becomes 1 and 4C becomes
		// 2C, while 1A1B inside the brackets stays.
		StringOperation op = new StringOperation();
		// A closing bracket first is refused like any other misplaced bracket.
		assertEquals("", op.isValidPattern("]1A["));
		// At half the density the group's repeat halves, and the colour after it scales on its own.
		assertEquals("1[1A1B]2C", op.WarpToWeft("2[1A1B]4C", 60, 30));
	}
}
