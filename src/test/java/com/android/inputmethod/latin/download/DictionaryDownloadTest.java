/*
 * Drives DownloadMapper and the download-complete broadcast under Robolectric. Each test writes
 * fake file content, enqueues a request in the shadow DownloadManager with a chosen status, and
 * stores a matching JSON record under the "download_mapper" preference. A completion broadcast
 * must then copy dictionary files into files/dicts, remove their records and show a toast. Failed
 * downloads, non-dictionary downloads and unknown ids are left as they are. The Files provider
 * serves the one file the test wrote last.
 */
package com.android.inputmethod.latin.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DictionaryDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    /**
     * Static so that the Files provider, which Robolectric creates itself, can reach the file the
     * current test wrote.
     */
    private static File served;

    /** The download manager's files, as its content provider serves them. */
    public static class Files extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The uri and mode are ignored: every open returns the last written file, read-only.
            return ParcelFileDescriptor.open(served, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // The mapper singleton is reset through reflection before each test, so rows loaded in an
        // earlier test do not carry over.
        Field instance = DownloadMapper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Robolectric.setupContentProvider(Files.class, "downloads");
        served = new File(app.getCacheDir(), "served.dict");
    }

    /** A download the manager reports with this status, recorded in the mapper with these attrs. */
    private long record(String name, int status, String type, String locale, String content) throws Exception {
        try (FileOutputStream out = new FileOutputStream(served)) {
            out.write(content.getBytes("UTF-8"));
        }
        // The shadow manager does not fetch the URL. Enqueue only returns an id, and setStatus on
        // the request's shadow sets the status that queries report.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://127.0.0.1/" + name));
        long id = downloads.enqueue(request);
        shadowOf(request).setStatus(status);
        // A single JSON row keyed by name and download id, carrying the type and locale attributes
        // the completion handling reads.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("download_mapper",
                "{\"rows\":[{\"name\":\"" + name + "\",\"downloadId\":" + id + ",\"attrs\":{\"download_type\":\""
                        + type + "\",\"download_locale\":\"" + locale + "\"}}]}").commit();
        return id;
    }

    private void complete(long id) throws Exception {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idles the main looper to deliver the broadcast. It then polls up to 100 times, 20 ms
        // apart (about 2 s at most), while the looper stays idle, giving background work time to
        // post back. A final idle runs whatever was posted.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File installed(String locale) {
        // For example, locale "am" maps to files/dicts/main_am.dict.
        return new File(app.getFilesDir(), "dicts/main_" + locale + ".dict");
    }

    @Test
    public void completedDictionaryIsInstalledAndItsRecordRemoved() throws Exception {
        long id = record("dictionary:language_name:am", DownloadManager.STATUS_SUCCESSFUL, "dictionary", "am", "words");
        complete(id);
        assertEquals("words", new String(java.nio.file.Files.readAllBytes(installed("am").toPath())));
        assertNull(DownloadMapper.getInstance(app).rowsById.get(id));
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedOrOtherDownloadsAreLeftAlone() throws Exception {
        long failed = record("dictionary:language_name:ti", DownloadManager.STATUS_FAILED, "dictionary", "ti", "words");
        complete(failed);
        long other = record("theme", DownloadManager.STATUS_SUCCESSFUL, "theme", "ti", "words");
        complete(other);
        // An id 100 above a recorded one stands for a download the mapper never recorded.
        complete(other + 100);
        assertFalse(installed("ti").exists());
        assertTrue(DownloadMapper.getInstance(app).rowsById.containsKey(other));
        // No toast is expected from any of the three completions.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUninstallableFileStillRemovesTheRecord() throws Exception {
        // Empty content gives a file that is not installed, yet the record is still expected to
        // go.
        long id = record("dictionary:language_name:om", DownloadManager.STATUS_SUCCESSFUL, "dictionary", "om", "");
        complete(id);
        assertFalse(installed("om").exists());
        assertFalse(DownloadMapper.getInstance(app).rowsById.containsKey(id));
    }

    @Test
    public void mapperTracksStatusDropsUnknownDownloadsAndReloads() throws Exception {
        long id = record("dictionary:language_name:de", DownloadManager.STATUS_RUNNING, "dictionary", "de", "x");
        DownloadMapper mapper = DownloadMapper.getInstance(app);
        assertEquals(DownloadManager.STATUS_RUNNING, mapper.getStatus(id));
        assertEquals(DownloadManager.STATUS_RUNNING, mapper.getStatusByName("dictionary:language_name:de"));
        assertEquals("de", mapper.getAttrs(id).get(DownloadMapper.ATTR_DOWNLOAD_LOCALE));

        // Once the manager no longer knows the download, the mapper reports status 0 for it and
        // drops its row.
        downloads.remove(id);
        assertEquals(0, mapper.getStatusByName("dictionary:language_name:de"));
        assertFalse(mapper.rowsById.containsKey(id));
        // load discards a bare row for an id the manager does not know, then writes back an empty
        // row list.
        mapper.rowsById.put(id, new DownloadMapper.Row());
        mapper.load();
        assertFalse(mapper.rowsById.containsKey(id));
        assertEquals("{\"rows\":[]}", PreferenceManager.getDefaultSharedPreferences(app).getString("download_mapper", null));
    }
}
