package lib.base.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

public class FileUtils {

    /**
     * Lowercase 32-character md5 hex of the file, "" when it cannot be read.
     */
    public static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // Stops at -1, end of stream; 0 only comes from an empty buffer.
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            // Any failure, a missing file included, gives "", which never equals an expected md5.
            return "";
        }
    }

    /**
     * Lowercase 32-character md5 hex of the text's UTF-8 bytes.
     */
    public static String md5Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // MD5 is always present, so this comes only from a null text, wrapped as
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Negative bytes print unsigned: -1 gives "ff", 10 gives "0a"; 16 bytes give 32
            // characters.
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /**
     * The file's text, or null when there is no such file or it cannot be read.
     */
    public static String readFile(String path) {
        File file = new File(path);
        // Folders and missing paths both give null.
        if (!file.isFile()) {
            return null;
        }
        try {
            // Malformed UTF-8 becomes replacement characters instead of failing.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates missing parent folders; returns false when the file cannot be written.
     */
    public static boolean writeFile(String path, String content, boolean append) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is unchecked; a failure shows up as the write returning false.
            parent.mkdirs();
        }
        // With append false an existing file is truncated.
        try (OutputStream out = new FileOutputStream(file, append)) {
            // A null content throws here and also returns false.
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
