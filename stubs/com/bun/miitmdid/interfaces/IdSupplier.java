// Stand-in for the MSA (miit mdid) SDK's identifier supplier, which no Maven registry serves.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();

    String getVAID();

    String getAAID();
}
