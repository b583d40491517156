/*
 * Maps log levels to integer codes for the wire and back. createFromRaw turns a decoded integer
 * into a constant and returns null for any unlisted code, which TextMessage turns into
 * InvalidData. serializeEnum writes the constant's code as a field with the id it is given.
 */
package com.galvilio.protocol.auto.log;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/// LogLevel Enum
public enum LogLevel {

    /**
     * Codes are spaced with gaps, so only the listed values decode; for example, 20 gives null.
     * getDefault returns Invalid, whose code is -1.
     */
    Invalid (-1),
    Debug4 (11),
    Debug3 (12),
    Debug2 (13),
    Debug (14),
    Info (31),
    Warning (41),
    Error (51),
    FatalError (61);

    /**
     * The constructor sets this once, and serializeEnum passes it to Codec.appendField.
     */
    private final Integer value;

    public static LogLevel getDefault (){
        return LogLevel.Invalid;
    }

    public static LogLevel deserializeEnum (Codec.FieldHeader header, ReadBuffer buffer) throws CodecException
    {
        // readInteger yields the raw code, and createFromRaw maps it to a constant. A null result
        // means the code is unknown.
        return createFromRaw(Codec.readInteger(header, buffer));
    }

    public static LogLevel createFromRaw (Integer value)
    {
        // The switch unboxes the Integer, so a null argument throws NullPointerException instead
        // of returning null.
        switch (value)
        {
            case -1:
                return LogLevel.Invalid;
            case 11:
                return LogLevel.Debug4;
            case 12:
                return LogLevel.Debug3;
            case 13:
                return LogLevel.Debug2;
            case 14:
                return LogLevel.Debug;
            case 31:
                return LogLevel.Info;
            case 41:
                return LogLevel.Warning;
            case 51:
                return LogLevel.Error;
            case 61:
                return LogLevel.FatalError;
            default:
                return null;
        }
    }

    public final void serializeEnum (OutputStream outputStream, int fieldId) throws IOException, CodecException
    {
        Codec.appendField(outputStream, value, fieldId);
    }

    /**
     * Returns the declared constant name; for example, Warning gives "Warning".
     */
    @Override
    public final String toString()
    {
        // Returns Enum's name
        switch (this)
        {
            case Invalid:
                return "Invalid";
            case Debug4:
                return "Debug4";
            case Debug3:
                return "Debug3";
            case Debug2:
                return "Debug2";
            case Debug:
                return "Debug";
            case Info:
                return "Info";
            case Warning:
                return "Warning";
            case Error:
                return "Error";
            case FatalError:
                return "FatalError";
            default:
                return "Unknown";
        }
    }

    private LogLevel (int rawValue)
    {
        value = rawValue;
    }
}
