/*
 * Runs the desktop file downloader against a local HTTP server and records every listener callback
 * as a string. The server answers with a fixed two-line text, a generated zip for .zip paths, or a
 * body that stalls halfway for slow.bin, so tests can check query stripping, unzipping, size
 * checks, failures and cancelling. Callbacks arrive on the downloading thread, so the test waits
 * on latches and a semaphore and keeps its shared lists in copy-on-write form. Each test gets a
 * new downloader whose silent exceptions are collected, and tearDown restores the developer build
 * before deleting the downloaded content.
 */
package com.prirevik.rpg.assetupdate;

import com.badlogic.gdx.Gdx;
import com.prirevik.rpg.BuildOptions;
import com.prirevik.rpg.BuildType;
import com.prirevik.rpg.HeadlessGdx;
import com.prirevik.rpg.desktop.DesktopLauncher;
import com.prirevik.rpg.desktop.DesktopNativeAccess;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FileDownloaderTest {
    private static HttpServer server;
    private static String base;
    /**
     * Holds the slow.bin response halfway until the cancel test releases it, or for at most 10 s.
     */
    private static final CountDownLatch rest = new CountDownLatch(1);

    /**
     * Written from the downloading thread and read by the test thread, hence copy-on-write lists.
     */
    private final List<Throwable> silent = new CopyOnWriteArrayList<>();
    /**
     * Released once per silent report, so a test can wait for a given number of them.
     */
    private final Semaphore reports = new Semaphore(0);
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the failure test swaps in a fresh latch for its second download.
     */
    private volatile CountDownLatch done = new CountDownLatch(1);
    private final CountDownLatch progressed = new CountDownLatch(1);
    /**
     * Set by the first progress callback; the cancel test joins it to be sure no callback can
     * still come.
     */
    private volatile Thread downloadThread;
    private FileDownloader downloader;

    private final Listener listener = new Listener();

    /**
     * Records each callback as a short string; onFailed and onFinished end the wait on done.
     */
    private class Listener implements DownloadListener, LineListener {
        public void onFailed(String baseUrl, String fileName) {
            events.add("failed " + fileName);
            done.countDown();
        }

        public void onProgress(String baseUrl, String fileName, int percent, int secondPercent, long bytesRead, long length) {
            events.add(percent + "%");
            downloadThread = Thread.currentThread();
            progressed.countDown();
        }

        public void onFinished(String baseUrl, String fileName, String file) {
            events.add("finished " + file);
            done.countDown();
        }

        public void onLine(String line) {
            events.add(line);
        }

        public void onComplete() {
            events.add("complete");
        }
    }

    /**
     * Binding port 0 lets the system choose a free port, which is read back into base; every
     * request gets the 13-byte text first\nsecond\n unless its path ends in .zip or slow.bin.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        HeadlessGdx.start();
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath();
            byte[] body = "first\nsecond\n".getBytes();
            if (name.endsWith(".zip")) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    zip.putNextEntry(new ZipEntry("inside.txt"));
                    zip.write("zipped".getBytes());
                }
                body = bytes.toByteArray();
            }
            OutputStream out = exchange.getResponseBody();
            // slow.bin announces 20000 bytes but sends 10000 and then blocks until rest is
            // released, so a download can be cancelled midway; the other 10000 are written
            // afterwards.
            if (name.endsWith("slow.bin")) {
                exchange.sendResponseHeaders(200, 20000);
                out.write(new byte[10000]);
                out.flush();
                try {
                    rest.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                body = new byte[10000];
            } else {
                exchange.sendResponseHeaders(200, body.length);
            }
            out.write(body);
            exchange.close();
        });
        server.start();
        // All requests go under /files/, and the handler serves the same content whatever the
        // directory.
        base = "http://localhost:" + server.getAddress().getPort() + "/files/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Uses the launcher's own factory, with a native access that records each silent report and
     * signals reports.
     */
    @Before
    public void setUp() {
        downloader = DesktopLauncher.createDownloader(new DesktopNativeAccess() {
            @Override
            public void handleSilentException(Throwable throwable) {
                silent.add(throwable);
                reports.release();
            }
        });
    }

    /**
     * The build type is reset first because deleteExternalContentForTesting keeps content in a
     * release build, as the last test shows.
     */
    @After
    public void tearDown() {
        BuildOptions.BUILD_TYPE = BuildType.DEVELOPER;
        downloader.deleteExternalContentForTesting();
    }

    /**
     * Fails the test if neither onFinished nor onFailed arrives within 20 s.
     */
    private void await() throws InterruptedException {
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void downloadsIntoAssetsNamedWithoutQuery() throws Exception {
        // The query string is dropped from the saved name: the file lands at Assets/notes.txt and
        // is not left in Downloads, and a 13-byte body gives a single 100% progress report.
        downloader.downloadFile(base + "notes.txt?v=2", listener);
        await();
        assertEquals(List.of("100%", "finished Assets/notes.txt"), events);
        assertEquals("first\nsecond\n", Gdx.files.local("Assets/notes.txt").readString());
        assertFalse(Gdx.files.local("Downloads/notes.txt").exists());
    }

    @Test
    public void readsDownloadedTextFileByLines() throws Exception {
        // Downloads first, then reads the saved file back through onLine once per line, followed
        // by onComplete.
        downloader.downloadFile(base + "notes.txt", listener);
        await();
        events.clear();
        downloader.getDownloadedTextFile("Assets/notes.txt", listener);
        assertEquals(List.of("first", "second", "complete"), events);
    }

    @Test
    public void unzipsIntoAssetsAndDeletesZip() throws Exception {
        // For a zip, onFinished reports the archive's own name, its entries are extracted into
        // Assets, and the zip in Downloads is deleted.
        downloader.downloadFile(base + "pack.zip", listener);
        await();
        assertEquals(List.of("100%", "finished pack.zip"), events);
        assertEquals("zipped", Gdx.files.local("Assets/inside.txt").readString());
        assertFalse(Gdx.files.local("Downloads/pack.zip").exists());
    }

    @Test
    public void sizeMismatchFails() throws Exception {
        // An expected size of 5 against the 13 bytes served makes the download fail, report the
        // mismatch silently and leave nothing in Assets.
        downloader.downloadFile(base + "notes.txt", 5, listener);
        await();
        assertEquals(List.of("failed notes.txt"), events);
        assertEquals("notes.txt only downloaded 13, expectedFileSize: 5", silent.get(0).getMessage());
        assertFalse(Gdx.files.local("Assets/notes.txt").exists());
    }

    @Test
    public void unknownHostAndRefusedConnectionFail() throws Exception {
        // The port comes from a socket that is closed again, so nothing listens there and the
        // connection is refused; .invalid is a reserved top-level name that never resolves.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        downloader.downloadFile("http://nosuchhost.invalid/a.txt", listener);
        // A slow resolver may take long to give up on the name.
        assertTrue(done.await(60, TimeUnit.SECONDS));
        done = new CountDownLatch(1);
        downloader.downloadFile("http://localhost:" + port + "/b.txt", listener);
        await();
        assertEquals(List.of("failed a.txt", "failed b.txt"), events);
        // Each failure is also reported silently, two in all.
        assertTrue(reports.tryAcquire(2, 20, TimeUnit.SECONDS));
    }

    @Test
    public void cancelStopsDownload() throws Exception {
        // The first progress report follows the 10000 bytes sent before the server blocks, so
        // cancel lands midway; rest is then released so the server thread can finish.
        downloader.downloadFile(base + "slow.bin", listener);
        assertTrue(progressed.await(20, TimeUnit.SECONDS));
        downloader.cancel();
        rest.countDown();
        // Once the downloading thread has ended, no report can follow.
        downloadThread.join(20000);
        assertFalse(downloadThread.isAlive());
        // The latch still at 1 means neither onFinished nor onFailed was called after the cancel.
        assertEquals(1, done.getCount());
        assertFalse(Gdx.files.local("Assets/slow.bin").exists());
    }

    @Test
    public void releaseBuildKeepsExternalContent() {
        // In a release build, deleting external content leaves files in Assets alone.
        Gdx.files.local("Assets/keep.txt").writeString("kept", false);
        BuildOptions.BUILD_TYPE = BuildType.RELEASE;
        downloader.deleteExternalContentForTesting();
        assertTrue(Gdx.files.local("Assets/keep.txt").exists());
    }
}
