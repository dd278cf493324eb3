/*
 * Exercises NetEngine and NetTools against an HttpServer on a free loopback port, opened before
 * each test and stopped after. The handler logs each request into `requests` as method, URI,
 * User-Agent and body. It answers with PNG bytes for paths ending in .png and with a two-line JSON
 * text otherwise. Its status is taken from the `statuses` queue, so a test sets up failures by
 * filling that queue before the call. Afterwards, tests read `requests` to check what was sent and
 * how many tries were made.
 */
package com.telbevel.makelove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.base.net.NetEngine;
import com.base.net.NetTools;
import com.base.net.NetVisitException;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** com.base.net against a small HTTP server on 127.0.0.1 that this test starts. */
@RunWith(RobolectricTestRunner.class)
public class BaseNetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the server's handler thread adds entries while the test thread reads
     * them.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Statuses to answer with in turn, then 200. */
    private final List<Integer> statuses = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds the 7 by 5 picture encoded in startServer and served for .png paths.
     */
    private byte[] png;
    private HttpServer http;
    private String base;

    @Before
    public void startServer() throws Exception {
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
        png = picture.toByteArray();
        // Port 0 lets the system pick a free port, and `base` is built from the port actually
        // bound.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " UA=" + ex.getRequestHeaders()
                    .getFirst("User-Agent") + "\n" + body);
            // Paths under /slow wait 2.5 s before answering, to check that such a reply is neither
            // timed out nor retried.
            if (ex.getRequestURI().getPath().startsWith("/slow")) {
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    // The interrupt is wrapped in IOException because the handler may only throw
                    // IOException.
                    throw new IOException(e);
                }
            }
            // Each reply takes one queued status; once the queue is empty every reply is 200.
            int status = statuses.isEmpty() ? 200 : statuses.remove(0);
            // The text reply contains a newline, and the tests expect "{\"ok\":1}end" back, so
            // NetEngine's result has the line break removed.
            byte[] reply = ex.getRequestURI().getPath().endsWith(".png") ? png : "{\"ok\":1}\nend".getBytes();
            // Giving the exact length sends a fixed-length body rather than a chunked one.
            ex.sendResponseHeaders(status, reply.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply);
            }
        });
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        http.stop(0);
    }

    @Test
    public void httpGetAndPostSendParamsWithAppUserAgent() throws Exception {
        // The expected User-Agent is built from the release and model that Robolectric reports for
        // the device.
        String agent = "ClientInfo/1.0#1/Android/" + Build.VERSION.RELEASE + "/" + Build.MODEL;
        assertEquals("{\"ok\":1}end", NetEngine.httpGet(app, base + "/get?x=0", params("a", 1, "b", "two")));
        // The params are added after the existing "x=0" with "&", in the LinkedHashMap's insertion
        // order.
        assertEquals("GET /get?x=0&a=1&b=two UA=" + agent + "\n", requests.get(0));
        NetEngine.httpGet(app, base + "/plain", params("a", 1));
        // Removing the second entry here makes the POST below the entry at index 1.
        assertEquals("GET /plain?a=1 UA=" + agent + "\n", requests.remove(1));

        File file = new File(app.getCacheDir(), "up.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("file-body".getBytes());
        }
        Map<String, File> files = new LinkedHashMap<>();
        files.put("pic", file);
        // The POST is multipart: the field name shows in its part header, and the file part
        // carries the file's name and content.
        assertEquals("{\"ok\":1}end", NetEngine.httpPost(app, base + "/post", params("name", "张三"), files));
        String post = requests.get(1);
        assertTrue(post, post.startsWith("POST /post UA=" + agent + "\n"));
        assertTrue(post, post.contains("name=\"name\"") && post.contains("张三"));
        assertTrue(post, post.contains("name=\"pic\"; filename=\"up.txt\"") && post.contains("file-body"));
    }

    @Test
    public void requestsRetryThreeTimesThenThrowNetVisitException() throws Exception {
        // Two queued 500s fail the first two tries and the third succeeds, so three requests are
        // logged.
        statuses.addAll(List.of(500, 500));
        assertEquals("{\"ok\":1}end", NetEngine.httpPost(app, base + "/post", params("a", 1)));
        assertEquals(3, requests.size());

        // Three 500s use up all three tries and end in NetVisitException, and the log grows from 3
        // to 6.
        statuses.addAll(List.of(500, 500, 500));
        try {
            NetEngine.httpGet(app, base + "/get?", null);
            fail();
        } catch (NetVisitException e) {
            assertEquals("网络异常", e.getMessage());
        }
        assertEquals(6, requests.size());

        // A port is bound and released at once so nothing listens on it; the refused connection
        // gives a different message and keeps ConnectException as the cause.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            NetEngine.getNetBitmap("http://127.0.0.1:" + closedPort + "/a.png");
            fail();
        } catch (NetVisitException e) {
            assertEquals("网络连接失败", e.getMessage());
            assertTrue(e.getCause() instanceof ConnectException);
        }

        // A reply that takes longer than 2 s still comes within the default timeouts, at the first try.
        assertEquals("{\"ok\":1}end", NetEngine.httpPost(app, base + "/slow", params("a", 1)));
        // The count rises by one only, so the slow reply was not retried.
        assertEquals(7, requests.size());
    }

    @Test
    public void getNetBitmapDecodesThePictureAndMakeUrlJoinsTheQuery() {
        Bitmap bitmap = NetEngine.getNetBitmap(base + "/a.png");
        assertEquals(7, bitmap.getWidth());
        assertEquals(5, bitmap.getHeight());

        // `_MakeURL` joins with "?" or "&" depending on whether the URL already has a query, adds
        // nothing after a trailing "?", and leaves the space in "x y" unencoded.
        assertEquals("http://h/p?a=1&b=x y", NetEngine._MakeURL("http://h/p", params("a", 1, "b", "x y")));
        assertEquals("http://h/p?k=v&a=1", NetEngine._MakeURL("http://h/p?k=v", params("a", 1)));
        assertEquals("http://h/p?a=1", NetEngine._MakeURL("http://h/p?", params("a", 1)));
    }

    @Test
    public void netToolsReadConnectionStateTypeAndName() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The extra info is a quoted name, and `getNetworkTypeName` returns it as is, quotes
        // included.
        shadowOf(wifi).setExtraInfo("\"home\"");
        shadowOf(manager).setActiveNetworkInfo(wifi);
        assertTrue(NetTools.isConnect(app));
        assertEquals(ConnectivityManager.TYPE_WIFI, NetTools.getNetworkType(app));
        assertEquals("\"home\"", NetTools.getNetworkTypeName(app));

        // With no active network, `isConnect` is false, the type is -1 and the name is the fixed
        // no-network text.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(NetTools.isConnect(app));
        assertEquals(-1, NetTools.getNetworkType(app));
        assertEquals("无网络", NetTools.getNetworkTypeName(app));
    }

    /**
     * Takes alternating keys and values into a LinkedHashMap, whose order the URL assertions rely
     * on; an odd count throws ArrayIndexOutOfBoundsException at the last key.
     */
    private static Map<String, Object> params(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
