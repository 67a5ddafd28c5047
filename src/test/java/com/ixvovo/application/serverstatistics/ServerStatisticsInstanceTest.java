/*
 * Tests the usage-statistics and device-check uploads against a stub HTTP server. Each test resets
 * the singleton through reflection so it behaves like a new process. It then calls the upload and
 * runs the app's loop until a stored preference shows the answer was handled. Finally it reads
 * what the server received or what was stored. A dedicated test instead answers on loopback port
 * 80 with bodies that are not JSON.
 */
package com.ixvovo.application.serverstatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import com.ixvovo.application.AppDriver;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.camera.SimulatedCamera;
import stubs.server.StatisticsServer;

@RunWith(RobolectricTestRunner.class)
public class ServerStatisticsInstanceTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SpUtils spUtils = new SpUtils(app);
    /**
     * The field is replaced in tests that restart the server, so later reads see the new instance.
     */
    private StatisticsServer server;

    @Before
    public void setUp() throws Exception {
        newProcess();
        server = StatisticsServer.start();
        // Reports left from an earlier test are cleared so the counts start at zero.
        server.reports.clear();
    }

    @After
    public void tearDown() {
        // This resets the camera stub chosen by the device-check test and stops the server for the
        // next test.
        System.clearProperty("stub.camera");
        StatisticsServer.stop();
    }

    /** The report-once flag lives in the singleton: a new one is what a new process has. */
    private static void newProcess() throws Exception {
        // Setting the static instance field to null makes the next getInstance build a fresh
        // object. That drops the report-once flag it holds.
        Field instance = ServerStatisticsInstance.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void usageReportReachesTheServerOncePerProcess() {
        ServerStatisticsInstance.getInstance().acceptAndUploadServer(app);
        ServerStatisticsInstance.getInstance().acceptAndUploadServer(app);
        // HOTFIX_SWITCH defaults to true here, so a stored false marks the server's answer as
        // processed.
        AppDriver.runUntil(() -> !spUtils.getBoolean(Constant.HOTFIX_SWITCH, true), 5000);
        // The extra run gives any duplicate upload from the second call time to arrive, so it
        // cannot slip past the count.
        AppDriver.run(300);

        List<Map<String, String>> reports = server.reports(StatisticsServer.APP_STATUS);
        assertEquals(1, reports.size());
        Map<String, String> report = reports.get(0);
        assertEquals("Android", report.get("MobType"));
        assertEquals("OTGCamera", report.get("AppName"));
        assertEquals("0", report.get("FailTimes"));
        assertFalse(report.get("UUID").isEmpty());
        assertFalse(spUtils.getBoolean(Constant.ADVERT_SWITCH, true));
        assertFalse(spUtils.getBoolean(Constant.HOTFIX_SWITCH, true));
    }

    @Test
    public void aFailedReportIsCountedAndSentWithTheNext() throws Exception {
        StatisticsServer.stop();
        ServerStatisticsInstance.getInstance().acceptAndUploadServer(app);
        // With the server down the upload fails, and the stored failure count goes from 0 to 1.
        assertTrue(AppDriver.runUntil(() -> spUtils.getInt(Constant.ADVERT_UPLOAD_FAIL, 0) == 1, 5000));

        newProcess();
        server = StatisticsServer.start();
        ServerStatisticsInstance.getInstance().acceptAndUploadServer(app);
        // Default -1 keeps a missing key from passing as 0, so only an actual reset after a
        // success satisfies the wait.
        assertTrue(AppDriver.runUntil(() -> spUtils.getInt(Constant.ADVERT_UPLOAD_FAIL, -1) == 0, 5000));
        // The next successful report carries the earlier failure count.
        assertEquals("1", server.reports(StatisticsServer.APP_STATUS).get(0).get("FailTimes"));
    }

    @Test
    public void anAnswerThatIsNoJsonChangesNothingStored() throws Exception {
        StatisticsServer.stop();
        // A count of 2 is stored first, so the final check can see whether either answer raised it
        // or reset it.
        spUtils.putInt(Constant.ADVERT_UPLOAD_FAIL, 2);
        // a server or proxy in between answers 200 with an empty body, or with a page
        for (String body : new String[] {"", "<html><body>Service busy</body></html>"}) {
            AtomicInteger answered = new AtomicInteger();
            // The upload in this test reaches loopback port 80, as answered==1 below confirms. The
            // stub server was stopped so this one can bind.
            HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
            other.createContext("/", exchange -> {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                // For HttpServer, -1 means no response body, while an empty body with length 0
                // would mean chunked.
                exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
                answered.incrementAndGet();
            });
            other.start();
            try {
                newProcess();
                ServerStatisticsInstance.getInstance().acceptAndUploadServer(app);
                // The wait is for the answer to be sent. The extra 500 ms lets the app process it
                // before the next body.
                assertTrue(AppDriver.runUntil(() -> answered.get() == 1, 5000));
                AppDriver.run(500);
            } finally {
                // The server is stopped in finally so the port is free for the next iteration even
                // if an assertion fails.
                other.stop(0);
            }
        }
        // Neither a 200 with no body nor an HTML page counts as a failure or a success, so the
        // count stays at 2.
        assertEquals(2, spUtils.getInt(Constant.ADVERT_UPLOAD_FAIL, 0));
    }

    @Test
    public void deviceCheckRefusesTheCamera() {
        System.setProperty("stub.camera", SimulatedCamera.UVC);
        SimulatedCamera.plugUsb(app);
        ServerStatisticsInstance.getInstance().uploadLisenseAndSn(app, "000");
        // A non-zero upload time stored by the app marks the device check as finished.
        assertTrue(AppDriver.runUntil(() -> spUtils.getLong(Constant.LICENSE_UPLOAD_TIME, 0L) != 0L, 5000));

        Map<String, String> report = server.reports(StatisticsServer.DEV_CHECK).get(0);
        assertEquals("000", report.get("SN"));
        assertEquals(SimulatedCamera.USB_PRODUCT, report.get("DevMode"));
        // The refusal is stored as false under the serial number itself as the key.
        assertFalse(spUtils.getBoolean("000", true));
    }
}
