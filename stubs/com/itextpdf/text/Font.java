// Stand-in for iText's com.itextpdf.text.Font; hands on to OpenPDF's com.lowagie.text.Font.
package com.itextpdf.text;

public class Font extends com.lowagie.text.Font {
	public enum FontFamily {
		/**
		 * Only HELVETICA here; iText's FontFamily also has COURIER, TIMES_ROMAN, SYMBOL,
		 * ZAPFDINGBATS and UNDEFINED.
		 */
		HELVETICA
	}

	public Font(FontFamily family, float size) {
		super(getFamilyIndex(family.name()), size);
	}
}
