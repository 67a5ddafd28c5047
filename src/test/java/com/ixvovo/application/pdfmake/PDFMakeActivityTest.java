/*
 * Makes PDF reports through the report screen's three-step guide and reads the saved file back
 * with PDFBox. The steps are title and model, then photo slots, then remark and Make. One test
 * checks the text and image count of a good report and then sharing it. Another checks that a PNG,
 * or a file that is not a JPEG, is refused with the image error. The last checks that a blocked
 * save folder gives the failure toast and leaves sharing disabled.
 */
package com.ixvovo.application.pdfmake;

import static com.ixvovo.application.pdfmake.PdfScreens.guide;
import static com.ixvovo.application.pdfmake.PdfScreens.image;
import static com.ixvovo.application.pdfmake.PdfScreens.openFromSettings;
import static com.ixvovo.application.pdfmake.PdfScreens.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.setting.SettingPages;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFMakeActivityTest {
	/**
	 * The folder reports are saved in; a test counts its files to tell whether a report was
	 * written.
	 */
	private final File saveDir = new File(AppPathInfo.getSavePdfPath());

	@Before
	@After
	public void clearReports() throws Exception {
		PdfScreens.sameStorage();
		PdfScreens.clear(saveDir);
	}

	private String text(int id) {
		// Looks strings up through the app's Strings helper, so expected toasts match what the
		// screen shows.
		return Strings.getString(id, RuntimeEnvironment.getApplication());
	}

	/** Title and model, then the given photo slots (1-6), then the remark and Make; waits for the toast. */
	private PDFMakeActivity makeReport(String title, String remark, Object... slotsAndImages) throws Exception {
		// Each call opens a new report screen from Settings.
		PDFMakeActivity a = openFromSettings(R.id.app_pdf_manufacture, PDFMakeActivity.class);
		View g = guide(a);
		((EditText) g.findViewById(R.id.pdf_title_input)).setText(title);
		((EditText) g.findViewById(R.id.pdf_title_type_input)).setText("Model 7");
		g.findViewById(R.id.button_right).performClick();
		int[] slots = {R.id.pdf_text_1, R.id.pdf_text_2, R.id.pdf_text_3, R.id.pdf_text_4, R.id.pdf_text_5, R.id.pdf_text_6};
		// slotsAndImages alternates a slot number with an image. For example, 1, old, 4, new puts
		// old in slot 1 and new in slot 4. The numbers are one-based and index slots at number
		// minus 1.
		for (int i = 0; i < slotsAndImages.length; i += 2) {
			pick(a, guide(a).findViewById(slots[(Integer) slotsAndImages[i] - 1]), (File) slotsAndImages[i + 1]);
		}
		guide(a).findViewById(R.id.button_right).performClick();
		g = guide(a);
		((EditText) g.findViewById(R.id.pdf_remark_text)).setText(remark);
		// the remark hint lies on the white page: its text is not white
		int page = ((ColorDrawable) a.findViewById(R.id.pdf_view).getBackground()).getColor();
		assertNotEquals(page, ((TextView) g.findViewById(R.id.pdf_guide_remark_hint)).getCurrentTextColor());
		// The toast record is reset so the wait below is for the toast that Make shows.
		ShadowToast.reset();
		g.findViewById(R.id.button_right).performClick();
		SettingPages.await(() -> ShadowToast.shownToastCount() > 0);
		return a;
	}

	@Test
	public void reportOfChosenPhotosIsSavedReadableAndShared() throws Exception {
		// A stored header path makes the report include the header image, one of the three images
		// counted below.
		new SpUtils(RuntimeEnvironment.getApplication()).putString(Constant.PDF_HEADER, image("header.jpg", Color.BLUE).getPath());
		// Only slots 1 and 4 get photos, and the title and remark mix Chinese and Latin text.
		PDFMakeActivity a = makeReport("齿科", "remark 备注", 1, image("old.jpg", Color.RED), 4, image("new.jpg", Color.GREEN));

		assertEquals(text(R.string.Camera_Tip_Message_Save_Success), ShadowToast.getTextOfLatestToast());
		File[] reports = saveDir.listFiles();
		assertEquals(1, reports.length);
		assertTrue(reports[0].getName().endsWith(".pdf"));
		try (PDDocument doc = PDDocument.load(reports[0])) {
			assertEquals(1, doc.getNumberOfPages());
			String content = new PDFTextStripper().getText(doc);
			// The report text must hold the title with 检测报告 appended, the model and the remark.
			assertTrue(content, content.contains("齿科检测报告") && content.contains("Model 7") && content.contains("remark 备注"));
			PDResources res = doc.getPage(0).getResources();
			int images = 0;
			// Counts only the image XObjects among the page's resources.
			for (COSName name : res.getXObjectNames()) {
				images += res.isImageXObject(name) ? 1 : 0;
			}
			// the header and the two chosen photos: the four empty slots are left out
			assertEquals(3, images);
		}

		View share = a.findViewById(R.id.pdf_make_share);
		assertTrue(share.isEnabled());
		share.performClick();
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The inner intent of the chooser must be ACTION_SEND, with the report as its stream.
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(reports[0].getName()));

		// once no report is left, sharing says so
		reports[0].delete();
		// With the only report deleted, sharing must show the no-file toast instead of sending.
		share.performClick();
		assertEquals(text(R.string.PDF_No_Save_File), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void imagesThatCanNotBeUsedAreRefused() throws Exception {
		// broken.jpg sits beside the generated images and holds plain text, so only its name says
		// JPEG.
		File broken = new File(image("a.jpg", Color.RED).getParent(), "broken.jpg");
		try (FileOutputStream out = new FileOutputStream(broken)) {
			out.write("not a picture".getBytes());
		}
		PDFMakeActivity a = openFromSettings(R.id.app_pdf_manufacture, PDFMakeActivity.class);
		guide(a).findViewById(R.id.button_right).performClick();
		// A PNG is refused with the image error at the moment it is picked.
		pick(a, guide(a).findViewById(R.id.pdf_text_1), image("photo.png", Color.RED));
		assertEquals(text(R.string.PDF_Image_Error), ShadowToast.getTextOfLatestToast());
		// Finished so that makeReport below starts on a new screen.
		a.finish();

		// a file named .jpg that is no JPEG passes the picker but the writer refuses it (-2)
		makeReport("t", "", 2, broken);
		// No report may be left in the folder after the writer refuses the file.
		assertEquals(text(R.string.PDF_Image_Error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, saveDir.list().length);
	}

	@Test
	public void writerFailureIsReported() throws Exception {
		// a file where the report folder should be: the writer can not write and returns its error
		saveDir.getParentFile().mkdirs();
		// A plain file where the report folder should be, so the writer cannot create its output
		// there.
		saveDir.createNewFile();
		PDFMakeActivity a = makeReport("t", "r");
		assertEquals(text(R.string.Camera_Tip_Message_Save_Failed), ShadowToast.getTextOfLatestToast());
		// Sharing stays disabled after a failed save.
		assertFalse(a.findViewById(R.id.pdf_make_share).isEnabled());
	}
}
