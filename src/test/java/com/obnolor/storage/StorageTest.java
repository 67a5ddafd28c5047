/*
 * Checks that Storage keeps users, settings, cameras, collections and album files on disk.
 * restart() clears the static fields that Storage and UCCamStorageHelper hold in memory, then
 * calls init again, so anything read afterwards must have come from the files. Cameras belong to
 * the current user, which is why set_current_user is called again after each restart before
 * cameras are read. The uccam flag is static as well, so it is reset after every test.
 */
package com.obnolor.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ImageView;

import com.obnolor.util.Tools;
import com.obnolor.webservice.WebService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** A new process: only what is on disk is left. */
	private void restart() throws Exception {
		// Each row is a class, a static field name and the value that field gets: the context and
		// the UCCam list go back to null, the user id to an empty string, and the lists to empty.
		Object[][] fields = { { Storage.class, "m_context", null }, { Storage.class, "m_user_id", "" },
				{ Storage.class, "camera_list", new ArrayList<CAMERA_INFO>() },
				{ Storage.class, "collections_list", new ArrayList<Storage.COLLECTION_INFO>() },
				{ UCCamStorageHelper.class, "m_uccam_list", null } };
		for (Object[] f : fields) {
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, f[2]);
		}
		Storage.init(app);
	}

	private static CAMERA_INFO camera(String id, String alias, String user, String pwd) {
		CAMERA_INFO camera = new CAMERA_INFO();
		camera.setId(id);
		camera.setAlias(alias);
		camera.setUser(user);
		camera.setPwd(pwd);
		return camera;
	}

	/**
	 * Formats each stored camera as id, alias, user:pwd, obj_id, https and model. An empty obj_id
	 * therefore shows as two spaces in a row.
	 */
	private static List<String> cameras() {
		List<String> list = new ArrayList<String>();
		for (CAMERA_INFO c : Storage.get_cameras())
			list.add(c.getId() + " " + c.getAlias() + " " + c.getUser() + ":" + c.getPwd() + " " + c.getObj_id() + " "
					+ c.getHttps() + " " + c.getModel());
		return list;
	}

	@Before
	public void start() throws Exception {
		restart();
	}

	@After
	public void normal_mode() {
		Storage.uccam = false;
	}

	@Test
	public void keeps_users_cameras_and_collections_across_a_restart() throws Exception {
		Storage.update_user("u1", "alice", "secret", Storage.ACCOUNT_USER, "Alice");
		Storage.set_current_user("u1");
		Storage.add_camera(camera("RCAM-100001-ABCDE", "Door", "admin", "pw"));
		Storage.update_camera_alias("RCAM-100001-ABCDE", "Front door");
		Storage.save_cameras();
		Storage.COLLECTION_INFO collection = new Storage.COLLECTION_INFO();
		collection.collection_id = "s1";
		collection.alias = "Shop";
		Storage.add_collection(collection);
		Storage.set_push_mode(Storage.PUSH_MODE.ALWAYS);
		Storage.set_forbidden_with_mobile(true);
		String album = Storage.get_album_folder("RCAM-100001-ABCDE");
		Storage.write_jpg_file(new byte[] { 1, 2, 3 }, album + "/20240102030405.jpg");
		Storage.write_jpg_file(new byte[] { 4 }, album + "/1.jpg"); // no time stamp: not a record
		String alarm = Storage.get_alarm_folder("RCAM-100001-ABCDE", "a7");

		restart();
		USER_INFO user = Storage.get_users_info().get(0);
		// getLatest is true for u1, the user made current before the restart.
		assertEquals("alice secret Alice true", user.getName() + " " + user.getPwd() + " " + user.getAlias() + " " + user.getLatest());
		assertEquals(Storage.PUSH_MODE.ALWAYS, Storage.push_mode());
		assertTrue(Storage.forbidden_with_mobile());
		Storage.set_current_user("u1");
		// The alias change is kept. obj_id was never set and reads as an empty string, https as
		// false and model as 0.
		assertEquals(List.of("RCAM-100001-ABCDE Front door admin:pw  false 0"), cameras());
		assertEquals("Shop", Storage.get_collections().get(0).alias);
		// Only 20240102030405.jpg is listed, as an image whose date is parsed from its name.
		List<ALBUM_ITEM> records = Storage.get_local_records_list("RCAM-100001-ABCDE");
		assertEquals(1, records.size());
		assertTrue(records.get(0).getImage());
		assertEquals(Tools.StrToDate("20240102030405"), records.get(0).getDate());
		records.get(0).image_view = new ImageView(app); // as the album list sets it
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The record goes through Java serialisation with an ImageView attached and must come back
		// equal to the original.
		new ObjectOutputStream(bytes).writeObject(records.get(0));
		assertEquals(records.get(0), new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject());
		// The alarm folder was created by the get_alarm_folder call before the restart and is
		// still there.
		assertTrue(new File(alarm).isDirectory());

		Storage.remove_camera("RCAM-100001-ABCDE");
		// Removing the camera deletes its album folder along with the files in it.
		assertFalse(new File(album).exists());
		Storage.remove_user("u1");
		restart();
		assertTrue(Storage.get_users_info().isEmpty());
	}

	@Test
	public void keeps_cameras_across_a_restart_in_uccam_mode() throws Exception {
		Storage.uccam = true;
		String album = Storage.get_album_folder("RCAM-100002-ABCDE");
		// In uccam mode, asking for the album folder creates its parent at once. The folder itself
		// exists only after the camera has been added and saved.
		assertTrue(new File(album).getParentFile().isDirectory());
		// The password contains &, < and a double quote, which must come back unchanged after a
		// restart.
		Storage.add_camera(camera("RCAM-100002-ABCDE", "Garage", "admin", "p&<\"w"));
		Storage.add_camera(camera("RCAM-100003-ABCDE", "Shed", "guest", ""));
		Storage.update_camera_https("RCAM-100002-ABCDE", true);
		Storage.update_camera_obj_id("RCAM-100002-ABCDE", "42");
		Storage.remove_camera("RCAM-100003-ABCDE");
		Storage.save_cameras();
		assertTrue(new File(album).isDirectory());

		restart();
		// Only Garage is left, with https and obj_id 42 kept: Shed was removed before saving, so
		// it is not stored.
		assertEquals(List.of("RCAM-100002-ABCDE Garage admin:p&<\"w 42 true 0"), cameras());
	}

	@Test
	public void merge_follows_the_servers_camera_list() throws Exception {
		Storage.update_user("u2", "bob", "pw", Storage.ACCOUNT_USER, "Bob");
		Storage.set_current_user("u2");
		Storage.add_camera(camera("A", "old", "me", "x"));
		Storage.add_camera(camera("B", "gone", "me", "y"));
		ArrayList<WebService.SERVICE_CAMERA_INFO> server = new ArrayList<WebService.SERVICE_CAMERA_INFO>();
		String[][] rows = { { "A", "new", "7", "srv", "z", "2" }, { "C", "added", "8", "", "", "abc" } };
		for (String[] row : rows) {
			WebService.SERVICE_CAMERA_INFO s = new WebService.SERVICE_CAMERA_INFO();
			s.id = row[0];
			s.alias = row[1];
			s.obj_id = row[2];
			s.user = row[3];
			s.pwd = row[4];
			s.model = row[5];
			s.https = s.id.equals("A");
			server.add(s);
		}

		// The first merge changes the list and returns true; merging the same list again changes
		// nothing and returns false.
		assertTrue(Storage.merge_cameras(server));
		assertFalse(Storage.merge_cameras(server));
		// A takes its alias, obj_id and https from the server but keeps the local user and
		// password. B, absent from the server, is dropped. C arrives with user admin for its empty
		// user and an empty password. Both models read 0.
		List<String> expected = List.of("A new me:x 7 true 0", "C added admin: 8 false 0");
		assertEquals(expected, cameras());
		restart();
		Storage.set_current_user("u2");
		// save_cameras was never called, yet the merged list is back after a restart, so the merge
		// writes it to disk itself.
		assertEquals(expected, cameras());
	}
}
