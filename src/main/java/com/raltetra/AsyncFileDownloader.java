/*
 * Downloads one file on a background thread, trying a primary URL and then a fallback, and reports
 * to a listener on the main thread. The primary accepts any 2xx or 3xx status, while the fallback
 * must answer exactly 200. The listener is held weakly, so if it has been collected no callback is
 * made.
 */
package com.raltetra;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncFileDownloader extends AsyncTask {
    public interface DownloadListener {
        void onDownloadFailed(int error);

        void onDownloadComplete(File result);
    }

    private final String primaryUrl;
    private final String fallbackUrl;
    private final File targetFile;
    private boolean completed;
    /**
     * Weak so a pending task does not keep the listener alive.
     */
    WeakReference<DownloadListener> listenerRef = null;
    /**
     * Last status seen, -1 when the primary could not be reached; passed to onDownloadFailed.
     */
    private int responseCode;

    public AsyncFileDownloader(String primaryUrl, String fallbackUrl, File fileToWrite, DownloadListener listener) {
        this.primaryUrl = primaryUrl;
        this.fallbackUrl = fallbackUrl;
        targetFile = fileToWrite;
        completed = false;
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected Boolean doInBackground(Object[] params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(primaryUrl).openConnection();
            conn.setInstanceFollowRedirects(true);
            try {
                responseCode = conn.getResponseCode();
            } catch (IOException e) {
                // An unreachable primary is a failed answer, so the fallback is tried.
                responseCode = -1;
            }
            // Redirects are followed, so codes from 200 up to 399 count as success for the
            // primary.
            boolean ok = responseCode >= 200 && responseCode < 400;
            if (!ok) {
                conn.disconnect();
                conn = (HttpURLConnection) new URL(fallbackUrl).openConnection();
                responseCode = conn.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    return false;
                }
            }
            // Overwrites the target; an error while reading leaves a partial file and returns
            // false.
            FileOutputStream fo = new FileOutputStream(targetFile);
            byte[] chunk = new byte[4096];
            int readBytes = 0;
            InputStream inputStream = conn.getInputStream();
            while ((readBytes = inputStream.read(chunk)) > 0) {
                fo.write(chunk, 0, readBytes);
            }
            inputStream.close();
            fo.flush();
            fo.close();
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Object ok) {
        if (listenerRef != null && listenerRef.get() != null) {
            if ((Boolean) ok)
                listenerRef.get().onDownloadComplete(targetFile);
            else
                listenerRef.get().onDownloadFailed(responseCode);
        }
    }
}
