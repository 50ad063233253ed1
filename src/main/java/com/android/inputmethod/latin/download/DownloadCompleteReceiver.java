/*
 * Reacts to the system's download-complete broadcast by re-checking the download's real status and
 * stored attributes through DownloadMapper. For a download whose type is "dictionary", it installs
 * the file through UpdateHandler on a background thread. After the install attempt, whether or not
 * it succeeded, it posts back to the main thread to drop the download from the mapper and the
 * download manager and to show a toast.
 */
package com.android.inputmethod.latin.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.Toast;

import com.android.inputmethod.dictionarypack.BadFormatException;
import com.android.inputmethod.dictionarypack.UpdateHandler;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    private static final String logTag = DownloadCompleteReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()))
            return;
        // -1 is the value returned when the extra is absent, and such intents are dropped.
        final long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (downloadId == -1)
            return;
        // The broadcast also fires for failed downloads, so the status is queried again. An id the
        // mapper has no row for yields 0, which is never STATUS_SUCCESSFUL, so it stops here.
        int status = DownloadMapper.getInstance(context).getStatus(downloadId);
        if (status != DownloadManager.STATUS_SUCCESSFUL) {
            Log.w(logTag, "ACTION_DOWNLOAD_COMPLETE reported for " + downloadId + " but actual status is " + status);
            return;
        }
        final Map<String, String> attrs = DownloadMapper.getInstance(context).getAttrs(downloadId);
        // A row can exist with null attrs if it was stored without them.
        if (attrs == null) {
            Log.w(logTag, "No download attrs");
            return;
        }
        if (attrs.containsKey(DownloadMapper.ATTR_DOWNLOAD_TYPE) == false) {
            Log.w(logTag, "download_type attr not found for " + downloadId);
            return;
        }
        String downloadType = attrs.get(DownloadMapper.ATTR_DOWNLOAD_TYPE);
        String downloadLocale = attrs.get(DownloadMapper.ATTR_DOWNLOAD_LOCALE);
        // Only the "dictionary" type is handled; for any other type the download and its row stay
        // in place.
        if ("dictionary".equals(downloadType)) {
            // Reading and installing the whole file is kept off the main thread, which is where
            // onReceive runs.
            Background.execute(new Runnable() {
                @Override
                public void run() {
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    ParcelFileDescriptor downloadedFile = null;
                    try {
                        // If the file is gone, openDownloadedFile throws FileNotFoundException, an
                        // IOException that the outer catch logs.
                        downloadedFile = downloadManager.openDownloadedFile(downloadId);
                        FileInputStream inputStream = new FileInputStream(downloadedFile.getFileDescriptor());
                        // A malformed dictionary only prints its stack trace; the descriptor is
                        // still closed and the row is still removed below.
                        try {
                            UpdateHandler.installDictionaryFile(context.getApplicationContext(), inputStream, attrs);
                        } catch (BadFormatException e) {
                            e.printStackTrace();
                        }
                        downloadedFile.close();
                    } catch (IOException e) {
                        Log.e(logTag, "I/O error when saving downloaded item", e);
                    }
                    // Cleanup runs even after an I/O error. remove also deletes the entry from the
                    // download manager, so a failed install is not retried from this download.
                    Foreground.post(new Runnable() {
                        @Override
                        public void run() {
                            DownloadMapper.getInstance(context).remove(downloadId);
                            Toast.makeText(context, "Download complete", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        }
    }
}
