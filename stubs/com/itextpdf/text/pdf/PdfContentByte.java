// Stand-in for iText's com.itextpdf.text.pdf.PdfContentByte; hands on to an OpenPDF com.lowagie.text.pdf.PdfContentByte.
package com.itextpdf.text.pdf;

public class PdfContentByte {
	final com.lowagie.text.pdf.PdfContentByte cb;

	/**
	 * Wraps OpenPDF content, where iText's public constructor takes a PdfWriter instead.
	 */
	PdfContentByte(com.lowagie.text.pdf.PdfContentByte cb) {
		this.cb = cb;
	}

	public void saveState() {
		cb.saveState();
	}

	public void restoreState() {
		cb.restoreState();
	}

	public void beginText() {
		cb.beginText();
	}

	public void endText() {
		cb.endText();
	}

	public void moveText(float x, float y) {
		cb.moveText(x, y);
	}

	public void setFontAndSize(BaseFont bf, float size) {
		cb.setFontAndSize(bf.font, size);
	}

	public void showText(String text) {
		cb.showText(text);
	}
}
