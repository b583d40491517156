/*
 * Receives socket status changes and read data; both methods do nothing by default.
 */
package com.galvilio.utilities;

/**
 * SocketWrapper callback interface
 */
public class SocketWrapperCallback {
    public void statusChanged(SocketWrapper.Status status) {}
    public void readBytes(SocketWrapper.ReadBytes readBytes) {}
}
