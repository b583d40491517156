/*
 * Maps a test kind to and from its integer wire value. deserializeEnum reads an integer field and
 * converts it with createFromRaw, and serializeEnum writes the constant's value under the caller's
 * field id. Invalid, with value -1, is the default.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

public
enum NetworkTestType {
    Invalid(-1),
    VoIP(0),
    ;

    private final Integer value;

    NetworkTestType(int val) {
        value = val;
    }

    public static NetworkTestType getDefault() {
        return NetworkTestType.Invalid;
    }

    public static NetworkTestType deserializeEnum(Codec.FieldHeader hdr, ReadBuffer payload)
    throws CodecException {
        return createFromRaw(Codec.readInteger(hdr, payload));
    }

    public
    static
    NetworkTestType
    createFromRaw(Integer value) {
        // Any integer other than -1 or 0 yields null, so callers must treat null as an
        // unrecognized value.
        switch(value) {
            case -1: return NetworkTestType.Invalid;

            case 0: return NetworkTestType.VoIP;

            default: return null;
        }
    }

    public final void serializeEnum(OutputStream os, int fieldId)
    throws IOException, CodecException {
        // VoIP is written as 0 and Invalid as -1.
        Codec.appendField(os, value, fieldId);
    }

    @Override
    public final String toString() {
        switch(this) {
            case Invalid: return "Invalid";

            case VoIP: return "VoIP";

            default: return "Unknown";
        }
    }

}
