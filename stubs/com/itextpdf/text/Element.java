// Stand-in for iText's com.itextpdf.text.Element; gives OpenPDF's com.lowagie.text.Element constants (ALIGN_*).
package com.itextpdf.text;

public interface Element extends com.lowagie.text.Element {
}
