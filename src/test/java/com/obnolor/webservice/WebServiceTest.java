/*
 * Runs the WebService client through sign-in, camera binding, sharing, alarms, update checks and
 * login error replies against the server that VendorWebService starts once for the class. Each
 * WebService call answers through a listener. answer() keeps idling Robolectric's main looper
 * until that listener has stored a result, so assertions on WebService's static fields run only
 * after the call has settled. Because that state is static, every test ends with a logout, and
 * each test that binds a camera deletes it before it ends.
 */
package com.obnolor.webservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obnolor.util.HttpClient;
import com.obnolor.webservice.WebService.ERROR;
import com.obnolor.webservice.WebService.LOGIN_STATUS;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import stubs.webservice.VendorWebService;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which the stand-in serves with, fails beside Conscrypt
public class WebServiceTest {
	/**
	 * One camera id serves every test. Binding it again gives back the existing object id, as the
	 * first test asserts, so each test that binds it also deletes it.
	 */
	private static final String CAMERA = "RCAM-200001-ABCDE";

	@BeforeClass
	public static void server() throws Exception {
		VendorWebService.start();
		// bob signs in with the alias "Bob". carol's alias is empty, and the sharing test expects
		// user_alias to show her username "carol" instead.
		VendorWebService.add_user("bob", "pw1", "Bob", true);
		VendorWebService.add_user("carol", "pw2", "", true);
	}

	@AfterClass
	public static void stop_server() {
		VendorWebService.stop();
	}

	/**
	 * Runs after each test so the next test's first login starts signed out rather than inheriting
	 * a session.
	 */
	@After
	public void logout() {
		WebService.logout();
	}

