package app.base.core.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.fc.tjlib.base.ContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap decoding, scaling and saving helpers.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Decodes a content or file URI, subsampled so the longer side is about maxSide.
     *
     * @throws IOException when the stream cannot be opened
     */
    public static Bitmap decodeUri(Uri uri, int maxSide) throws IOException {
        ContentResolver resolver = ContextHolder.getContext().getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // Doubles the sample only while the halved size still reaches maxSide. For example, 4000
        // px with maxSide 1000 gives sample 4 (1000 px) and never drops below maxSide. A maxSide
        // of 0 or less keeps sample 1.
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (maxSide > 0 && longer / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // The bounds pass consumed the first stream, so the uri is opened again for the real
        // decode.
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /** Returns null for a null path or an undecodable file. */
    public static Bitmap decodeFile(String path) {
        if (path == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    /** File path behind a file: or MediaStore content: URI, or null when unknown. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A uri without a scheme is taken as a bare file path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (Exception ignored) {
            // Unknown provider or missing column.
        }
        return null;
    }

    /** Scales down so the longer side is at most maxSide; otherwise returns the bitmap as is. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSide) {
        if (bitmap == null || maxSide <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        if (longer <= maxSide) {
            return bitmap;
        }
        // For example, 3000x2000 with maxSide 1000 gives ratio 1/3 and 1000x667. max(1, ...) keeps
        // a thin side from rounding to 0.
        float ratio = (float) maxSide / longer;
        int newWidth = Math.max(1, Math.round(width * ratio));
        int newHeight = Math.max(1, Math.round(height * ratio));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Saves as JPEG, lowering the quality until the data is at most maxKb (or quality reaches
     * its floor). Returns the path, or "" on failure.
     */
    public static String saveCompressedBitmap(String path, Bitmap bitmap, int maxKb) {
        if (path == null || bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality drops in steps of 10, down to 10. If even quality 10 is too large, that data is
        // written anyway. A maxKb of 0 or less always ends at quality 10.
        while (out.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // Compression runs in memory first, so the file is opened and written only once.
        try (OutputStream file = openOutput(path)) {
            out.writeTo(file);
            return path;
        } catch (IOException e) {
            return "";
        }
    }

    /** Writes the bitmap at full quality; returns the path, or "" on failure. */
    public static String saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
        if (path == null || bitmap == null) {
            return "";
        }
        try (OutputStream file = openOutput(path)) {
            return bitmap.compress(format, 100, file) ? path : "";
        } catch (IOException e) {
            return "";
        }
    }

    /** Decodes base64 image data; null when it is no image or not valid base64. */
    public static Bitmap decodeBase64(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
            // decodeByteArray returns null for valid base64 that is not an image.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Creates missing parent folders. If mkdirs fails, FileOutputStream throws, and the callers
     * turn that into "".
     */
    private static OutputStream openOutput(String path) throws IOException {
        File parent = new File(path).getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return new FileOutputStream(path);
    }
}
