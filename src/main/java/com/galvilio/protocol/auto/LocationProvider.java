/*
 * Maps a location source to and from the integer used on the wire: serializeEnum writes the
 * constant's number through Codec, and deserializeEnum reads an integer and converts it back
 * through createFromRaw.
 */
package com.galvilio.protocol.auto;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

public enum LocationProvider {
    Unknown (0),
    GPS (1),
    Network (2);

    private final Integer value;

    public static LocationProvider getDefault(){ return LocationProvider.Unknown; }

    /**
     * Writes the numeric code rather than the name, so GPS goes out as 1 in field idx.
     */
    public final void serializeEnum(OutputStream out, int idx) throws IOException, CodecException {
        Codec.appendField(out, value, idx);
    }


    public static LocationProvider deserializeEnum(Codec.FieldHeader fh, ReadBuffer buff) throws CodecException {
        return createFromRaw(Codec.readInteger(fh, buff));
    }

    /**
     * Unlisted numbers such as 3 return null rather than getDefault(), and a null rawValue throws
     * NullPointerException when the switch unboxes it.
     */
    public static LocationProvider createFromRaw(Integer rawValue){
        switch(rawValue){
			case 0: return LocationProvider.Unknown;
			case 1: return LocationProvider.GPS;
			case 2: return LocationProvider.Network;
            default: return null;
        }
    }

    @Override
    public final String toString() {
        switch(this){
            case Unknown: return "Unknown";
            case GPS: return "GPS";
            case Network: return "Network";
            default: return "Unknown";
        }
    }

    LocationProvider(int value){
        this.value = value;
    }
}
