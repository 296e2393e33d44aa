/*
 * Serves files from the app's assets through a content provider, taking the URI path after its
 * leading slash as the asset name. openAssetFile and openTypedAssetFile return a descriptor from
 * AssetManager.openFd and turn an open failure into FileNotFoundException with a localized
 * message. query reports one row of name, optional size, MIME type and data, and every file is
 * typed as image/jpeg. Write operations change nothing: insert returns null, and update and delete
 * return 0.
 */
package com.garvevik.nature;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    /**
     * Set once in onCreate; every file method depends on it.
     */
    private AssetManager assetManager;

    /**
     * Builds the exception text from a string resource, with the URI as its format argument.
     */
    private static String unableToOpenMessage(Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Returns null; asset access goes through openAssetFile and openTypedAssetFile instead.
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Example: a URI path of /photos/a.jpg yields the asset name photos/a.jpg.
        final String fileName = uri.getPath().substring(1);
        if (fileName != null) {
            try {
                final AssetFileDescriptor afd = assetManager.openFd(fileName);
                return afd;
            } catch (IOException e) {
                // reported as FileNotFoundException below
            }
        }
        throw new FileNotFoundException(unableToOpenMessage(uri));
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        final String fileName = uri.getPath().substring(1);
        if (fileName != null) {
            try {
                // The MIME filter and options are not consulted; the same asset is opened as in
                // openAssetFile.
                final AssetFileDescriptor afd = assetManager.openFd(fileName);
                return afd;
            } catch (IOException e) {
                // reported as FileNotFoundException below
            }
        }
        throw new FileNotFoundException(unableToOpenMessage(uri));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        final String fileName = uri.getPath().substring(1);
        // A size of 0 stands for unknown, which covers both an open failure and a zero-length
        // asset.
        long fileSize = 0;

        if (fileName != null) try {
            final AssetFileDescriptor fd = assetManager.openFd(fileName);
            if (fd != null) {
                // Only the length is needed, so the descriptor is closed right away; a failed
                // close is ignored.
                fileSize = fd.getLength();
                try {
                    fd.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        } catch (IOException e) {
            // size stays unknown
        }

        /*
         * The size column is left out when the size is unknown
         */
        final String [] columnNames =
            (fileSize == 0) ?
                new String [] { OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA } :
                new String [] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
                        MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };

        final MatrixCursor cursor = new MatrixCursor (columnNames);
        // The display name and data columns both carry the URI's last path segment, and the row's
        // value order matches the chosen column set.
        cursor.addRow((fileSize == 0) ?
                new Object [] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() } :
                new Object [] { uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment() });
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
