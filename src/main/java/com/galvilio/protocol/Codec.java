/*
 * Writes and reads single TLV fields. The appendField overloads check the value for null, encode
 * it into a big-endian ByteBuffer and hand the bytes to put, which writes header and value. The
 * readers take a header from readHeader together with a ReadBuffer whose offset already points at
 * the value, check them with checkValue and decode; they leave the offset on the value, so moving
 * past it is the caller's job. Every failure is a CodecException carrying an ErrorCode.
 */
package com.galvilio.protocol;

import com.galvilio.protocol.auto.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The TLV field format. Each field is a 6-byte header followed by its value, all big-endian:
 * <ul>
 * <li>2 bytes: the field id (0..0x7FFF), with the top bit set for a variable-length value;</li>
 * <li>4 bytes: the size of the value in bytes;</li>
 * <li>the value: Byte, Short, Integer, Long, Float and Double in exactly 1, 2, 4, 8, 4 and 8
 * bytes; an InetAddress as its 4 or 16 address bytes; a nested structure as its own field set.
 * A String is the only variable-length value, as UTF-8 bytes.</li>
 * </ul>
 * A list is its field repeated once per element.
 */
public final class Codec {

    /**
     * Two bytes of id and flag, then four bytes of value size.
     */
    static final int HEADER_SIZE = 6;
    /**
     * Top bit of the 16-bit id word; an id at or above it cannot be encoded.
     */
    private static final int VAR_LEN_FLAG = 0x8000;

    public static class FieldHeader {
        public int fieldId;
        public int fieldSize;
        /**
         * Set by readHeader from the top bit of the id word.
         */
        boolean varLen;

        public boolean isVarLen() {
            return varLen;
        }
    }

    private Codec() {
    }

    public static void appendField(OutputStream out, Integer val, int fieldId) throws IOException, CodecException {
        // fixed rejects null before unboxing; e.g. Integer 258 with id 5 gives 00 05 00 00 00 04
        // 00 00 01 02.
        put(out, fieldId, false, fixed(val, 4).putInt(val).array());
    }

    public static void appendField(OutputStream out, Short val, int fieldId) throws IOException, CodecException {
        put(out, fieldId, false, fixed(val, 2).putShort(val).array());
    }

    public static void appendField(OutputStream out, Byte val, int fieldId) throws IOException, CodecException {
        put(out, fieldId, false, fixed(val, 1).put(val).array());
    }

    public static void appendField(OutputStream out, Long val, int fieldId) throws IOException, CodecException {
        put(out, fieldId, false, fixed(val, 8).putLong(val).array());
    }

    public static void appendField(OutputStream out, Float val, int fieldId) throws IOException, CodecException {
        put(out, fieldId, false, fixed(val, 4).putFloat(val).array());
    }

    public static void appendField(OutputStream out, Double val, int fieldId) throws IOException, CodecException {
        put(out, fieldId, false, fixed(val, 8).putDouble(val).array());
    }

    public static void appendField(OutputStream out, String val, int fieldId) throws IOException, CodecException {
        // Only strings set the variable-length flag; e.g. "hi" with id 3 gives 80 03 00 00 00 02
        // 68 69.
        put(out, fieldId, true, notNull(val).getBytes(StandardCharsets.UTF_8));
    }

    public static void appendField(OutputStream out, InetAddress val, int fieldId) throws IOException, CodecException {
        // getAddress yields 4 bytes for IPv4 and 16 for IPv6, the only sizes readInetAddress
        // accepts.
        put(out, fieldId, false, notNull(val).getAddress());
    }

    /**
     * Appends a nested structure that was already serialized into val.
     */
    public static void appendField(OutputStream out, ByteArrayOutputStream val, int fieldId) throws IOException, CodecException {
        // The nested bytes are copied as they are, with the flag clear, so checkValue treats the
        // field as fixed-length when it is read.
        put(out, fieldId, false, notNull(val).toByteArray());
    }

    public static Integer readInteger(FieldHeader h, ReadBuffer b) throws CodecException {
        // fixedValue requires exactly 4 value bytes, so a field written as a Short fails here with
        // InvalidDataSize.
        return fixedValue(h, b, 4).getInt();
    }

    public static Short readShort(FieldHeader h, ReadBuffer b) throws CodecException {
        return fixedValue(h, b, 2).getShort();
    }

    public static Byte readByte(FieldHeader h, ReadBuffer b) throws CodecException {
        return fixedValue(h, b, 1).get();
    }

    public static Long readLong(FieldHeader h, ReadBuffer b) throws CodecException {
        return fixedValue(h, b, 8).getLong();
    }

