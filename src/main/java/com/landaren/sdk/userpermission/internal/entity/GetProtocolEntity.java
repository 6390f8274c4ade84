/*
 * Read-only holder of the getProtocol reply; its two fields have getters only, so nothing in the
 * app changes them.
 */
package com.landaRen.sdk.userpermission.internal.entity;

/**
 * The reply of getProtocol: whether the current protocol differs from the version the request
 * named, and when it does, the current protocol.
 */
public class GetProtocolEntity {
    private boolean modified;
    private ProtocolEntity protocol;

    public boolean isModified() {
        return modified;
    }

    public ProtocolEntity getProtocol() {
        return protocol;
    }
}
