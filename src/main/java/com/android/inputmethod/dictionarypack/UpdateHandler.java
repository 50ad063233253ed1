/*
 * Installs a downloaded dictionary under files/dicts as main_<locale>.dict, taking the locale from
 * the download attributes. The stream is copied into a .tmp file beside the target and then
 * renamed over it, so the target changes only after a copy that wrote at least one byte.
 */
package com.android.inputmethod.dictionarypack;

import android.content.Context;

import com.android.inputmethod.latin.download.DownloadMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public final class UpdateHandler {
    // Writes the dictionary for attrs' download_locale to files/dicts/main_<locale>.dict.
    public static void installDictionaryFile(Context context, InputStream in, Map<String, String> attrs)
            throws BadFormatException, IOException {
        final String locale = attrs.get(DownloadMapper.ATTR_DOWNLOAD_LOCALE);
        // A missing or empty locale is a format error, thrown before any directory or file is
        // created.
        if (locale == null || locale.isEmpty()) throw new BadFormatException("no download_locale");
        final File dir = new File(context.getFilesDir(), "dicts");
        dir.mkdirs();
        final File target = new File(dir, "main_" + locale + ".dict");
        final File temp = new File(dir, target.getName() + ".tmp");
        long total = 0;
        try (OutputStream out = new FileOutputStream(temp)) {
            final byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; total += n) out.write(buffer, 0, n);
        } finally {
            // The input stream is closed here whether the copy succeeds or fails, so callers hand
            // over ownership of it.
            in.close();
        }
        // An empty stream is treated as a bad download rather than an I/O error, and its temp file
        // is removed.
        if (total == 0) {
            temp.delete();
            throw new BadFormatException("empty dictionary file");
        }
        if (!temp.renameTo(target)) throw new IOException("cannot move " + temp + " to " + target);
    }
}
