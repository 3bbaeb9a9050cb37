// Stand-in for iText's com.itextpdf.text.DocumentException; wraps OpenPDF's com.lowagie.text.DocumentException.
package com.itextpdf.text;

public class DocumentException extends com.lowagie.text.DocumentException {
	public DocumentException(Exception e) {
		super(e);
	}
}
