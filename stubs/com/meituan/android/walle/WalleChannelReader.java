// Stand-in for Walle's channel reader, which no Maven registry serves: reads the JSON channel
// map (id 0x71777777) from the APK Signing Block of the installed APK.
package com.meituan.android.walle;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class WalleChannelReader {
    private static final int EOCD_SIG = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final byte[] MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    private WalleChannelReader() {
    }

    /** Returns the channel value for key, or null when the APK, block, pair or key is absent. */
    public static String get(Context context, String key) {
        File apk = apkFile(context);
        if (apk == null || key == null) {
            return null;
        }
        try (RandomAccessFile raf = new RandomAccessFile(apk, "r")) {
            String json = readChannelJson(raf);
            if (json == null) {
                return null;
            }
            Object value = new JSONObject(json).opt(key);
            return value == null || value == JSONObject.NULL ? null : value.toString();
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private static File apkFile(Context context) {
        if (context == null) {
            return null;
        }
        String path = context.getPackageCodePath();
        if (path == null || !new File(path).isFile()) {
            ApplicationInfo info = context.getApplicationInfo();
            path = info == null ? null : info.sourceDir;
        }
        return path != null && new File(path).isFile() ? new File(path) : null;
    }

    private static String readChannelJson(RandomAccessFile raf) throws IOException {
        long cdOffset = findCentralDirectoryOffset(raf);
        if (cdOffset < 32) {
            return null;
        }
        ByteBuffer footer = read(raf, cdOffset - 24, 24);
        long size = footer.getLong();
        byte[] magic = new byte[16];
        footer.get(magic);
        if (!java.util.Arrays.equals(magic, MAGIC) || size < 24 || size > cdOffset - 8
                || size + 8 > Integer.MAX_VALUE) {
            return null;
        }
        ByteBuffer block = read(raf, cdOffset - (size + 8), (int) (size + 8));
        if (block.getLong() != size) {
            return null;
        }
        block.limit(block.capacity() - 24);
        while (block.remaining() >= 12) {
            long length = block.getLong();
            if (length < 4 || length > block.remaining()) {
                return null;
            }
            int id = block.getInt();
            int valueLength = (int) (length - 4);
            if (id == CHANNEL_BLOCK_ID) {
                byte[] value = new byte[valueLength];
                block.get(value);
                return new String(value, StandardCharsets.UTF_8);
            }
            block.position(block.position() + valueLength);
        }
        return null;
    }

    /** Locates the End of Central Directory record and returns the central directory offset. */
    private static long findCentralDirectoryOffset(RandomAccessFile raf) throws IOException {
        long fileLength = raf.length();
        if (fileLength < EOCD_MIN_SIZE) {
            return -1;
        }
        int tailLength = (int) Math.min(fileLength, 0xFFFF + EOCD_MIN_SIZE);
        ByteBuffer tail = read(raf, fileLength - tailLength, tailLength);
        for (int i = tailLength - EOCD_MIN_SIZE; i >= 0; i--) {
            if (tail.getInt(i) == EOCD_SIG
                    && (tail.getShort(i + 20) & 0xFFFF) == tailLength - EOCD_MIN_SIZE - i) {
                return tail.getInt(i + 16) & 0xFFFFFFFFL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile raf, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        raf.seek(offset);
        raf.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
