/*
 * Checks that a download stores the body and its ETag, and then sends that ETag as If-None-Match.
 * A 304 answer must leave the existing file as it is. A local HttpServer answers 304 when it
 * receives the stored tag and otherwise sends the body with the tag, recording every If-None-Match
 * header it sees.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belrebex.hitmanbloodmoney_android.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import executor.BackgroundExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadTaskTest {
    @Test
    public void downloadKeepsTheEtagAndTheFileOnNotModified() throws Exception {
        // One entry per request, which is null when no tag was sent.
        List<String> sentTags = new ArrayList<>();
        // Port 0 lets the system choose a free loopback port, and the real port is read back for
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/news.json", exchange -> {
            String tag = exchange.getRequestHeaders().getFirst("If-None-Match");
            sentTags.add(tag);
            byte[] body = "{\"v\":1}".getBytes(StandardCharsets.UTF_8);
            if ("\"v1\"".equals(tag)) {
                // The -1 length sends no body, as a 304 requires.
                exchange.sendResponseHeaders(304, -1);
            } else {
                exchange.getResponseHeaders().add("ETag", "\"v1\"");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            File target = new File(activity.getFilesDir(), "news.json");
            // The ETag is stored beside the target in a file named with a leading dot and an .etag
            // suffix.
            File etag = new File(activity.getFilesDir(), ".news.json.etag");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/news.json";

            activity.downloadFile(url, target.getPath());
            waitForRequests(sentTags, 1);
            // No ETag exists before the first download, so no If-None-Match header is sent.
            assertNull(sentTags.get(0));
            assertEquals("{\"v\":1}", Files.readString(target.toPath()));
            assertEquals("\"v1\"", Files.readString(etag.toPath()));

            // The file is overwritten so that a second download replacing it would show.
            Files.writeString(target.toPath(), "kept");
            activity.downloadFile(url, target.getPath());
            waitForRequests(sentTags, 2);
            // The stored tag, quotes included, is sent back and the server answers 304.
            assertEquals("\"v1\"", sentTags.get(1));
            assertEquals("kept", Files.readString(target.toPath()));
        } finally {
            // stop(0) shuts the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    /** The download runs on the executor wrapper's background thread: waits until it is done. */
    private static void waitForRequests(List<String> sentTags, int count) throws Exception {
        // The empty task counts as proof that the download finished, which holds while both run in
        // turn on the same background thread. The wait is bounded at 10 seconds.
        new BackgroundExecutor((ExecutorService) null).submit(() -> { }).get(10, TimeUnit.SECONDS);
        assertEquals(count, sentTags.size());
    }
}
