// Stand-in for MuPDF's page view interface (com.artifex.mupdfdemo.MuPDFView); only what Test calls.
package com.artifex.mupdfdemo;

public interface MuPDFView {
	void deselectAnnotation();
}
