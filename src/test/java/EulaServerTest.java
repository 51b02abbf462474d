/*
 * Runs the two fetchers and both screens against EulaServer on a free local port, with the
 * server's printed queries captured in queries. Each test starts a new server, sets
 * kemco.eula.server to its address and clears it afterwards. The fetch helpers record every
 * callback in calls and poll, pumping the main looper, until "completed" arrives. A failed fetch
 * is expected to leave calls holding "completed" alone, with no body.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import game.kemco.eula2.ConsentActivity;
import game.kemco.eula2.EulaActivity2;
import game.kemco.eula2.kemcoConsetnGet;
import game.kemco.eula2.kemcoEulaClass2Get;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The fetches and the two screens, answered by the EULA server's stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class EulaServerTest {
    private static final File DOCS = new File("stubs/docs");
    private final ByteArrayOutputStream queries = new ByteArrayOutputStream();
    /**
     * A copy-on-write list lets callbacks add entries while the test thread reads the list.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String address;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes a free port; the autoflushing PrintStream keeps queries current by the time
        // a test reads it.
        server = EulaServer.start(DOCS, 0, new PrintStream(queries, true));
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        // Later tests in a method change this property again to point the fetches at a failing
        // address.
        System.setProperty("kemco.eula.server", address);
    }

    @After
    public void stopServer() {
        System.clearProperty("kemco.eula.server");
        server.stop(0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 passes of 10 ms, about five seconds; each pass idles the main looper so
        // posts made with runOnUiThread run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A final check fails the test if the condition never came true within the wait.
        assertTrue(done.getAsBoolean());
    }

    /** Answers one request with 200 and then drops the connection partway through the body. */
    private static String droppingServer() throws Exception {
        // Bound to loopback before the thread starts, so a fetch can connect as soon as the
        // address is returned.
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (ServerSocket s = listener; Socket c = s.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(c.getInputStream()));
                // Reads the request headers up to the blank line, then announces a 0x40 = 64-byte
                // chunk but sends only 11 bytes and closes, so the body ends early.
                while (!request.readLine().isEmpty()) { }
                c.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n40\r\nfirst line\n".getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) { }
        }).start();
        return "http://127.0.0.1:" + listener.getLocalPort();
    }

    private static String doc(String name) throws Exception {
        return new String(Files.readAllBytes(new File(DOCS, name).toPath()), StandardCharsets.UTF_8);
    }

    private void fetchConfirmationPage(Activity activity) throws Exception {
        // The same list is reused for several fetches in one test, so it starts empty each time.
        calls.clear();
        new kemcoConsetnGet(activity, "7") {
            @Override
            public void connectCompleted(String in) { calls.add(in); }
            @Override
            public void cosentGetCompleted() { calls.add("completed"); }
        };
        // The body, when there is one, is added before "completed", which is the order the
        // assertions expect.
        waitFor(() -> calls.contains("completed"));
    }

    private void fetchEula(Activity activity) throws Exception {
        calls.clear();
        new kemcoEulaClass2Get(activity, "3") {
            @Override
            public void connectCompleted(String in) { calls.add(in); }
            @Override
            public void eula2GetCompleted() { calls.add("completed"); }
        };
        waitFor(() -> calls.contains("completed"));
    }

    private static WebView webView(Activity screen) {
        // The WebView set with setContentView is the first child of the content frame.
        return (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String shownPage(Activity screen) throws Exception {
        WebView web = webView(screen);
        // The page is loaded only after the fetch finishes and posts to the UI thread, so this
        // waits for it.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void confirmationPageFetch() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        fetchConfirmationPage(activity);
        assertEquals(List.of(doc("confirmation_page.txt"), "completed"), calls);
        // queries holds every request so far; without metadata the fetch sends ad=0.
        assertTrue(queries.toString().contains("page_ver=7&pname=game.kemco.eula&ad=0\n"));

        Bundle metaData = new Bundle();
        metaData.putInt("kemcoAdMobFlag", 1);
        // Setting kemcoAdMobFlag to 1 in the app's metadata turns the same query into ad=1.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("game.kemco.eula").applicationInfo.metaData = metaData;
        fetchConfirmationPage(activity);
        assertTrue(queries.toString().contains("page_ver=7&pname=game.kemco.eula&ad=1\n"));

        // The added /missing prefix makes no path match, so the server answers 404 and only
        // "completed" must arrive.
        System.setProperty("kemco.eula.server", address + "/missing");
        fetchConfirmationPage(activity);
        assertEquals(List.of("completed"), calls);

        // A body cut off midway must also end with "completed" alone, with no partial text handed
        // to connectCompleted.
        System.setProperty("kemco.eula.server", droppingServer());
        fetchConfirmationPage(activity);
        assertEquals(List.of("completed"), calls);
    }

    @Test
    public void eulaFetch() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        fetchEula(activity);
        assertEquals(List.of(doc("eula2.html"), "completed"), calls);
        assertTrue(queries.toString().contains("eula_ver=3&pname=game.kemco.eula\n"));

        System.setProperty("kemco.eula.server", droppingServer());
        fetchEula(activity);
        assertEquals(List.of("completed"), calls);
    }

    @Test
    public void consentForm() throws Exception {
        ConsentActivity form = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        String page = shownPage(form);
        // The default locale is not Japanese here, so the English section is expected, stripped of
        // its markers.
        assertTrue(page.startsWith("<!DOCTYPE html>\n<html lang=\"en\">"));
        assertFalse(page.contains("lang=\"ja\"") || page.contains("<!--end-->"));
        WebView web = webView(form);
        assertTrue(web.getSettings().getJavaScriptEnabled());

        Object js = shadowOf(web).getJavascriptInterface("kemcoEulaAndroid");
        // Reflection reaches the methods through the object registered as kemcoEulaAndroid, by the
        // names the page uses.
        js.getClass().getMethod("Viewprivacypolicy", String.class).invoke(js, "");
        assertEquals(EulaActivity2.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        js.getClass().getMethod("Agree", String.class).invoke(js, "adtargeting=true,age=true");
        assertEquals("adtargeting=true,age=true",
                form.getSharedPreferences("kemcoConsent", Activity.MODE_PRIVATE).getString("agreement", null));
        // Agree stores the exact string it receives and finishes the form.
        assertTrue(form.isFinishing());

        // With Locale.JAPAN, getLanguage() returns "ja", so a new form must pick the Japanese
        // section.
        Locale.setDefault(Locale.JAPAN);
        page = shownPage(Robolectric.buildActivity(ConsentActivity.class).setup().get());
        assertTrue(page.startsWith("<!DOCTYPE html>\n<html lang=\"ja\">"));
        assertFalse(page.contains("lang=\"en\""));
    }

    @Test
    public void eulaScreen() throws Exception {
        // The EULA screen must show eula2.html exactly as served.
        assertEquals(doc("eula2.html"), shownPage(Robolectric.buildActivity(EulaActivity2.class).setup().get()));
    }
}
