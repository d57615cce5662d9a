/*
 * Tests HTTPConnector.transfer against a local HttpServer: /echo records the query, X-Token
 * header, Content-Type and body and replies "done", /file serves a 25000-byte payload, and
 * /missing answers 404 while counting hits. Every transfer goes through onWorker, because on the
 * test thread it is expected to throw. The returned pair holds the status code and response text,
 * and the shared listener appends each callback to events so progress can be compared as one list.
 */
package com.soldanex.qrcode.network;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HTTPConnectorTest {

    /**
     * One repeated value lets assertArrayEquals check both length and content; the 25000-byte size
     * also fixes how many progress events are expected.
     */
    private static final byte[] BIG = new byte[25000];
    static {
        Arrays.fill(BIG, (byte) 7);
    }

    /**
     * A single thread keeps transfers off the test thread; stopServer shuts it down.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final AtomicInteger missingHits = new AtomicInteger();
    /**
     * Synchronized because callbacks arrive on the worker thread while the test thread reads the
     * list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final HTTPConnector.DownloadListener listener = new HTTPConnector.DownloadListener() {
        public void onDownloadStart(long totalSize) { events.add("start " + totalSize); }
        public void onDownloading(long totalSize, long current) { events.add("at " + current); }
        public void onDownloadComplete() { events.add("complete"); }
        public void onError(long totalSize, long current) { events.add("error"); }
    };
    private Context context;
    private HttpServer server;
    private String base;
    /**
     * Set by the server's handler thread and read by the test thread, hence volatile; they stay
     * null if /echo is never reached.
     */
    private volatile String query, token, contentType, body;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            query = exchange.getRequestURI().getQuery();
            token = exchange.getRequestHeaders().getFirst("X-Token");
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
            byte[] reply = "done".getBytes(ISO_8859_1);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(reply); }
        });
        server.createContext("/file", exchange -> {
            exchange.sendResponseHeaders(200, BIG.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(BIG); }
        });
        server.createContext("/missing", exchange -> {
            missingHits.incrementAndGet();
            // Length -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
        worker.shutdownNow();
    }

    /**
     * Blocks until the worker finishes; get rethrows any failure wrapped in an ExecutionException.
     */
    private KeyValuePair<Integer, String> onWorker(Callable<KeyValuePair<Integer, String>> call) throws Exception {
        return worker.submit(call).get();
    }

    private static Map<String, String> params() {
        // Insertion order keeps the expected encoding fixed at a=1&b=2.
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("a", "1");
        parameters.put("b", "2");
        return parameters;
    }

    private static void assertOk(KeyValuePair<Integer, String> pair) {
        assertEquals(200, (int) pair.getKey());
        assertEquals("done", pair.getValue());
    }

    @Test
    public void getSendsQueryAndHeaders() throws Exception {
        KeyValuePair<Integer, String> pair = onWorker(() -> HTTPConnector.transfer(context, base + "/echo", "GET",
                params(), Collections.singletonMap("X-Token", "t1"), null, null, null, 0, false));
        assertOk(pair);
        assertEquals("a=1&b=2", query);
        assertEquals("t1", token);
    }

    @Test
    public void postSendsFormBody() throws Exception {
        KeyValuePair<Integer, String> pair = onWorker(() -> HTTPConnector.transfer(context, base + "/echo", "POST",
                params(), null, null, null, null, 0, false));
        assertOk(pair);
        assertEquals("&a=1&b=2", body);
    }

    @Test
    public void postUploadsMultipartFile() throws Exception {
        File upload = File.createTempFile("user", ".jpg");
        // Contains a zero byte and values above 127; ISO-8859-1 maps each byte to one char, so the
        // string checks compare bytes exactly.
        byte[] image = {(byte) 0xFF, (byte) 0xD8, 0, 13, 10, 'j', 'p', 'g', (byte) 0xD9};
        Files.write(upload.toPath(), image);
        KeyValuePair<Integer, String> pair = onWorker(() -> HTTPConnector.transfer(context, base + "/echo", "POST",
                params(), null, null, upload, null, 0, false));
        assertOk(pair);
        // Adding 9, the length of "boundary=", skips to the boundary value itself.
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        for (String key : params().keySet()) {
            assertTrue(body, body.contains("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key
                    + "\"\r\nContent-Type: text/plain\r\n\r\n" + params().get(key) + "\r\n"));
        }
        assertTrue(body, body.contains("--" + boundary + "\r\nContent-Disposition: form-data;name=\"user_icon\""));
        // The file part must come last: its raw bytes, a CRLF, then the closing boundary ending in
        // "--".
        assertTrue(body, body.endsWith("\r\n\r\n" + new String(image, ISO_8859_1) + "\r\n--" + boundary + "--\r\n"));
    }

    @Test
    public void downloadWritesFileAndReportsProgress() throws Exception {
        File target = File.createTempFile("download", ".bin");
        KeyValuePair<Integer, String> pair = onWorker(() -> HTTPConnector.transfer(context, base + "/file", "GET",
                null, null, target.getPath(), null, listener, 0, true));
        assertEquals(200, (int) pair.getKey());
        assertArrayEquals(BIG, Files.readAllBytes(target.toPath()));
        // 25000 bytes yield progress at 10000 and 20000 only, so reports are expected at each full
        // 10000 bytes, with none for the final partial chunk.
        assertEquals(Arrays.asList("start 25000", "at 10000", "at 20000", "complete"), events);
    }

    @Test
    public void failuresFoldIntoThePair() throws Exception {
        KeyValuePair<Integer, String> missing = onWorker(() -> HTTPConnector.transfer(context, base + "/missing",
                "GET", null, null, null, null, listener, 2, false));
        assertEquals(404, (int) missing.getKey());
        assertNull(missing.getValue());
        // The retry argument 2 means one attempt plus two retries, three hits in all, yet the
        // listener sees a single error and no start event.
        assertEquals(3, missingHits.get());
        assertEquals(Collections.singletonList("error"), events);

        // Robolectric runs the test on the main thread, so a direct call is expected to throw the
        // same IllegalStateException that Utils.checkIfRunOnTaskThread raises there.
        assertThrows(IllegalStateException.class, () -> HTTPConnector.transfer(context, base + "/echo", "GET",
                null, null, null, null, null, 0, false));

        // With no active network no request is sent, so query stays null, and the key is expected
        // to be 2.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        KeyValuePair<Integer, String> offline = onWorker(() -> HTTPConnector.transfer(context, base + "/echo", "GET",
                null, null, null, null, null, 0, false));
        assertEquals(2, (int) offline.getKey());
        assertNull(query);
    }
}
