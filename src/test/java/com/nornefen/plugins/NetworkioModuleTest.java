/*
 * Tests NetworkioModule's download, upload and time-zone methods against a LocalServer on
 * 127.0.0.1. Answers go to a blocking queue so a test can wait up to ten seconds for one sent from
 * another thread. The server's GET counter shows whether a download reached the network. A stored
 * file is fetched once, a cut download is fetched on every attempt, and a path leaving storage is
 * refused before any request.
 */
package com.nornefen.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.nornefen.plugins.util.LocalServer;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkioModuleTest {
    private LocalServer server;
    private final NetworkioModule module = new NetworkioModule();
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
    private final UniJSCallback callback = answers::add;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test starts the GET counter at zero.
        server = new LocalServer();
        module.mUniSDKInstance = new UniSDKInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.close();
    }

    private JSONObject download(String url, String sdPath) throws InterruptedException {
        JSONObject options = new JSONObject();
        options.put("url", url);
        options.put("SDPath", sdPath);
        module.download(options, callback);
        // Gives null if no answer comes within 10 seconds, which fails the caller with a
        // NullPointerException on getBoolean.
        return (JSONObject) answers.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void downloadStoresFileOnce() throws Exception {
        File expected = new File(Environment.getExternalStorageDirectory(), "dl/a.txt");
        // Both runs must answer with the same path; the GET count of 1 at the end shows the second
        // run made no request.
        for (int i = 0; i < 2; i++) {
            JSONObject answer = download(server.url("/files/a.txt"), "/dl");
            assertEquals(true, answer.getBoolean("status"));
            assertEquals(expected.getAbsolutePath(), answer.getString("filePath"));
        }
        // The stored file must hold exactly BODY.
        assertEquals(LocalServer.BODY, new String(Files.readAllBytes(expected.toPath()), "UTF-8"));
        assertEquals(1, server.gets.get());
    }

    @Test
    public void downloadCutMidwayIsFetchedAgain() throws Exception {
        for (int i = 0; i < 2; i++) {
            // /cut/ paths drop the connection partway, so each attempt fails; the count of 2 shows
            // the second attempt went to the server again.
            assertEquals(false, download(server.url("/cut/b.txt"), "/dl").getBoolean("status"));
        }
        assertEquals(2, server.gets.get());
    }

    @Test
    public void downloadRefusesPathOutsideStorage() throws Exception {
        // "/../x" climbs above the storage root; it must be refused with this message before any
        // request is made, so gets stays 0.
        JSONObject answer = download(server.url("/files/a.txt"), "/../x");
        assertEquals(false, answer.getBoolean("status"));
        assertEquals("invalid file path", answer.getString("error"));
        assertEquals(0, server.gets.get());
    }

    @Test
    public void uploadSendsFileUnderGivenName() throws Exception {
        File file = File.createTempFile("upload", ".bin");
        Files.write(file.toPath(), "file content".getBytes("UTF-8"));
        JSONObject options = new JSONObject();
        options.put("url", server.url("/upload"));
        // The absolute path already begins with a slash, so this URL has four slashes after
        // "file:".
        options.put("filePath", "file:///" + file.getAbsolutePath());
        options.put("fileName", "photo.jpg");
        module.upload(options, callback);
        // LocalServer answers a POST with the body it received, so the answer is the multipart
        // body itself and can be searched.
        String answer = (String) answers.poll(10, TimeUnit.SECONDS);
        assertTrue(answer, answer.contains("name=\"file\"; filename=\"photo.jpg\""));
        // The file bytes sit between the part header's blank line and the CRLF before the closing
        // boundary.
        assertTrue(answer, answer.contains("\r\n\r\nfile content\r\n"));
    }

    @Test
    public void uploadOfMissingFileAnswersNull() throws Exception {
        JSONObject options = new JSONObject();
        options.put("url", server.url("/upload"));
        options.put("filePath", "file:///no/such/file");
        options.put("fileName", "photo.jpg");
        // String.valueOf turns a null answer into "null", because a LinkedBlockingQueue refuses
        // null elements.
        module.upload(options, data -> answers.add(String.valueOf(data)));
        assertEquals("null", answers.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void getTimeZoneAnswersDefaultZone() {
        module.getTimeZone(callback);
        // poll without a timeout expects the answer to be in the queue already when getTimeZone
        // returns.
        assertEquals(TimeZone.getDefault().getID(), answers.poll());
    }
}
