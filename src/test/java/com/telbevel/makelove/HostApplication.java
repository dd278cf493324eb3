package com.telbevel.makelove;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part under Robolectric: SoLoader in test mode before AppApplication.onCreate runs,
 * Fresco re-initialised without native code after it, and the device's media provider.
 */
public class HostApplication extends AppApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true).build());
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * The part of the device's media provider that the app reaches: at a target below 30 starting
     * the camera turns its file:// output into a content:// URI through the scan_file call, and the
     * camera app writes through that URI onto the file; an album pick's URI is queried for its
     * file's path (none for an id it never gave out, as for a cloud item).
     */
    public static class MediaProvider extends ContentProvider {
        private final List<String> scanned = new ArrayList<String>();

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            scanned.add(path);
            Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), scanned.size());
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(uri, () -> {
                try {
                    return new FileOutputStream(new File(path));
                } catch (FileNotFoundException e) {
                    throw new UncheckedIOException(e);
                }
            });
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            int id = (int) ContentUris.parseId(uri);
            cursor.addRow(new Object[] {id <= scanned.size() ? scanned.get(id - 1) : null});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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
}
