/*
 * Downloads an APK from a given URL with the system DownloadManager into a LanriRix folder on
 * external storage, then launches the installer when that download completes. The constructor does
 * all the setup: it builds the request, removes any earlier lanririx.apk, enqueues the download
 * and registers a completion receiver. The receiver matches the broadcast's id against downloadId
 * and calls installApk. installApk builds an install intent, starts it, and then unregisters the
 * receiver.
 */
package ir.lanririx.lanririx.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import ir.lanririx.lanririx.R;

import java.io.File;

public class ApkUpdater {

    /**
     * Static, so every ApkUpdater shares it, and a newer instance's enqueue replaces the id that
     * an older instance's receiver compares against.
     */
    private static long downloadId;
    private BroadcastReceiver receiver;
    private File apkFile;
    private Context context;

    public ApkUpdater(Context context, String apkAddress) {
        this.context = context;
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri Download_Uri = Uri.parse(apkAddress);
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(context.getResources().getString(R.string.lanririx_new_version));
        String destinationFolder = Environment.getExternalStorageDirectory() + File.separator + "LanriRix";
        File destinationFile = new File(destinationFolder);
        if (!destinationFile.exists()) {
            // Creates the folder if it is missing; the mkdirs result is only logged, and the code
            // continues whether or not it succeeded.
            Log.i("Updater", "Updater - deleteFileIfExists folder.mkdirs -----> " + destinationFile.mkdirs());

        }
        apkFile = new File(destinationFile, "lanririx.apk");
        // Clears the fixed target path before the new download is pointed at it, so no earlier
        // lanririx.apk remains there.
        deleteExistingFile();
        request.setDestinationUri(Uri.fromFile(apkFile));
        // Without a download service nothing is enqueued, and downloadId keeps its previous value,
        // which is 0 on first use.
        if (downloadManager != null) {
            downloadId = downloadManager.enqueue(request);
        }

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Uses -1 when the broadcast carries no download id.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Only the download this class enqueued triggers installation; other completion
                // broadcasts are ignored.
                if (downloadId == id) {
                    Log.i("Updater", "Updater - Downloaded FILE PATH -----> " + apkFile.getPath());
                    installApk(apkFile);
                }
            }
        };
        context.registerReceiver(receiver, filter);
    }

    private void deleteExistingFile() {
        Log.i("Updater", "Updater - deleteFileIfExists file.exists   -----> " + apkFile.exists());
        if (apkFile.exists()) {
            Log.i("Updater", "Updater - deleteFileIfExists file.delete   -----> " + apkFile.delete());
        }
    }

    private void installApk(File file) {
        try {
            Uri DOWNLOADED_FILE_PATH;
            Intent install;
            if (Build.VERSION.SDK_INT >= 24) {
                DOWNLOADED_FILE_PATH = FileProvider.getUriForFile(context, "ir.lanririx.lanririx.provider", file);
                install = new Intent(android.content.Intent.ACTION_INSTALL_PACKAGE);
                install.setData(DOWNLOADED_FILE_PATH);
                install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // Below API 24, a plain file URI with the APK MIME type is accepted by the
                // installer.
                DOWNLOADED_FILE_PATH = Uri.fromFile(file);
                install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(DOWNLOADED_FILE_PATH, "application/vnd.android.package-archive");
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            Log.i("Updater", "Updater - Install FILE PATH    -----> " + DOWNLOADED_FILE_PATH);
            context.startActivity(install);
            // Reached only when startActivity returns normally; if it throws, the catch below logs
            // the error and the receiver stays registered.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            // The logged position comes from a new Throwable created inside this catch block, so
            // it points here rather than to where e was thrown.
            int line = new Throwable().getStackTrace()[0].getLineNumber();
            Log.i("Updater", "UpdaterError Line ----->" + line + " -----> " + e);
            Log.i("Updater", "Updater - installApk ERROR -----> " + e.getMessage());
        }
    }

}
