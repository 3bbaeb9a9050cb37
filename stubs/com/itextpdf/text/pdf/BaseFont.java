// Stand-in for iText's com.itextpdf.text.pdf.BaseFont; holds an OpenPDF com.lowagie.text.pdf.BaseFont.
package com.itextpdf.text.pdf;

import java.io.IOException;

import com.itextpdf.text.DocumentException;

public class BaseFont {
	public static final String HELVETICA = com.lowagie.text.pdf.BaseFont.HELVETICA;
	public static final String CP1252 = com.lowagie.text.pdf.BaseFont.CP1252;

	final com.lowagie.text.pdf.BaseFont font;

	BaseFont(com.lowagie.text.pdf.BaseFont font) {
		this.font = font;
	}

	public static BaseFont createFont(String name, String encoding, boolean embedded) throws DocumentException, IOException {
		try {
			// Each call gives a new wrapper, where iText's cached createFont returns one object.
			return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont(name, encoding, embedded));
		} catch (com.lowagie.text.DocumentException e) {
			throw new DocumentException(e);
		}
	}
}