    public static Float readFloat(FieldHeader h, ReadBuffer b) throws CodecException {
        return fixedValue(h, b, 4).getFloat();
    }

    public static Double readDouble(FieldHeader h, ReadBuffer b) throws CodecException {
        return fixedValue(h, b, 8).getDouble();
    }

    public static String readString(FieldHeader h, ReadBuffer b) throws CodecException {
        checkValue(h, b, true);
        try {
            // newDecoder reports malformed input by default, so invalid UTF-8 becomes InvalidData
            // instead of replacement characters.
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b.data, b.offset, h.fieldSize)).toString();
        } catch (CharacterCodingException e) {
            throw new CodecException(ErrorCode.InvalidData);
        }
    }

    public static InetAddress readInetAddress(FieldHeader h, ReadBuffer b) throws CodecException {
        checkValue(h, b, false);
        // Sizes other than 4 and 16 are rejected before getByAddress is called.
        if (h.fieldSize != 4 && h.fieldSize != 16) {
            throw new CodecException(ErrorCode.InvalidDataSize);
        }
        try {
            return InetAddress.getByAddress(Arrays.copyOfRange(b.data, b.offset, b.offset + h.fieldSize));
        } catch (UnknownHostException e) {
            throw new CodecException(ErrorCode.InvalidAddress);
        }
    }

    /**
     * Reads the header at the buffer's offset and moves the offset to the value, which must lie
     * wholly inside the buffer.
     */
    static FieldHeader readHeader(ReadBuffer b) throws CodecException {
        // A whole header must fit between offset and size, and size may not exceed the array
        // length.
        if (b.offset < 0 || b.size > b.data.length || b.size - b.offset < HEADER_SIZE) {
            throw new CodecException(ErrorCode.IncompleteData);
        }
        ByteBuffer bb = ByteBuffer.wrap(b.data, b.offset, HEADER_SIZE);
        // Masking turns the signed short into 0..0xFFFF, e.g. 0x8003 becomes 32771: id 3 with the
        // flag set.
        int idAndFlag = bb.getShort() & 0xFFFF;
        FieldHeader h = new FieldHeader();
        h.fieldId = idAndFlag & ~VAR_LEN_FLAG;
        h.varLen = (idAndFlag & VAR_LEN_FLAG) != 0;
        // getInt is signed, so a size of 0x80000000 or more arrives negative and fails the check
        // below.
        h.fieldSize = bb.getInt();
        // The offset moves before the size check, so a failing check still leaves it past the
        // header.
        b.offset += HEADER_SIZE;
        // Comparing against the space left, size minus offset, keeps the sum offset plus size from
        // overflowing int.
        if (h.fieldSize < 0 || h.fieldSize > b.size - b.offset) {
            throw new CodecException(ErrorCode.IncompleteData);
        }
        return h;
    }

    private static void put(OutputStream out, int fieldId, boolean varLen, byte[] value) throws IOException, CodecException {
        // Negative ids and ids that reach the flag bit are rejected.
        if (fieldId < 0 || fieldId >= VAR_LEN_FLAG) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE);
        // The cast keeps the low 16 bits, e.g. id 3 with the flag gives 0x8003.
        header.putShort((short) (fieldId | (varLen ? VAR_LEN_FLAG : 0)));
        header.putInt(value.length);
        out.write(header.array());
        out.write(value);
    }

    private static <T> T notNull(T val) throws CodecException {
        if (val == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        return val;
    }

    /**
     * The null check comes first because callers unbox val right after; width is the byte count of
     * the type.
     */
    private static ByteBuffer fixed(Object val, int width) throws CodecException {
        notNull(val);
        return ByteBuffer.allocate(width);
    }

    private static void checkValue(FieldHeader h, ReadBuffer b, boolean varLen) throws CodecException {
        if (h == null || b == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        // A field's flag must match the reader: a string read by a fixed-width reader, or the
        // reverse, is a ProtocolError.
        if (h.varLen != varLen) {
            throw new CodecException(ErrorCode.ProtocolError);
        }
        // The value's end is bounded both by the logical size and by the array length.
        if (h.fieldSize < 0 || b.offset < 0 || b.offset + h.fieldSize > Math.min(b.size, b.data.length)) {
            throw new CodecException(ErrorCode.IncompleteData);
        }
    }

    private static ByteBuffer fixedValue(FieldHeader h, ReadBuffer b, int width) throws CodecException {
        checkValue(h, b, false);
        if (h.fieldSize != width) {
            throw new CodecException(ErrorCode.InvalidDataSize);
        }
        // The wrap leaves b.offset unchanged; a wrapped ByteBuffer is big-endian by default,
        // matching the writers.
        return ByteBuffer.wrap(b.data, b.offset, width);
    }
}
