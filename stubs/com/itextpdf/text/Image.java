// Stand-in for iText's com.itextpdf.text.Image; a copy of the image OpenPDF's com.lowagie.text.Image reads.
package com.itextpdf.text;

import java.io.IOException;
import java.net.MalformedURLException;

public class Image extends com.lowagie.text.Image {
	// Public because OpenPDF copies images through this constructor by reflection (e.g. in PdfPCell).
	public Image(com.lowagie.text.Image image) {
		super(image);
	}

	public static Image getInstance(byte[] imgb) throws BadElementException, MalformedURLException, IOException {
		try {
			return new Image(com.lowagie.text.Image.getInstance(imgb));
		} catch (com.lowagie.text.BadElementException e) {
			throw new BadElementException(e);
		}
	}
}
