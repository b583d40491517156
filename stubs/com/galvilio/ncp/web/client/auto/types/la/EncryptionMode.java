// Stand-in for the MAS analytics client (com.galvilio.ncp, backed by the native NcpWebClient library):
// an encryption mode, kept by name.
package com.galvilio.ncp.web.client.auto.types.la;

public final class EncryptionMode {
    public final String name;

    private EncryptionMode(String name) {
        this.name = name;
    }

    public static EncryptionMode fromString(String name) {
        return (name != null) ? new EncryptionMode(name) : null;
    }

    @Override
    public String toString() {
        return name;
    }
}
