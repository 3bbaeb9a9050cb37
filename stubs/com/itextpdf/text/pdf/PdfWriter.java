// Stand-in for iText's com.itextpdf.text.pdf.PdfWriter; holds an OpenPDF com.lowagie.text.pdf.PdfWriter.
package com.itextpdf.text.pdf;

import java.io.OutputStream;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;

public class PdfWriter {
	final com.lowagie.text.pdf.PdfWriter writer;

	PdfWriter(com.lowagie.text.pdf.PdfWriter writer) {
		this.writer = writer;
	}

	public static PdfWriter getInstance(Document document, OutputStream os) throws DocumentException {
		try {
			return new PdfWriter(com.lowagie.text.pdf.PdfWriter.getInstance(document, os));
		} catch (com.lowagie.text.DocumentException e) {
			throw new DocumentException(e);
		}
	}

	public PdfContentByte getDirectContent() {
		// Gives a new wrapper on each call, where iText returns the same PdfContentByte every
		// time.
		return new PdfContentByte(writer.getDirectContent());
	}

	public void setBoxSize(String boxName, Rectangle size) {
		writer.setBoxSize(boxName, size);
	}
}
