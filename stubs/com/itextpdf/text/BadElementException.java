// Stand-in for iText's com.itextpdf.text.BadElementException; wraps OpenPDF's com.lowagie.text.BadElementException.
package com.itextpdf.text;

public class BadElementException extends com.lowagie.text.BadElementException {
	public BadElementException(Exception e) {
		super(e);
	}
}
