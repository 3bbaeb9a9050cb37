// Stand-in for iText's com.itextpdf.text.pdf.PdfPTable; hands on to OpenPDF's com.lowagie.text.pdf.PdfPTable.
package com.itextpdf.text.pdf;

public class PdfPTable extends com.lowagie.text.pdf.PdfPTable {
	public PdfPTable(int numColumns) {
		super(numColumns);
	}

	public float writeSelectedRows(int rowStart, int rowEnd, float xPos, float yPos, PdfContentByte canvas) {
		return writeSelectedRows(rowStart, rowEnd, xPos, yPos, canvas.cb);
	}
}
