/*
 * Keeps a persistent record that maps DownloadManager ids and lookup names to attribute maps, so
 * callers can ask for the status and attributes of downloads. The rows live in two in-memory maps
 * that are kept in step. They are saved as one JSON string in the default shared preferences, and
 * any change to that preference reloads them, including the write made by save itself. Status
 * always comes live from the download manager, and a row the manager no longer knows is dropped
 * when it is looked up.
 */
package com.android.inputmethod.latin.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadMapper implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String PREF_DOWNLOAD_MAPPER = "download_mapper";
    public static final String ATTR_DOWNLOAD_LOCALE = "download_locale";
    public static final String ATTR_DOWNLOAD_TYPE = "download_type";
    private static DownloadMapper instance;
    private Gson gson;
    /**
     * Both maps index the same Row objects, so every add or remove must touch both. save writes
     * only from rowsByName, so a row missing there is lost on the next save.
     */
    final Map<Long, Row> rowsById = new LinkedHashMap<>();
    final Map<String, Row> rowsByName = new LinkedHashMap<>();

    final DownloadManager downloadManager;
    final SharedPreferences prefs;

    private DownloadMapper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // The listener keeps this instance in step with writes to the preference made elsewhere.
        // Shared preferences hold listeners weakly, and the static instance keeps this one
        // reachable.
        prefs.registerOnSharedPreferenceChangeListener(this);
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        load();
    }

    public static DownloadMapper getInstance(Context context) {
        if (instance == null)
            instance = new DownloadMapper(context);
        return instance;
    }

    /**
     * Returns DownloadManager's COLUMN_STATUS for the row, or 0 when the row is null or the
     * manager has no record of it. 0 matches none of the STATUS_ constants, and callers read it as
     * unknown.
     */
    private int queryStatus(Row row) {
        if (row == null)
            return 0;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(row.downloadId);
        Cursor cursor = downloadManager.query(query);
        try {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
                return cursor.getInt(columnIndex);
            } else {
                // might have been deleted by the download manager
                rowsByName.remove(row.name);
                rowsById.remove(row.downloadId);
                // The row is forgotten and the change is persisted at once, which in turn triggers
                // load through the preference listener.
                save();
                return 0;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Precondition: the id must have a row, otherwise row is null here. The receiver calls this
     * only after getStatus reported success, and getStatus returns 0 for ids without a row.
     */
    public Map<String, String> getAttrs(long downloadId) {
        Row row = rowsById.get(downloadId);
        return row.attrs;
    }

    public Gson getGson() {
        // Built on first use; load, called from the constructor, is the first caller.
        if (gson == null)
            gson = new Gson();
        return gson;
    }

    public int getStatus(long downloadId) {
        Row row = rowsById.get(downloadId);
        return queryStatus(row);
    }

    public int getStatusByName(String name) {
        Row row = rowsByName.get(name);
        return queryStatus(row);
    }

    /**
     * Both maps are replaced only when the stored JSON parses to a non-null row array; a missing
     * key or a null array leaves the current rows. Each row is put by name and by id, so a
     * duplicate name or id keeps the later row in that map.
     */
    void load() {
        String backup = prefs.getString(PREF_DOWNLOAD_MAPPER, null);
        if (backup != null) {
            ValueJson values = getGson().fromJson(backup, ValueJson.class);
            if (values != null && values.rows != null) {
                rowsByName.clear();
                rowsById.clear();
                for (Row row : values.rows) {
                    rowsByName.put(row.name, row);
                    rowsById.put(row.downloadId, row);
                }
            }
        }
    }

    /**
     * The download and its file are deleted from the download manager even when no row exists, and
     * then the row is dropped from both maps.
     */
    public void remove(long downloadId) {
        downloadManager.remove(downloadId);
        Row row = rowsById.get(downloadId);
        if (row != null) {
            rowsByName.remove(row.name);
            rowsById.remove(row.downloadId);
            save();
        }
    }

    /**
     * Serializes the rows in rowsByName insertion order into a ValueJson array and stores it
     * asynchronously with apply. The in-memory maps are already current, so readers see the change
     * at once.
     */
    void save() {
        ValueJson valueJson = new ValueJson();
        valueJson.rows = new Row[this.rowsByName.size()];
        int i = 0;
        Iterator<Row> iterator = this.rowsByName.values().iterator();
        while (iterator.hasNext()) {
            valueJson.rows[i] = iterator.next();
            i++;
        }
        String json = getGson().toJson(valueJson);
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(PREF_DOWNLOAD_MAPPER, json);
        editor.apply();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Reloading on every change to this key keeps the maps in step with other writers; after
        // this instance's own save it rebuilds the same rows.
        if (PREF_DOWNLOAD_MAPPER.equals(key))
            load();
    }

    /**
     * One tracked download: the name it is looked up by, attributes such as download_type and
     * download_locale, and the DownloadManager id. The public fields are what Gson reads and
     * writes.
     */
    static class Row {
        public String name;
        public Map<String, String> attrs;
        public long downloadId;
    }

    /**
     * The stored JSON object, holding a single rows array.
     */
    static class ValueJson {
        public DownloadMapper.Row[] rows;
    }
}
