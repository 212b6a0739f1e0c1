package com.fc.tjlib.apploader.listener;

/**
 * Why a download failed: the HTTP status code, or -1 for an I/O error, and a message.
 */
public class DownloadError {
    private final int code;
    private final String message;

    /**
     * code is an HTTP status other than 200, or -1 when an IOException ended the attempt.
     */
    public DownloadError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DownloadError{code=" + code + ", message=" + message + "}";
    }
}
