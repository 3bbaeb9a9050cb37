/*
 * Shared static helpers for fabric calculations: yarn counts in five unit systems are converted to
 * denier, and calculateGSM combines warp and weft denier with thread densities into a fabric
 * weight. It also lists the distinct yarn letters used in a pattern string, builds a letter string
 * of seersucker yarns from a yarn board, and reads a little-endian 32-bit value from bytes. The
 * window count and font settings are public mutable statics.
 */
package com.calvolin.globalstruct;

import com.calvolin.dobbydocdata.Yarn;
import com.calvolin.dobbydocdata.YarnBoardData;

import java.io.EOFException;
import java.io.IOException;

public class GlobalData {

	public static int MAXYARNWND = 25;

	public static int FONTSIZE = 10;

	public static String FONTTYPE = "BOLD";

	// Reads the first four bytes as a little-endian unsigned 32-bit value.
	public long getUInt32(byte data[]) throws EOFException, IOException {
		long value = 0;
		int b0 = (data[0] & 0xff) << 0;
		int b1 = (data[1] & 0xff) << 8;
		int b2 = (data[2] & 0xff) << 16;
		int b3 = (data[3] & 0xff) << 24;
		// The data array needs at least four bytes. Masking with 0xFFFFFFFFL widens to long
		// without sign extension, so bytes FF FF FF FF give 4294967295 rather than -1.
		value = (b0 | b1 | b2 | b3) & 0xFFFFFFFFL;

		return value;
	}

	public static final int DENIER = 0;
	public static final int COTTON_COUNT = 1;
	public static final int METRIC = 2;
	public static final int TEX = 3;
	public static final int LEA = 4;

	public static final int DN_CC_FACTOR = 5315;
	public static final int DN_MC_FACTOR = 9000;
	public static final int DN_TX_FACTOR = 9;
	public static final int DN_LE_FACTOR = 14880;

	/**
	 * Denier and tex scale with count times ply; the other units divide a factor by count per ply,
	 * so cotton count 20 with ply 2 gives 5315 / 10 = 531.5. An unknown unit, or a count per ply
	 * that is not positive, yields 0.
	 */
	public static float getDenier(float fYarnCount, float fPly, int nUnit) {

		float fDenier = 0.0f;
		float fdTemp;

		switch (nUnit) {
		case DENIER:
			fDenier = fYarnCount * fPly;
			break;
		case COTTON_COUNT:
			fdTemp = fYarnCount / fPly;
			if (fdTemp > 0) {
				fDenier = DN_CC_FACTOR / fdTemp;
			}
			break;
		case METRIC:
			fdTemp = fYarnCount / fPly;
			if (fdTemp > 0) {
				fDenier = DN_MC_FACTOR / fdTemp;
			}
			break;
		case TEX:
			fDenier = DN_TX_FACTOR * fPly * fYarnCount;
			break;
		case LEA:
			fdTemp = fYarnCount / fPly;
			if (fdTemp > 0) {
				fDenier = DN_LE_FACTOR / fdTemp;
			}
			break;
		}

		if (fDenier < 0) {
			fDenier = 0.0f;
		}

		return fDenier;
	}

	public static float calculateGSM(float fWarpDensity, float fWeftDensity,
			float fWarpCount, float fWeftCount, float fWarpPly, float fWeftPly,
			int nWarpUnit, int nWeftUnit, int nDesignUnit) {
		float fGSM = 0;
		float fWarpDenier = getDenier(fWarpCount, fWarpPly, nWarpUnit);
		float fWeftDenier = getDenier(fWeftCount, fWeftPly, nWeftUnit);
		// With nDesignUnit 1 both densities are scaled by 2.54 first. Each side then weighs
		// density * 39.37 * denier / 9000, so density 100 with denier 150 gives 65.6.
		if (nDesignUnit == 1) {
			fWarpDensity = (float) (fWarpDensity * 2.54);
			fWeftDensity = (float) (fWeftDensity * 2.54);
		}
		float WarpWt = (float) (fWarpDensity * 39.37 * fWarpDenier) / 9000;
		float WeftWt = (float) (fWeftDensity * 39.37 * fWeftDenier) / 9000;
		fGSM = WarpWt + WeftWt;
		return fGSM;
	}

	/**
	 * Keeps each letter once, in order of first appearance, and skips digits and other characters;
	 * "2A3B1A" gives "AB". Case matters, and an empty pattern gives "".
	 */
	public static String getUsedYarns(String strPattString) {
		String strUsedYarn = "";
		char chrPattArr[] = new char[strPattString.length()];
		strPattString.getChars(0, strPattString.length(), chrPattArr, 0);
		for (int i = 0; i < chrPattArr.length; i++) {
			if (Character.isLetter(chrPattArr[i])) {
				if (strUsedYarn.length() == 0) {
					strUsedYarn = strUsedYarn + chrPattArr[i];
				} else if (strUsedYarn.indexOf(chrPattArr[i]) == -1) {
					strUsedYarn = strUsedYarn + chrPattArr[i];
				}
			}
		}
		return strUsedYarn;
	}

	/**
	 * Reads the first MAXYARNWND yarns of the warp side when bIsWarpWeft is true, else the weft
	 * side. Each yarn with the seersucker flag adds a letter for its index, 0 as 'A', so flagged
	 * indices 0 and 2 give "AC".
	 */
	public static String getSeerSuckerString(YarnBoardData yarnboard,
			boolean bIsWarpWeft) {
		String strSeerSucker = "";
		for (int i = 0; i < MAXYARNWND; i++) {
			Yarn yarn;
			if (bIsWarpWeft) {
				yarn = yarnboard.getWarpYarnAt(i);
			} else {
				yarn = yarnboard.getWeftYarnAt(i);
			}
			if (yarn.getYarnParameter().getSeerSucker()) {
				char ch = (char) (i + 65);
				strSeerSucker = strSeerSucker + ch;
			}
		}
		return strSeerSucker;
	}

}
