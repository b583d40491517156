package com.galvilio.protocol;

/**
 * A read view of a byte array: decoding runs from getOffset() up to, not including, getSize().
 * Both are positions in the whole array, so a field's view ends where the field ends.
 */
public class ReadBuffer {

    final byte[] data;
    int offset;
    final int size;

    public ReadBuffer(byte[] data) {
        this(data, 0, data.length);
    }

    ReadBuffer(byte[] data, int offset, int size) {
        this.data = data;
        this.offset = offset;
        this.size = size;
    }

    public int getOffset() {
        return offset;
    }

    public int getSize() {
        return size;
    }
}
