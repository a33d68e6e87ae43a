/*
 * Tests HttpDownloaderUtil against LocalServer. download must return a served body as text. The
 * two downFile forms must save under video/download on external storage. The path form returns the
 * absolute path, or null when the host cannot be reached. The int form returns 1 for a file
 * already stored and -1 for a cut or unreachable download.
 */
package com.nornefen.plugins.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloaderUtilTest {
    private LocalServer server;
    private final HttpDownloaderUtil downloader = new HttpDownloaderUtil();

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void downloadReturnsServedText() {
        assertEquals(LocalServer.BODY, downloader.download(server.url("/text")));
    }

    @Test
    public void downFileStoresUnderVideoDownload() throws Exception {
        String saved = downloader.downFile(server.url("/clip.mp4"), "clip.mp4");
        File expected = new File(Environment.getExternalStorageDirectory(), "video/download/clip.mp4");
        assertEquals(expected.getAbsolutePath(), saved);
        assertEquals(LocalServer.BODY, new String(Files.readAllBytes(expected.toPath()), "UTF-8"));
        // 1 here, with the GET count still at 1 below, shows the file stored by the first call was
        // found without a new request.
        assertEquals(1, downloader.downFile(server.url("/clip.mp4"), "/video/download/", "clip.mp4"));
        assertEquals(1, server.gets.get());
    }

    @Test
    public void downFileCutMidwayIsFetchedAgain() {
        for (int i = 0; i < 2; i++) {
            // A second -1, rather than the 1 given for a stored file, shows the cut first attempt
            // left nothing the second attempt reused.
            assertEquals(-1, downloader.downFile(server.url("/cut/clip.mp4"), "/video/download/", "cut.mp4"));
        }
    }

    @Test
    public void unreadableUrlGivesMinusOneAndNoPath() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket yields a port with most likely nothing listening,
        // so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String url = "http://127.0.0.1:" + closedPort + "/gone.txt";
        assertEquals(-1, downloader.downFile(url, "/video/download/", "gone.txt"));
        assertNull(downloader.downFile(url, "gone.txt"));
    }
}
