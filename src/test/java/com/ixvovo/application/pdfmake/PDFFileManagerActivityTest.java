/*
 * Walks the PDF report list screen reached from Settings. The screen must list only the .pdf files
 * in the save folder and open a report through the FileProvider. In edit mode it must share and
 * delete the selected report, and a selection cleared by Cancel must not be deleted later. Reports
 * are plain files with a chosen size and modification time in AppPathInfo's save folder.
 * clearReports first makes storage and the FileProvider use the same root, then empties that
 * folder before and after each test.
 */
package com.ixvovo.application.pdfmake;

import static com.ixvovo.application.pdfmake.PdfScreens.openFromSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.AppDriver;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.setting.SettingPages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PDFFileManagerActivityTest {
	/**
	 * The folder the screen lists, taken from AppPathInfo when the test instance is built.
	 */
	private final File saveDir = new File(AppPathInfo.getSavePdfPath());

	@Before
	@After
	public void clearReports() throws Exception {
		PdfScreens.sameStorage();
		PdfScreens.clear(saveDir);
	}

	/**
	 * Writes size zero bytes under name and sets its modification time; these are the two values a
	 * row shows, for example 2048 bytes for the older report.
	 */
	private File report(String name, int size, long time) throws Exception {
		saveDir.mkdirs();
		File f = new File(saveDir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[size]);
		}
		f.setLastModified(time);
		return f;
	}

	private String rowText(ListView list, int position, int id) {
		// Builds a fresh row view from the adapter for position and reads one TextView from it,
		// without relying on what the ListView has laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void reportsAreListedOpenedSharedAndDeleted() throws Exception {
		File older = report("2024-01-01_10-00-00-000.pdf", 2048, 1704103200000L);
		File newer = report("2024-02-01_10-00-00-000.pdf", 100, 1706781600000L);
		// A non-PDF file in the same folder, which the list must leave out; this is why two rows
		// are expected.
		report("notes.txt", 10, 1706781600000L);
		PDFFileManagerActivity a = openFromSettings(R.id.app_pdf_show_history, PDFFileManagerActivity.class);
		ListView list = (ListView) a.findViewById(R.id.file_list_lv);
		// The adapter may not be set when setup finishes, so await polls until it is before rows
		// are counted.
		SettingPages.await(() -> list.getAdapter() != null);

		assertEquals(2, list.getCount());
		// The order of the rows is not fixed here, so first is whichever row holds the newer
		// report and 1 - first is the older one.
		int first = rowText(list, 0, R.id.explor_file_name).equals(newer.getName()) ? 0 : 1;
		assertEquals(UtilTools.getTimeFromLong(newer.lastModified()), rowText(list, first, R.id.explor_file_time));
		// The expected size text is whatever FormetFileSize gives for 100 bytes, so the test
		// follows that formatter.
		assertEquals(UtilTools.FormetFileSize("100"), rowText(list, first, R.id.explor_file_size));
		assertEquals(older.getName(), rowText(list, 1 - first, R.id.explor_file_name));

		// a tap opens the report in a viewer through the FileProvider
		list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
		// The opened URI must carry the FileProvider authority rather than a bare file path.
		assertEquals(FunctionSwitch.authorities, open.getData().getAuthority());

		// edit mode: select the newer one, share it, delete it
		a.findViewById(R.id.app_topbar_right_image).performClick();
		SettingPages.idle();
		list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
		TextView title = (TextView) a.findViewById(R.id.app_topbar_center_text);
		// Once one row is selected, the title must read the select format with a count of 1.
		String oneSelected = String.format(Strings.getString(R.string.File_Show_Manager_Title_Select, a), 1);
		SettingPages.await(() -> oneSelected.equals(title.getText().toString()));
		View share = a.findViewById(R.id.file_bottom_share);
		assertTrue(share.isEnabled());
		share.performClick();
		// The share is wrapped in a chooser, so the SEND intent is taken from EXTRA_INTENT; its
		// stream must end with the newer report's name.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(newer.getName()));

		a.findViewById(R.id.file_bottom_delete).performClick();
		// Deletion may finish later, so the test waits for the file to disappear and the list to
		// drop to one row.
		SettingPages.await(() -> !newer.exists() && list.getCount() == 1);
		assertFalse(newer.exists());
		assertEquals(1, list.getCount());
		assertEquals(older.getName(), rowText(list, 0, R.id.explor_file_name));

		// a selection that Cancel cleared is not what Delete takes after coming back to edit mode
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		SettingPages.await(() -> oneSelected.equals(title.getText().toString()));
		a.findViewById(R.id.app_topbar_right_text).performClick();
		SettingPages.idle();
		a.findViewById(R.id.app_topbar_right_image).performClick();
		View delete = a.findViewById(R.id.file_bottom_delete);
		SettingPages.await(() -> !delete.isEnabled());
		// The touch is dispatched through the window because performClick would call the listener
		// even on a disabled view.
		PdfScreens.tap(delete);
		// Leaves 500 of run time for a delete to happen before checking that none did.
		AppDriver.run(500);
		assertTrue(older.exists());
		assertEquals(1, list.getCount());
	}
}
