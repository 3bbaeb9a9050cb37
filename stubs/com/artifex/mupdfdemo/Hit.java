// Stand-in for MuPDF's tap result (com.artifex.mupdfdemo.Hit); the stand-in pages have nothing to hit.
package com.artifex.mupdfdemo;

public enum Hit {
	/**
	 * Only Nothing here; MuPDF's Hit also has Widget and Annotation.
	 */
	Nothing
}
