/*
 * Follows an app update from the splash screen's update dialog through to the install intent. The
 * server is told a higher app version is available, and the dialog's btn1 queues a download with
 * the DownloadManager. The test then performs the download manager's part itself: it fetches the
 * requested URL, writes the bytes to the requested destination and broadcasts the completion. The
 * app must then start ACTION_INSTALL_PACKAGE on a content URI whose provider serves that same
 * file.
 */
package ir.lanririx.lanririx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import ir.lanririx.lanririx.AppHarness;
import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.activities.SplashActivity;
import ir.lanririx.lanririx.dialogs.ReserveAirplaneDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

/** The update dialog's download button, the download, and the install through the file provider. */
@RunWith(RobolectricTestRunner.class)
public class ApkUpdaterTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
    }

    @After
    public void tearDown() {
        AppHarness.stopServer();
    }

    @Test
    public void downloadedUpdateIsInstalledThroughTheProvidersUri() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the server's app version to 99.0.0, with the second argument true, before the
        // splash screen starts.
        AppHarness.server.setAppVersion("99.0.0", true);
        // Both storage permissions are granted first, since the download's destination, checked
        // below, is on external storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = AppHarness.launch();
        AppHarness.waitUntil("update dialog", 15000, () -> splash.getSupportFragmentManager().findFragmentByTag("Dialog1") != null);
        ReserveAirplaneDialog dialog = (ReserveAirplaneDialog) splash.getSupportFragmentManager().findFragmentByTag("Dialog1");
        dialog.getDialog().findViewById(R.id.reserve_dialog_btn1).performClick();

        // The host's part: the download manager fetches the file to where the app asked.
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager host = shadowOf(downloads);
        // Exactly one request must be queued; its id is read from the first row of an unfiltered
        // query.
        assertEquals(1, host.getRequestCount());
        long id;
        try (Cursor c = downloads.query(new DownloadManager.Query())) {
            assertTrue(c.moveToFirst());
            id = c.getLong(c.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
        }
        DownloadManager.Request request = host.getRequest(id);
        assertEquals("http://" + AppHarness.host + "/files/app.apk", shadowOf(request).getUri().toString());
        // The destination must be LanriRix/lanririx.apk under external storage, and this is the
        // file the server's bytes are written to below.
        File apk = new File(shadowOf(request).getDestination().getPath());
        assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "LanriRix/lanririx.apk"), apk);
        byte[] body;
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            body = in.readAllBytes();
        }
        Files.write(apk.toPath(), body);
        // The ACTION_DOWNLOAD_COMPLETE broadcast carries the request's id, as a finished
        // download's would, and settling gives the app time to react to it.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppHarness.settle(100);

        Intent install = null;
        // Drains every started activity and keeps the last install intent, so any other activity
        // started along the way is skipped.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
            if (Intent.ACTION_INSTALL_PACKAGE.equals(next.getAction())) install = next;
        assertNotNull(install);
        assertEquals(Uri.parse("content://ir.lanririx.lanririx.provider/downloads/lanririx.apk"), install.getData());
        // The install intent must grant read access to the URI, or the installer could not open
        // the file the provider serves.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the provider serves that URI as the downloaded file
        try (Cursor c = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The size must equal the number of bytes written, which ties the URI to the
            // downloaded file.
            assertEquals("lanririx.apk", c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(body.length, c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }
}
