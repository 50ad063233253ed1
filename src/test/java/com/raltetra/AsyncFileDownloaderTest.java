/*
 * Runs AsyncFileDownloader against an in-process HTTP server on a loopback port chosen by the
 * system, with the test as its DownloadListener. Each test registers handlers for /primary and
 * /fallback and then calls download. download waits for the task and drains the main looper, so
 * callbacks delivered on the main thread have run before any assertion. completed and failedCode
 * record which callback fired and with what.
 */
package com.raltetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AsyncFileDownloaderTest implements AsyncFileDownloader.DownloadListener {
    private HttpServer server;
    private File completed;
    /**
     * Boxed so null means no failure was reported.
     */
    private Integer failedCode;
    private final File target = new File(App.getInstance().getFilesDir(), "download.xml");

    @Override
    public void onDownloadFailed(int error) {
        failedCode = error;
    }

    @Override
    public void onDownloadComplete(File result) {
        completed = result;
    }

    private void serve(String path, int code, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            // With an empty body the length is -1, which tells HttpServer to send no body; 0 would
            // instead mean chunked output of unknown length.
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void download(String primaryBase) throws Exception {
        // Only the primary base varies; the fallback always points at the live server. get bounds
        // the wait at ten seconds.
        new AsyncFileDownloader(primaryBase + "/primary", base() + "/fallback", target, this).execute().get(10, TimeUnit.SECONDS);
        // Runs the tasks queued on the main looper, where the listener calls arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server local.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
    }

    @After
    public void stopServer() {
        // Stops at once, with no grace period for open exchanges.
        server.stop(0);
    }

    @Test
    public void primaryAnswerIsWritten() throws Exception {
        serve("/primary", 200, "<primary/>");
        serve("/fallback", 200, "<fallback/>");
        download(base());
        assertEquals(target, completed);
        assertEquals("<primary/>", new String(Files.readAllBytes(target.toPath())));
    }

    @Test
    public void fallbackAnswersWhenThePrimaryFails() throws Exception {
        serve("/primary", 404, "");
        serve("/fallback", 200, "<fallback/>");
        download(base());
        assertEquals("<fallback/>", new String(Files.readAllBytes(completed.toPath())));

        // a primary host that refuses the connection
        int closedPort;
        // Binding and then closing the socket yields a port with no listener, so connecting to it
        // is refused.
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        completed = null;
        // Both are reset so the next assertions reflect only the second download.
        target.delete();
        download("http://127.0.0.1:" + closedPort);
        assertEquals("<fallback/>", new String(Files.readAllBytes(completed.toPath())));
    }

    @Test
    public void bothFailingReportsTheLastCode() throws Exception {
        serve("/primary", 404, "");
        serve("/fallback", 503, "");
        download(base());
        assertNull(completed);
        // The reported code is the fallback's 503, not the primary's 404.
        assertEquals(Integer.valueOf(503), failedCode);
    }
}
