/*
 * Maps log message kinds to integer codes for the wire and back. TextMessage and DiagnosticMessage
 * each use one of these constants as their fixed type. createFromRaw returns null for any code
 * other than 0, 1 or 3, and LogMessage turns that null into InvalidData. serializeEnum writes the
 * code as a field with the id it is given.
 */
package com.galvilio.protocol.auto.log;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/// LogType Enum
public enum LogType {

    /**
     * There is no constant for code 2, so a 2 decodes to null.
     */
    InvalidType (0),
    TextMessage (1),
    DiagnosticMessage (3);

    private final Integer value;

    public static LogType getDefault (){
        return LogType.InvalidType;
    }

    public static LogType deserializeEnum (Codec.FieldHeader header, ReadBuffer buffer) throws CodecException
    {
        return createFromRaw(Codec.readInteger(header, buffer));
    }

    /**
     * The switch unboxes the Integer, so a null argument throws NullPointerException.
     */
    public static LogType createFromRaw (Integer value)
    {
        switch (value)
        {
            case 0:
                return LogType.InvalidType;
            case 1:
                return LogType.TextMessage;
            case 3:
                return LogType.DiagnosticMessage;
            default:
                return null;
        }
    }

    public final void serializeEnum (OutputStream outputStream, int fieldId) throws IOException, CodecException
    {
        Codec.appendField(outputStream, value, fieldId);
    }

    @Override
    public final String toString()
    {
        // Returns Enum's name
        switch (this)
        {
            case InvalidType:
                return "InvalidType";
            case TextMessage:
                return "TextMessage";
            case DiagnosticMessage:
                return "DiagnosticMessage";
            default:
                return "Unknown";
        }
    }

    private LogType (int rawValue)
    {
        value = rawValue;
    }
}
