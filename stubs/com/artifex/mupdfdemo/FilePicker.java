// Stand-in for MuPDF's file picker (com.artifex.mupdfdemo.FilePicker); only the callback interface ReportActivity and About_us implement.
package com.artifex.mupdfdemo;

public class FilePicker {
	public interface FilePickerSupport {
		void performPickFor(FilePicker picker);
	}
}
