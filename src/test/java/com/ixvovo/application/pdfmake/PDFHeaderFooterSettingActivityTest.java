/*
 * Steps through the header, footer and logo guide of the PDF header-and-footer screen, choosing a
 * generated image at each step. It then checks that the three chosen paths were stored under their
 * Constant keys. Reopening the screen must show the saved images. Native graphics mode gives views
 * real sizes and lets bitmaps encode, which the size check on Next and the image files both need.
 */
package com.ixvovo.application.pdfmake;

import static com.ixvovo.application.pdfmake.PdfScreens.guide;
import static com.ixvovo.application.pdfmake.PdfScreens.image;
import static com.ixvovo.application.pdfmake.PdfScreens.openFromSettings;
import static com.ixvovo.application.pdfmake.PdfScreens.pick;
import static com.ixvovo.application.pdfmake.PdfScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.setting.SettingPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFHeaderFooterSettingActivityTest {

	@Test
	public void headerFooterAndLogoAreChosenInTurnAndKept() throws Exception {
		// Called before the images are made, so the generated files and the screen resolve storage
		// under the same root.
		PdfScreens.sameStorage();
		// PdfScreens.image writes solid 400 by 300 images, each in its own colour.
		File header = image("header.jpg", Color.BLUE);
		File footer = image("footer.jpg", Color.GRAY);
		File logo = image("logo.jpeg", Color.YELLOW);
		PDFHeaderFooterSettingActivity a = openFromSettings(R.id.app_pdf_header_footer, PDFHeaderFooterSettingActivity.class);

		// each step: choose the image, then a tap on Next, laid out at the screen's size, leads on
		int[] hints = {R.id.pdf_guide_header_hint, R.id.pdf_guide_footer_hint, R.id.pdf_guide_logo_hint};
		File[] images = {header, footer, logo};
		// Each of the three steps must show its own hint and take the picked image. It moves on
		// only through a real tap on Next, which must be laid out with a nonzero width and height.
		for (int step = 0; step < 3; step++) {
			View g = guide(a);
			assertNotNull(g.findViewById(hints[step]));
			pick(a, g.findViewById(R.id.button_left), images[step]);
			View next = g.findViewById(R.id.button_right);
			assertTrue(next.getWidth() > 0 && next.getHeight() > 0);
			tap(next);
		}

		// The stored values are the picked files' paths exactly.
		SpUtils sp = new SpUtils(a);
		assertEquals(header.getPath(), sp.getString(Constant.PDF_HEADER, ""));
		assertEquals(footer.getPath(), sp.getString(Constant.PDF_FOOTER, ""));
		assertEquals(logo.getPath(), sp.getString(Constant.PDF_LOGO, ""));

		// opened again, the screen shows the saved footer and logo, not their empty places
		PDFHeaderFooterSettingActivity again = openFromSettings(R.id.app_pdf_header_footer, PDFHeaderFooterSettingActivity.class);
		// Once a footer has been saved, its size hint is hidden.
		assertEquals(View.GONE, again.findViewById(R.id.pdf_footer).findViewById(R.id.pdf_header_or_footer_size).getVisibility());
		ImageView shownLogo = (ImageView) again.findViewById(R.id.pdf_logo);
		// The logo may load after setup, so the test waits for a drawable.
		SettingPages.await(() -> shownLogo.getDrawable() != null);
		assertNotNull(shownLogo.getDrawable());
	}
}
