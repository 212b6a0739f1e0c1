// Stand-in for the MSA (miit mdid) identifier SDK, which no Maven registry serves. The SDK needs
// a licence certificate; this project has none, so every certificate is refused and InitSdk
// reports the certificate error without ever calling the listener.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public final class MdidSdkHelper {
    /** The SDK's error code for a missing or invalid certificate. */
    public static final int INIT_ERROR_CERT_ERROR = 1008616;

    private MdidSdkHelper() {
    }

    /** Refuses every certificate: there is no licence to validate against. */
    public static boolean InitCert(Context context, String cert) {
        return false;
    }

    /** No certificate is ever accepted, so this answers the certificate error; the listener is not called. */
    public static int InitSdk(Context context, boolean debug, IIdentifierListener listener) {
        return INIT_ERROR_CERT_ERROR;
    }
}
