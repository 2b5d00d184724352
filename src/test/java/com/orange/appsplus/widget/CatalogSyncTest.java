/*
 * Exercises catalog loading through AppsPlusManager against local HTTP servers and reads each
 * outcome from what the manager reports to a Recorder. A test builds a manager with newManager,
 * starts a load with initCatalog, blocks in Recorder.await until a status arrives for a task
 * number, then inspects the catalogs. Besides the shared catalog server, serve starts one-answer
 * servers on free ports. tearDown stops every server and clears the manager singleton, so each
 * test begins with a fresh manager.
 */
package com.orange.appsplus.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.orange.appsplus.StateListener;
import com.orange.appsplus.catalog.Category;
import com.orange.appsplus.server.CatalogStandInServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Catalogs downloaded, stored and reloaded through AppsPlusManager and its loading task. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CatalogSyncTest {

    /**
     * Shared with the other widget tests; its port is the one setUp starts the catalog server on.
     */
    static final String LIST_URL = "http://127.0.0.1:18081/catalogs?service=ACE&language=en";

    private CatalogStandInServer mServer;
    /**
     * Holds every server made by serve so tearDown can stop it.
     */
    private final List<HttpServer> mOthers = new ArrayList<>();

    /** Records what the library reports to a state listener. */
    static class Recorder implements StateListener, BrowsingListener {
        /**
         * Every step passed to onProgress, in arrival order and with repeats.
         */
        final List<Integer> steps = new ArrayList<>();
        /**
         * Keyed by the first argument of onTaskResult, which await treats as the task number, and
         * holding its second. onStartTask removes the entry so await cannot pick up a value left
         * from an earlier run of that task.
         */
        final Map<Integer, Integer> results = new HashMap<>();
        View page;

        @Override public void onProgress(int pStep) { steps.add(pStep); }
        @Override public void onStartTask(int pStep, String pMessage) { results.remove(pStep); }
        @Override public void onTaskResult(int pStatus, int pMessage) { results.put(pStatus, pMessage); }
        @Override public void onExternalLaunch(int pExternalApp, String pUrl) { }
        @Override public void onUserAction(int pAction, String pId, String pCatalog, Bundle pInfo) { }
        @Override public void onCatalogRequested(String pId) { }
        @Override public void onPageAvailable(View pPage) { page = pPage; }
        @Override public void onPageRequest(String pId) { }
        @Override public void onCatalogsListChange(Collection<String> pList) { }

        /** Runs the main looper until the task reported its result. */
        int await(int pTask) throws InterruptedException {
            // After 30 seconds the loop ends and the assertion below fails instead of hanging the
            // test.
            long end = System.currentTimeMillis() + 30000;
            while (!results.containsKey(pTask) && System.currentTimeMillis() < end) {
                // Results reach the recorder through the main looper, which Robolectric runs only
                // when idled, so each pass drains it before checking again.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue("no result for task " + pTask, results.containsKey(pTask));
            // The containsKey assertion above guarantees an entry, so unboxing it cannot meet
            // null.
            return results.get(pTask);
        }
    }

    @Before
    public void setUp() throws Exception {
        mServer = new CatalogStandInServer(18081);
        mServer.start();
    }

    @After
    public void tearDown() {
        AppsPlusManager.clearInstance();
        mServer.stop();
        for (HttpServer other : mOthers) {
            other.stop(0);
        }
    }

    static AppsPlusManager newManager(Recorder pRecorder, String pUrl) {
        Context context = RuntimeEnvironment.getApplication();
        // One Recorder serves as both the browsing listener given here under client id TestClient
        // and the state listener set next, so it captures both kinds of callbacks.
        AppsPlusManager manager = AppsPlusManager.createInstance(context, pRecorder, "TestClient");
        manager.setStateListener(pRecorder);
        manager.setCatalogUrl(pUrl);
        return manager;
    }

    /** A server on a free loopback port answering every request with this body; returns its URL. */
    String serve(String pType, String pBody) throws Exception {
        byte[] body = pBody.getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, read back from getAddress to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", pType);
            // The length sent is the UTF-8 byte count, not the string length, so a body with
            // non-ASCII characters such as é goes out whole.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        mOthers.add(server);
        // The context is registered at the root, so any path gets this body; /catalogs is not
        // required by the server.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/catalogs";
    }

    @Test
    public void listAndDeferredCatalogArriveThenStoredCopiesServe() throws Exception {
        Recorder recorder = new Recorder();
        AppsPlusManager manager = newManager(recorder, LIST_URL);
        manager.initCatalog(false);
        // Task 1 is the main list load; 0 is the status each fresh successful load in this file
        // reports.
        assertEquals(0, recorder.await(1));
        // downloading, parsing and storing were reported while the task ran
        assertTrue(recorder.steps.toString(), recorder.steps.containsAll(java.util.Arrays.asList(2, 5, 4)));
        // the deferred catalog is fetched from its reference after the list
        assertEquals(0, recorder.await(7));
        Category help = manager.getCatalog("help_en").getRoot();
        assertEquals("News", help.getElementAt(0).getName());
        assertFalse(manager.getCatalog("FAQ_en").isEmpty());

        // a new session: the server answers 304 and the stored catalogs are used
        AppsPlusManager.clearInstance();
        recorder = new Recorder();
        manager = newManager(recorder, LIST_URL);
        manager.initCatalog(false);
        // The status expected when the server answers 304 and the stored copy is used.
        assertEquals(4096, recorder.await(1));
        assertTrue(manager.getCatalogList().containsAll(java.util.Arrays.asList("FAQ_en", "help_en")));
        // its supplementary load ends before the next session, whose result it would otherwise reset
        recorder.await(7);

        // server gone: a download warning, and the stored copies still serve
        mServer.stop();
        AppsPlusManager.clearInstance();
        recorder = new Recorder();
        manager = newManager(recorder, LIST_URL);
        manager.initCatalog(false);
        // The status expected when the download fails; lookups still answer from the stored
        // catalog.
        assertEquals(65537, recorder.await(1));
        assertEquals("How do I check my balance?",
                manager.getCatalog("FAQ_en").getElement("faq-balance").getName());
    }

    @Test
    public void xmlCatalogParses() throws Exception {
        Recorder recorder = new Recorder();
        AppsPlusManager manager = newManager(recorder, "http://127.0.0.1:18081/catalogs/xml");
        manager.initCatalog(false);
        assertEquals(0, recorder.await(1));
        // The XML catalog is stored under the name AppsPlus, as the next test also relies on.
        Category root = manager.getCatalog("AppsPlus").getRoot();
        assertEquals("Operator apps", root.getName());
        assertEquals("Care app", root.getElementAt(0).getName());
        assertEquals("Radio app", ((Category) root.getElementAt(1)).getElementAt(0).getName());
    }

    @Test
    public void xmlCatalogSkipsUntypedCategoryAndItemWithoutId() throws Exception {
        Recorder recorder = new Recorder();
        // Inside the root, the nested category and the Draft item, which has no id, are dropped.
        // That leaves Care app alone, giving an element count of 1.
        AppsPlusManager manager = newManager(recorder, serve("text/xml; charset=utf-8",
                "<catalog><category id=\"r\" name=\"Apps\"><items>"
                + "<category id=\"c\" name=\"More\"><items><item id=\"b\" name=\"B\"/></items></category>"
                + "<item name=\"Draft\"/><item id=\"a\" name=\"Care app\"/></items></category></catalog>"));
        manager.initCatalog(false);
        assertEquals(0, recorder.await(1));
        Category root = manager.getCatalog("AppsPlus").getRoot();
        assertEquals(1, root.getElementsCount());
        assertEquals("Care app", root.getElementAt(0).getName());
    }

    @Test
    public void quotedCharsetInContentTypeReadsAsUtf8() throws Exception {
        Recorder recorder = new Recorder();
        // The é in the title reads back intact only if the quoted charset value is taken as UTF-8.
        AppsPlusManager manager = newManager(recorder, serve("application/json; charset=\"utf-8\"",
                "{\"catalogs\":[{\"name\":\"FAQ_en\",\"items\":[{\"article\":{\"id\":\"a\",\"title\":\"Caf\u00e9\"}}]}]}"));
        manager.initCatalog(false);
        assertEquals(0, recorder.await(1));
        assertEquals("Caf\u00e9", manager.getCatalog("FAQ_en").getElement("a").getName());
    }

    @Test
    public void cancelStopsTheRunningLoad() throws Exception {
        // a server that holds its answer until the test has cancelled
        try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Recorder recorder = new Recorder();
            AppsPlusManager manager = newManager(recorder, "http://127.0.0.1:" + held.getLocalPort() + "/catalogs");
            manager.initCatalog(false);
            // accept blocks until the manager's request arrives, so cancel runs while the load
            // waits for its answer.
            try (Socket request = held.accept()) {
                manager.cancel();
                String body = "{\"catalogs\":[{\"name\":\"FAQ_en\",\"items\":[{\"article\":{\"id\":\"a\",\"title\":\"A\"}}]}]}";
                OutputStream out = request.getOutputStream();
                // A complete, valid response is still sent after cancelling, so an empty catalog
                // list below can only be due to the cancel.
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length()
                        + "\r\nConnection: close\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));
                out.flush();
                // The status expected for a load cancelled before its answer arrived.
                assertEquals(131584, recorder.await(1));
            }
            // the load stopped before storing anything
            assertTrue(manager.getCatalogList().isEmpty());
            // No entries in the AppsPlusCatalogs preferences means nothing was written to storage.
            assertEquals(0, RuntimeEnvironment.getApplication()
                    .getSharedPreferences("AppsPlusCatalogs", Context.MODE_PRIVATE).getAll().size());
        }
    }
}
