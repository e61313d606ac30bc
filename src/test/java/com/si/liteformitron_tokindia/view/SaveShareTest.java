/*
 * Checks the save and share buttons of VideoPlayListActivity against a local HTTP server that
 * answers each path with a body derived from that path, so every saved file can be matched to the
 * URL it came from. Each test opens the screen at page 1 of two pages, and stop deletes only the
 * files that the test added to the save folder. Two helpers check the media scanner broadcast and
 * unwrap the share chooser; both read the most recent event, so each is called right after the tap
 * it checks.
 */
package com.si.liteformitron_tokindia.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.si.liteformitron_tokindia.AppHost;
import com.si.liteformitron_tokindia.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {

    /**
     * The text that the shared intent must carry alongside the video.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.si.liteformitron_tokindia";

    private HttpServer server;
    private String base;
    private VideoPlayListActivity activity;
    /**
     * The folder that saved videos are written to, as the activity defines it.
     */
    private final File folder = new File(VideoPlayListActivity.SAVE_FOLDER);
    /**
     * Names already in the folder before the test; stop leaves these alone.
     */
    private List<String> kept;

    /**
     * Each path gives a distinct body: for /1.mp4 the 16-character line repeated 300 times makes
     * 4800 bytes.
     */
    private static byte[] video(String path) {
        return ("video at " + path + "\n").repeat(300).getBytes(StandardCharsets.UTF_8);
    }

    @Before
    public void serveVideos() throws IOException {
        // Port 0 lets the system pick a free port, and base is built from the port it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = video(exchange.getRequestURI().getPath());
            // The exact length is sent here, unlike the handler in the failing-download test,
            // which uses chunked encoding.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Opens on page 1, so the video in view is 1.mp4.
        activity = AppHost.open(1, base + "0.mp4", base + "0.jpg", base + "1.mp4", base + "1.jpg");
        // Listed after open, so any file written while opening also counts as kept.
        kept = Arrays.asList(folder.list());
    }

    @After
    public void stop() {
        server.stop(0);
        for (File file : folder.listFiles()) {
            if (!kept.contains(file.getName())) file.delete();
        }
    }

    /** The media scanner broadcast that the last tap sent, for the file that it saved. */
    private void assertScanned() {
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The scan must be the most recent broadcast, sent for the path in FileLocation.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File(activity.FileLocation)), scan.getData());
    }

    /** The shared intent inside the chooser that the last tap started. */
    private Intent sharedIntent() {
        // Taking the started activity consumes it, so each call checks a new chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Video", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("video/*", shared.getType());
        assertEquals(STORE_LINK, shared.getStringExtra(Intent.EXTRA_TEXT));
        return shared;
    }

    @Test
    public void saveDownloadsTheVideoInView() throws IOException {
        AppHost.tap(activity, R.id.ivsave);

        File first = new File(activity.FileLocation);
        // The file at FileLocation is compared by content with the body served for the page in
        // view.
        assertArrayEquals(video("/1.mp4"), Files.readAllBytes(first.toPath()));
        // The progress dialog must be dismissed once the download ends.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Download Complete", ShadowToast.getTextOfLatestToast());
        assertScanned();

        // Back to page 0. The second save must go to a new file and leave the first one untouched.
        AppHost.swipe(activity.recycler, false);
        AppHost.tap(activity, R.id.ivsave);
        assertArrayEquals(video("/0.mp4"), Files.readAllBytes(new File(activity.FileLocation).toPath()));
        assertArrayEquals(video("/1.mp4"), Files.readAllBytes(first.toPath()));
    }

    @Test
    public void shareOffersTheFileToAnyAppAndScansIt() throws IOException {
        AppHost.tap(activity, R.id.ivshare);

        // The file is offered as a content URI built from the app's provider authority, the saved
        // path and the file name, not as a file path.
        Uri uri = Uri.parse("content://com.si.liteformitron_tokindia.provider/saved/" + new File(activity.FileLocation).getName());
        Intent shared = sharedIntent();
        assertEquals(uri, shared.getParcelableExtra(Intent.EXTRA_STREAM));
        // No package means the chooser offers any app.
        assertNull(shared.getPackage());
        assertScanned();
        // Sharing downloads the video first, so the file holds the content of the page in view.
        assertArrayEquals(video("/1.mp4"), Files.readAllBytes(new File(activity.FileLocation).toPath()));
    }

    @Test
    public void namedAppsAreSharedToOnlyWhenInstalled() {
        // Each row holds the view id name, the package that must be installed, and the app name
        // shown in the toast.
        String[][] apps = {{"ivfb", "com.facebook.katana", "Facebook"}, {"ivinsta", "com.instagram.android", "Instagram"},
                {"ivwhatsapp", "com.whatsapp", "Whatsapp"}};
        for (String[] app : apps) {
            int button = activity.getResources().getIdentifier(app[0], "id", activity.getPackageName());
            AppHost.tap(activity, button);
            // Without the package, the tap only shows a toast and starts nothing.
            assertEquals(app[2] + " App Not installed...", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());

            // Once the package is installed through the shadow package manager, the same tap
            // targets that package. The install persists, but each row names a different package.
            PackageInfo installed = new PackageInfo();
            installed.packageName = app[1];
            shadowOf(activity.getPackageManager()).installPackage(installed);
            AppHost.tap(activity, button);
            assertEquals(app[1], sharedIntent().getPackage());
        }
    }

    @Test
    public void aFailedDownloadIsReportedAndLeavesTheScreenWorking() {
        // Replaces the handler for this test only; serveVideos builds a new server before each
        // test.
        server.removeContext("/");
        server.createContext("/", exchange -> {
            // Length 0 selects chunked encoding, and the thrown exception ends the exchange before
            // the final chunk, so the client receives part of a body and then an error.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(video("/1.mp4"));
            exchange.getResponseBody().flush();
            throw new IOException("connection dropped");
        });
        AppHost.tap(activity, R.id.ivsave);

        // No partial file may remain at FileLocation.
        assertFalse(new File(activity.FileLocation).exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Download Failed", ShadowToast.getTextOfLatestToast());
        // The screen must still page and play after the failure: going back selects page 0 and
        // starts its video.
        AppHost.swipe(activity.recycler, false);
        assertEquals(0, activity.currentpos);
        assertTrue(((android.widget.VideoView) activity.recycler.getChildAt(0).findViewById(R.id.video_view)).isPlaying());
    }
}
