package com.fc.tjlib.apploader;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves downloaded APKs from the loader's cache folder, read-only, to the package installer.
 * Authority: package name + ".apkprovider"; uri path: the file name.
 */
public class ApkProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Nothing to set up, since the folder is read from AppLoader on each open.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String name = uri.getLastPathSegment();
        // A uri with no path has no last segment.
        if (name == null) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        // getName drops any decoded "/" so only files directly in the cache folder are served.
        File file = new File(AppLoader.getCacheDir(), new File(name).getName());
        // Opened read-only whatever mode is asked for. A missing file throws
        // FileNotFoundException.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return AppLoader.APK_TYPE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only openFile and getType serve data; the other operations change and return nothing.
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
