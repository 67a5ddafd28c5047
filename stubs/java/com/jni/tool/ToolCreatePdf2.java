/*
 * Stands in for the device SDK's native PDF report writer (com.jni.tool, reached through
 * gStorageCommandHandle.pdfCreate2/pdfCreate): writes the report with Apache PDFBox and the
 * CJK font of Debian's fonts-droid-fallback.
 */
package com.jni.tool;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class ToolCreatePdf2 {
	public String filepath = "";
	public String title = "";
	public String headmessage = "";
	public String message = "";
	public String headerfile = "";
	public String pic1 = "", pic2 = "", pic3 = "", pic4 = "", pic5 = "", pic6 = "";

	static final String FONT = "/usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf";
	// The fallback font has no Latin letters: those come from the font PDFBox carries.
	private static final String LATIN = "/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf";
	// The page is laid out in units of a 750-wide page (the header is 750 x 87, a photo 350 x 250).
	private static final float W = PDRectangle.A4.getWidth(), H = PDRectangle.A4.getHeight(), S = W / 750;

	public int create() {
		return write(filepath, title, headmessage, message, headerfile, "", "", pic1, pic2, pic3, pic4, pic5, pic6);
	}

	/**
	 * Header across the top, title and second line centred, photos two to a row (odd slots left
	 * under "old", even slots right under "new"), remark below. An empty or missing image path is
	 * skipped. Returns 0 when written, -2 when an image is not a JPEG, -1 on any other failure.
	 */
	static int write(String path, String title, String line2, String message, String header,
			String footer, String logo, String... pics) {
		try (PDDocument doc = new PDDocument()) {
			Sheet sheet = new Sheet(doc, image(doc, header), image(doc, footer), image(doc, logo));
			PDImageXObject[] photos = new PDImageXObject[pics.length];
			for (int i = 0; i < pics.length; i++) {
				photos[i] = image(doc, pics[i]);
			}
			sheet.cjk = PDType0Font.load(doc, new File(FONT));
			sheet.latin = PDType0Font.load(doc, PDDocument.class.getResourceAsStream(LATIN));
			sheet.page();
			sheet.centred(30, title);
			sheet.centred(20, line2);
			sheet.y += 10;
			for (int i = 0; i < photos.length; i += 2) {
				PDImageXObject right = i + 1 < photos.length ? photos[i + 1] : null;
				if (photos[i] == null && right == null) {
					continue;
				}
				sheet.need(250);
				sheet.fit(photos[i], 17, 350, 250);
				sheet.fit(right, 383, 350, 250);
				sheet.y += 258;
			}
			for (String para : (message == null ? "" : message).split("\n")) {
				String rest = sheet.printable(para);
				while (!rest.isEmpty()) {
					int n = 1;
					while (n < rest.length() && sheet.width(16, rest.substring(0, n + 1)) <= 716) {
						n++;
					}
					sheet.need(22);
					sheet.text(16, rest.substring(0, n), 17, sheet.y + 18);
					sheet.y += 22;
					rest = rest.substring(n);
				}
			}
			sheet.cs.close();
			doc.save(new File(path));
			return 0;
		} catch (NotJpeg e) {
			return -2;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	private static class NotJpeg extends IOException {
	}

	private static PDImageXObject image(PDDocument doc, String path) throws IOException {
		if (path == null || path.isEmpty() || !new File(path).isFile()) {
			return null;
		}
		byte[] data = Files.readAllBytes(new File(path).toPath());
		if (data.length < 3 || (data[0] & 0xFF) != 0xFF || (data[1] & 0xFF) != 0xD8) {
			throw new NotJpeg();
		}
		try {
			return JPEGFactory.createFromByteArray(doc, data);
		} catch (Exception e) {
			throw new NotJpeg();
		}
	}

	/** Pages in order; y is the top of the free space in page units. */
	private static class Sheet {
		final PDDocument doc;
		final PDImageXObject header, footer, logo;
		PDPageContentStream cs;
		PDType0Font cjk, latin;
		float y;

		Sheet(PDDocument doc, PDImageXObject header, PDImageXObject footer, PDImageXObject logo) {
			this.doc = doc;
			this.header = header;
			this.footer = footer;
			this.logo = logo;
		}

		void page() throws IOException {
			if (cs != null) {
				cs.close();
			}
			PDPage page = new PDPage(PDRectangle.A4);
			doc.addPage(page);
			cs = new PDPageContentStream(doc, page);
			y = 20;
			if (header != null) {
				draw(header, 0, 0, 750, 87);
				y = 97;
			}
			if (footer != null) {
				draw(footer, 0, H / S - 87, 750, 87);
			}
			if (logo != null) {
				fit(logo, 17, 80, 80);
			}
		}

		void need(float h) throws IOException {
			if (y + h > H / S - (footer != null ? 97 : 20)) {
				page();
			}
		}

		/** The CJK font where it has the glyph, else the Latin one, else null. */
		PDFont fontFor(String c) {
			for (PDFont font : new PDFont[] {cjk, latin}) {
				try {
					font.encode(c);
					return font;
				} catch (Exception e) {
					// no glyph in this font
				}
			}
			return null;
		}

		/** Drops the characters no font has a glyph for. */
		String printable(String s) {
			StringBuilder out = new StringBuilder();
			for (int i = 0; i < s.length(); i += Character.charCount(s.codePointAt(i))) {
				String c = new String(Character.toChars(s.codePointAt(i)));
				if (fontFor(c) != null) {
					out.append(c);
				}
			}
			return out.toString();
		}

		float width(float size, String s) throws IOException {
			float w = 0;
			for (int i = 0; i < s.length(); i++) {
				String c = s.substring(i, i + 1);
				w += fontFor(c).getStringWidth(c) / 1000 * size;
			}
			return w;
		}

		void centred(float size, String s) throws IOException {
			s = printable(s == null ? "" : s);
			if (!s.isEmpty()) {
				need(size * 1.6f);
				text(size, s, (750 - width(size, s)) / 2, y + size * 1.2f);
				y += size * 1.6f;
			}
		}

		/** Shows s (printable, BMP only) in runs of one font each. */
		void text(float size, String s, float x, float baseline) throws IOException {
			cs.beginText();
			cs.newLineAtOffset(x * S, H - baseline * S);
			for (int i = 0, j; i < s.length(); i = j) {
				PDFont font = fontFor(s.substring(i, i + 1));
				for (j = i + 1; j < s.length() && fontFor(s.substring(j, j + 1)) == font; j++) {
				}
				cs.setFont(font, size * S);
				cs.showText(s.substring(i, j));
			}
			cs.endText();
		}

		/** Draws the image into the box at (x, y), keeping its proportions. */
		void fit(PDImageXObject img, float x, float w, float h) throws IOException {
			if (img != null) {
				float k = Math.min(w / img.getWidth(), h / img.getHeight());
				draw(img, x + (w - img.getWidth() * k) / 2, y + (h - img.getHeight() * k) / 2, img.getWidth() * k, img.getHeight() * k);
			}
		}

		void draw(PDImageXObject img, float x, float top, float w, float h) throws IOException {
			cs.drawImage(img, x * S, H - (top + h) * S, w * S, h * S);
		}
	}
}
