// Stand-in for MuPDF's file picker (com.artifex.mupdfdemo.FilePicker); only the callback interface Test implements.
package com.artifex.mupdfdemo;

public class FilePicker {
	public interface FilePickerSupport {
		void performPickFor(FilePicker picker);
	}
}
