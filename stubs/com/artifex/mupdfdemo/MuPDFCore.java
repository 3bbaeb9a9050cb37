// Stand-in for MuPDF's native document core (com.artifex.mupdfdemo.MuPDFCore). It opens the PDF with
// OpenPDF's PdfReader only to count its pages and read their sizes; nothing is rendered.
package com.artifex.mupdfdemo;

import android.content.Context;

import com.lowagie.text.pdf.PdfReader;

public class MuPDFCore {
	private final PdfReader mReader;

	public MuPDFCore(Context context, String filename) throws Exception {
		mReader = new PdfReader(filename);
	}

	public MuPDFCore(Context context, byte buffer[]) throws Exception {
		mReader = new PdfReader(buffer);
	}

	public int countPages() {
		return mReader.getNumberOfPages();
	}

	public String fileFormat() {
		return "PDF 1." + mReader.getPdfVersion();
	}

	// Height over width of page index (from 0).
	float pageAspect(int page) {
		com.lowagie.text.Rectangle size = mReader.getPageSizeWithRotation(page + 1);
		return size.getHeight() / size.getWidth();
	}
}
