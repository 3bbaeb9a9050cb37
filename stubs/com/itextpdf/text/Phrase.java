// Stand-in for iText's com.itextpdf.text.Phrase; hands on to OpenPDF's com.lowagie.text.Phrase.
package com.itextpdf.text;

public class Phrase extends com.lowagie.text.Phrase {
	public Phrase(String string, Font font) {
		super(string, font);
	}
}
