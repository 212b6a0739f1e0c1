// Stand-in for the MSA (miit mdid) SDK's identifier callback, which no Maven registry serves.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
