/*
 * Implements Reader over one ByteBuffer for the tests. Each read goes through take, which checks
 * the window [pos, end) and moves pos. split and _clone make readers over the same buffer with
 * cursors of their own. Offsets are absolute indices into the array, so readers built from one
 * array can be compared.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A little-endian Reader over [pos, end) of a byte array, for the tests.
 */
class ByteReader implements Reader {
    private final ByteBuffer bytes;
    private int pos;
    private final int end;

    ByteReader(byte[] bytes) {
        this(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN), 0, bytes.length);
    }

    private ByteReader(ByteBuffer bytes, int pos, int end) {
        this.bytes = bytes;
        this.pos = pos;
        this.end = end;
    }

    /**
     * Pairs of hex digits become bytes, with spaces ignored: "01 ff" gives {1, -1}.
     */
    static byte[] hex(String hex) {
        String digits = hex.replace(" ", "");
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * On an overrun it throws before moving, so the cursor stays where it was.
     */
    private int take(long size) {
        if (pos + size > end) {
            throw new IndexOutOfBoundsException("UnexpectedEof");
        }
        int at = pos;
        pos += (int) size;
        return at;
    }

    @Override
    public Endianity endian() {
        return Endianity.Little;
    }

    @Override
    public Long len() {
        return (long) (end - pos);
    }

    @Override
    public void skip(Long len) {
        take(len);
    }

    @Override
    public void empty() {
        pos = end;
    }

    @Override
    public Reader split(Long len) {
        // The new reader covers exactly the len bytes taken, and this reader moves past them.
        int at = take(len);
        return new ByteReader(bytes, at, pos);
    }

    @Override
    public short readU8() {
        return (short) (bytes.get(take(1)) & 0xff);
    }

    @Override
    public int readU16() {
        return bytes.getShort(take(2)) & 0xffff;
    }

    @Override
    public long readU32() {
        return bytes.getInt(take(4)) & 0xffffffffL;
    }

    @Override
    public long readU64() {
        // The raw long is returned, so values at or above 2^63 come out negative.
        return bytes.getLong(take(8));
    }

    @Override
    public short readI16() {
        return bytes.getShort(take(2));
    }

    @Override
    public int readI32() {
        return bytes.getInt(take(4));
    }

    @Override
    public long readI64() {
        return bytes.getLong(take(8));
    }

    @Override
    public Long offsetId() {
        // The absolute index in the array. offsetFrom subtracts another reader's index to give the
        // distance between them.
        return (long) pos;
    }

    @Override
    public Long offsetFrom(Reader other) {
        return pos - other.offsetId();
    }

    @Override
    public Reader _clone() {
        return new ByteReader(bytes, pos, end);
    }

    @Override
    public void readSlice(byte[] buf) {
        bytes.get(take(buf.length), buf);
    }

    @Override
    public long readULeb128() {
        return readLeb128(false);
    }

    @Override
    public long readSLeb128() {
        return readLeb128(true);
    }

    /**
     * Seven bits per byte, lowest group first, while bit 7 is set. For example, e5 8e 26 gives
     * 0x65 + (0x0e << 7) + (0x26 << 14) = 624485.
     */
    private long readLeb128(boolean signed) {
        long result = 0;
        int shift = 0;
        short b;
        do {
            b = readU8();
            result |= (long) (b & 0x7f) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        // For a signed read, bit 6 of the last byte fills the upper bits with ones, so the single
        // byte 0x7f gives -1. The shift < 64 test keeps -1L << shift from applying when shift is
        // 64 or more.
        return signed && (b & 0x40) != 0 && shift < 64 ? result | -1L << shift : result;
    }

    @Override
    public Long find(byte needle) {
        // Counts from the cursor without moving it, and throws if the byte never appears in the
        // window.
        for (int i = pos; i < end; i++) {
            if (bytes.get(i) == needle) {
                return (long) (i - pos);
            }
        }
        throw new IndexOutOfBoundsException("UnexpectedEof");
    }
}
