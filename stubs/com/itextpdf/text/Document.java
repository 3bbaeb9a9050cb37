// Stand-in for iText's com.itextpdf.text.Document; hands on to OpenPDF's com.lowagie.text.Document.
// OpenPDF's DocumentException is unchecked, so add() turns it into this package's one that callers catch.
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {
	@Override
	public boolean add(com.lowagie.text.Element element) throws DocumentException {
		try {
			return super.add(element);
		} catch (com.lowagie.text.DocumentException e) {
			throw new DocumentException(e);
		}
	}
}
