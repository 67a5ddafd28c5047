/*
 * Stands in for the device SDK's native PDF report job with header, footer and logo (reached
 * through gStorageCommandHandle.pdfCreate): hands on to the PDFBox writer of ToolCreatePdf2.
 */
package com.jni.tool;

public class ToolCreatePdf {
	public String filepath = "";
	public String title = "";
	public String model = "";
	public String message = "";
	public String headerfile = "";
	public String footerfile = "";
	public String logofile = "";
	public String pic1 = "", pic2 = "", pic3 = "", pic4 = "", pic5 = "", pic6 = "";

	public int create() {
		return ToolCreatePdf2.write(filepath, title, model, message, headerfile, footerfile, logofile,
				pic1, pic2, pic3, pic4, pic5, pic6);
	}
}
