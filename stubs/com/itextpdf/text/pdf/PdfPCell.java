// Stand-in for iText's com.itextpdf.text.pdf.PdfPCell; hands on to OpenPDF's com.lowagie.text.pdf.PdfPCell.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;

public class PdfPCell extends com.lowagie.text.pdf.PdfPCell {
	public PdfPCell(Image image) {
		super(image);
	}

	public PdfPCell(Phrase phrase) {
		super(phrase);
	}
}
