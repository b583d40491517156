// Stand-in for the MAS analytics client (com.galvilio.ncp, backed by the native NcpWebClient library):
// thrown when an analytics event breaks the event schema.
package com.galvilio.ncp.types;

public class SchemaViolationException extends Exception {
    public SchemaViolationException(String message) {
        super(message);
    }
}
