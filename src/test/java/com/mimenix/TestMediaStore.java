package com.mimenix;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Test stand-in for the device's media provider (authority "media"): rows inserted into a
 * MediaStore table come back from a query of that table in insertion order, with an _id.
 */
public class TestMediaStore extends ContentProvider {

    /**
     * Rows are keyed by URI path, e.g. "/external/video/media". A URI with an id appended is
     * another path, so it finds no rows.
     */
    private final Map<String, List<ContentValues>> tables = new HashMap<>();
    /**
     * Ids are shared by all tables, start at 1 and are never reused.
     */
    private long nextId = 1;

    /** FileProvider keeps the roots of its first use in a static cache; each test has its own external storage. */
    public static void forgetFileProviderRoots() {
        // Without this, a later test's FileProvider would resolve paths against an earlier test's
        // storage.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Registers the provider for MediaStore's authority. */
    public static void install() {
        // "media" is MediaStore's authority, so resolver calls on MediaStore URIs reach this
        // provider.
        Robolectric.buildContentProvider(TestMediaStore.class).create("media");
    }

    /** Writes a solid PNG of the given size, as a camera or download would leave it. */
    public static File png(File dir, String name, int width, int height) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        // A new TYPE_INT_RGB image is all black. The write fails with IOException if the directory
        // could not be made.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Lists a video file in MediaStore's video table, as the device's media scanner would (65 s long). */
    public static void insertVideo(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        // 65000 ms shows as "01:05" through TimeChange.
        values.put(MediaStore.Video.Media.DURATION, 65000);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The row is copied so the caller's values do not gain the _id.
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put(BaseColumns._ID, id);
        tables.computeIfAbsent(uri.getPath(), k -> new ArrayList<>()).add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // An unknown table gives an empty cursor, not null. Selection, arguments and sort order
        // are ignored; rows keep insertion order.
        List<ContentValues> rows = tables.getOrDefault(uri.getPath(), new ArrayList<>());
        Set<String> columns = new LinkedHashSet<>();
        if (projection != null) {
            // Projection order is kept; a column a row lacks reads as null.
            columns.addAll(List.of(projection));
        } else {
            // Without a projection, columns are all keys in first-seen order; with no rows there
            // are none.
            rows.forEach(r -> columns.addAll(r.keySet()));
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : rows) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : columns) {
                builder.add(row.get(column));
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