	/** Runs the main looper until the call has answered; gives the answer. */
	private static Object[] answer(Consumer<List<Object[]>> call) throws Exception {
		// The call must add its answer to this list, normally from a listener; only the first
		// entry is returned.
		List<Object[]> answers = new ArrayList<Object[]>();
		call.accept(answers);
		// Checks for an answer before each pass and sleeps 5 ms after each idle so network threads
		// can progress; a call that never answers fails after 20 seconds instead of hanging.
		for (long end = System.currentTimeMillis() + 20000; answers.isEmpty(); Thread.sleep(5)) {
			assertTrue("no answer", System.currentTimeMillis() < end);
			// Robolectric runs tasks posted to the main looper only when it is idled, so listeners
			// delivered there would otherwise never fire.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return answers.get(0);
	}

	/**
	 * Static because the static listener below reads it; each login() points it at that call's
	 * fresh answer list.
	 */
	private static List<Object[]> logins;
	/**
	 * Records an answer only once the status has left LOGGING_IN, so notifications during sign-in
	 * don't end the wait early.
	 */
	private static final WebService.Login_Listener settled = () -> {
		if (WebService.login_status != LOGIN_STATUS.LOGGING_IN)
			logins.add(new Object[0]);
	};

	/**
	 * The result is read from WebService.error after the login has settled, not taken from the
	 * listener.
	 */
	private static ERROR login(String user, String pwd, String code) throws Exception {
		answer(a -> {
			logins = a;
			WebService.add_login_listener(settled);
			WebService.login_with_account(user, pwd, code, true);
		});
		return WebService.error;
	}

	/**
	 * Binds CAMERA with model 3 and https on, fails the test unless the reply is NO_ERROR, and
	 * returns the object id the service assigned.
	 */
	private static String bind(String alias) throws Exception {
		Object[] r = answer(a -> WebService.add_camera(alias, CAMERA, true, 3, (e, id) -> a.add(new Object[] { e, id })));
		assertEquals(ERROR.NO_ERROR, r[0]);
		return (String) r[1];
	}

	@Test
	public void binds_lists_updates_and_unbinds_cameras() throws Exception {
		assertEquals(ERROR.NO_ERROR, login("bob", "pw1", ""));
		assertEquals(LOGIN_STATUS.LOGGED_ON, WebService.login_status);
		assertEquals("Bob", WebService.user_alias);
		assertTrue(WebService.cameras.isEmpty());
		String obj_id = bind("Front door");
		assertEquals(obj_id, bind("Front door"));
		// "%26" is the percent-encoded "&". After the next login the camera reports the password
		// "cam&pw", so the value is decoded on the way back without being split at its "&".
		assertEquals(ERROR.NO_ERROR, answer(a -> WebService.update_camera(obj_id, "user=admin&pwd=cam%26pw",
				e -> a.add(new Object[] { e })))[0]);

		// WebService.cameras is filled at login, so signing out and in again is how the test reads
		// the updated camera back from the server.
		WebService.logout();
		login("bob", "pw1", "");
		WebService.SERVICE_CAMERA_INFO camera = WebService.cameras.get(0);
		// Joining all fields into one string makes a single failed assertion show every value at
		// once.
		assertEquals(obj_id + " " + CAMERA + " Front door admin cam&pw 3 true", camera.obj_id + " " + camera.id + " "
				+ camera.alias + " " + camera.user + " " + camera.pwd + " " + camera.model + " " + camera.https);

		assertEquals(ERROR.NO_ERROR, answer(a -> WebService.delete_camera(obj_id, e -> a.add(new Object[] { e })))[0]);
		WebService.logout();
		login("bob", "pw1", "");
		assertTrue(WebService.cameras.isEmpty());
	}

	@Test
	public void shares_a_camera_with_another_account() throws Exception {
		login("bob", "pw1", "");
		String obj_id = bind("Shop");
		Object[] shared = answer(a -> WebService.share_camera(obj_id, (e, id, url, qr) -> a.add(new Object[] { e, id })));
		assertEquals(ERROR.NO_ERROR, shared[0]);
		String share_id = (String) shared[1];
		WebService.logout();

		login("carol", "pw2", "");
		assertEquals("carol", WebService.user_alias);
		assertEquals(ERROR.NO_ERROR, answer(a -> WebService.add_collection(share_id, (e, alias, cover) -> a.add(new Object[] { e })))[0]);
		// Adding the same share id a second time is expected to fail with SHARE_ID_EXISTS.
		assertEquals(ERROR.SHARE_ID_EXISTS, answer(a -> WebService.add_collection(share_id, (e, alias, cover) -> a.add(new Object[] { e })))[0]);
		assertEquals("Shop", answer(a -> WebService.get_collection(share_id, (e, alias, cover) -> a.add(new Object[] { alias })))[0]);
		Object[] camera = answer(a -> WebService.get_collection_camera(share_id, (e, id, ssl) -> a.add(new Object[] { e, id, ssl })));
		assertArrayEquals(new Object[] { ERROR.NO_ERROR, CAMERA, true }, camera);
		WebService.logout();
		login("carol", "pw2", "");
		assertEquals(share_id, WebService.collections.get(0).collection_id);
		assertEquals(ERROR.NO_ERROR, answer(a -> WebService.remove_collection(share_id, (e, id) -> a.add(new Object[] { e })))[0]);
		WebService.logout();

		login("bob", "pw1", "");
		// Back as the owner, withdrawing the share makes the share id invalid for the lookup that
		// follows.
		assertEquals(ERROR.NO_ERROR, answer(a -> WebService.disshare_camera(obj_id, e -> a.add(new Object[] { e })))[0]);
		assertEquals(ERROR.INVALID_SHARE_ID, answer(a -> WebService.get_collection_camera(share_id, (e, id, ssl) -> a.add(new Object[] { e })))[0]);
		answer(a -> WebService.delete_camera(obj_id, e -> a.add(new Object[] { e })));
	}

	@Test
	public void reads_alarms_and_their_pictures() throws Exception {
		login("bob", "pw1", "");
		String obj_id = bind("Yard");
		// The two pictures differ only in their third byte, so the final byte comparison proves
		// that the second image, not the first, was fetched.
		byte[] first = { (byte) 0xFF, (byte) 0xD8, 1 }, second = { (byte) 0xFF, (byte) 0xD8, 2 };
		// The 2 comes back as the alarm's type; the returned alarm id is the one the client later
		// asks about.
		String aid = VendorWebService.add_alarm(CAMERA, 2, first, second);

		Object[] list = answer(a -> WebService.get_cameras_alarm_list((e, l) -> a.add(new Object[] { e, l })));
		WebService.get_cameras_alarm_list_listener.CAMERA_ALARM_INFO summary = ((List<WebService.get_cameras_alarm_list_listener.CAMERA_ALARM_INFO>) list[1]).get(0);
		assertEquals(obj_id + " 1/1", summary.obj_id + " " + summary.unread + "/" + summary.total);
		Object[] details = answer(a -> WebService.get_alarm_detail_list(obj_id, (e, l) -> a.add(new Object[] { e, l })));
		WebService.get_alarm_detail_list_listener.ALARM_DETAIL detail = ((List<WebService.get_alarm_detail_list_listener.ALARM_DETAIL>) details[1]).get(0);
		assertEquals(aid + " 2 2 false", detail.aid + " " + detail.alarm_type + " " + detail.image_numbers + " " + detail.read);
		Object[] images = answer(a -> WebService.get_alarm_image_info_list(aid, (e, l) -> a.add(new Object[] { e, l })));
		List<WebService.get_alarm_image_info_list_listener.ALARM_IMAGE_INFO> infos = (List<WebService.get_alarm_image_info_list_listener.ALARM_IMAGE_INFO>) images[1];
		assertEquals(2, infos.size());
		// "yard/2 b" is an arbitrary request id; the test checks that it comes back unchanged,
		// slash and space included, beside the picture bytes.
		Object[] image = answer(a -> WebService.get_alarm_image("yard/2 b", infos.get(1).url, (id, data) -> a.add(new Object[] { id, data })));
		assertEquals("yard/2 b", image[0]);
		assertArrayEquals(second, (byte[]) image[1]);
		answer(a -> WebService.delete_camera(obj_id, e -> a.add(new Object[] { e })));
	}

	@Test
	public void checks_for_updates() throws Exception {
		VendorWebService.set_latest(6, "2.10.0");
		// "2.9.5" must count as older than "2.10.0": compared part by part, 9 < 10, whereas a
		// plain string comparison would rank "2.9.5" higher.
		Object[] apk = answer(a -> WebService.check_latest_apk("2.9.5", (e, v, log, bin) -> a.add(new Object[] { e, v, bin })));
		assertEquals(WebService.check_latest_version_listener.ERROR.LATEST_VERSION_AVAIABLE, apk[0]);
		assertEquals("2.10.0", apk[1]);
		assertEquals(WebService.check_latest_version_listener.ERROR.NO_LATEST_VERSION,
				answer(a -> WebService.check_latest_apk("2.10.0", (e, v, log, bin) -> a.add(new Object[] { e })))[0]);
		assertEquals(WebService.check_latest_version_listener.ERROR.SVR_RETURN_ERROR,
				answer(a -> WebService.check_latest_camera_fw("1.0", (e, v, log, bin) -> a.add(new Object[] { e })))[0]);
	}

	@Test
	public void login_reply_codes() throws Exception {
		VendorWebService.add_user("dave", "right", "Dave", true);
		// Each wrong password lowers retry_times_badauth by one, leaving 4, 3, 2 and then 1 after
		// the four attempts.
		for (int left = 4; left > 0; left--) {
			assertEquals(ERROR.BAD_AUTH, login("dave", "wrong", ""));
			assertEquals(left, WebService.retry_times_badauth);
		}
		// After those failures even the right password needs a verification code.
		assertEquals(ERROR.NEED_VERTIFICATION, login("dave", "right", ""));
		// The test reads the verification image's bytes as text and sends them as the code.
		String code = new String(HttpClient.get_binary(WebService.get_vetification_code_image_url(), 5000));
		assertEquals(ERROR.NO_ERROR, login("dave", "right", code));
		assertEquals(LOGIN_STATUS.LOGGED_ON, WebService.login_status);
		WebService.logout();

		for (int i = 0; i < 4; i++)
			login("dave", "wrong", "");
		login("dave", "right", "");
		code = new String(HttpClient.get_binary(WebService.get_vetification_code_image_url(), 5000));
		// With a valid code, a wrong password still fails, and this time the account is locked.
		assertEquals(ERROR.BAD_AUTH, login("dave", "wrong", code));
		assertTrue(WebService.locked_badauth);
		// Once the account is locked, the right password without a code is refused as BAD_AUTH
		// too.
		assertEquals(ERROR.BAD_AUTH, login("dave", "right", ""));
		assertTrue(WebService.locked_badauth);

		VendorWebService.add_user("erin", "pw", "Erin", false);
		// An account that is not activated gets NO_ACTIVATED. The login leaves activate_user_type
		// and activate_auth_code filled and returns the status to IDLE rather than LOGGED_ON.
		assertEquals(ERROR.NO_ACTIVATED, login("erin", "pw", ""));
		assertEquals("1", WebService.activate_user_type);
		assertFalse(WebService.activate_auth_code.isEmpty());
		assertEquals(LOGIN_STATUS.IDLE, WebService.login_status);
	}

	@Test
	public void relogin_leaves_the_published_camera_list_alone() throws Exception {
		login("bob", "pw1", "");
		String obj_id = bind("Porch");
		WebService.logout();
		login("bob", "pw1", "");
		// Keeps the list object published by this login so the test can see what happens to it
		// after the automatic re-login.
		List<WebService.SERVICE_CAMERA_INFO> shown = WebService.cameras; // holds the camera
		List<WebService.Login_Listener> relogged = new ArrayList<WebService.Login_Listener>();
		answer(a -> {
			relogged.add(() -> {
				if (WebService.login_status == LOGIN_STATUS.LOGGED_ON)
					a.add(new Object[0]);
			});
			WebService.add_login_listener(relogged.get(0));
			VendorWebService.end_sessions(); // the next keep-alive fails and the task signs in again
			LockSupport.parkNanos(1000000000L); // and has signed in before the main thread looks
		});
		// Listeners are held in static state, so this one is removed before later tests log in.
		WebService.remove_login_listener(relogged.get(0));
		assertTrue(shown.isEmpty()); // emptied on the main thread while signing in, not refilled behind it
		// The re-login publishes a new list holding the camera again instead of refilling the one
		// read earlier.
		assertEquals(obj_id, WebService.cameras.get(0).obj_id);
		answer(a -> WebService.delete_camera(obj_id, e -> a.add(new Object[] { e })));
	}

	@Test
	public void login_ends_on_a_collections_reply_without_its_list() throws Exception {
		AtomicInteger shares = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			// Keeps only the act value: "act=getobjs&sid=s" gives "getobjs". A query not starting
			// with act= stays whole and gets the default reply.
			String act = ex.getRequestURI().getQuery().replaceAll("^act=(\\w+).*", "$1");
			// The login reply succeeds and getobjs returns an empty list, but every other act, the
			// share request included, gets a bare {error:0} with no data list.
			String body = act.equals("login") ? "{error:0,result:0,sid:s,data:{uid:9,name:Zoe,username:zoe}}"
					: act.equals("getobjs") ? "{error:0,data:[]}" : "{error:0}";
			if (act.equals("share"))
				shares.incrementAndGet();
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		server.start();
		// Uses reflection to point the client's private static base URL at the local server; the
		// finally block restores it so later tests reach the vendor server again.
		Field head = WebService.class.getDeclaredField("CLIENT_WEBSERVIVE_URL_HEAD");
		head.setAccessible(true);
		Object vendor = head.get(null);
		head.set(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/api/client.php");
		try {
			// The login is expected to end in SVR_ERROR after exactly one share request, without
			// retrying it.
			assertEquals(ERROR.SVR_ERROR, login("zoe", "pw", ""));
			assertEquals(1, shares.get());
		} finally {
			head.set(null, vendor);
			server.stop(0);
		}
	}
}
