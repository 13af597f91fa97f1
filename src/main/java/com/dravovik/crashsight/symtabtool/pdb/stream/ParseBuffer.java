package com.dravovik.crashsight.symtabtool.pdb.stream;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A little-endian reader over the window [pos, end) of a ByteBuffer. The cursor is an index into
 * getBuffer(); a read past the end of the window throws IndexOutOfBoundsException.
 */
public class ParseBuffer {
    private final ByteBuffer buffer;
    private long pos;
    private final long end;

    public ParseBuffer(byte[] data) {
        this(ByteBuffer.wrap(data), 0, data.length);
    }

    /**
     * The window runs from pos to the buffer's limit.
     */
    public ParseBuffer(ByteBuffer buffer, long pos) {
        this(buffer, pos, buffer.limit());
    }

    public ParseBuffer(ByteBuffer buffer, long pos, long end) {
        this.buffer = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        this.pos = pos;
        this.end = end;
    }

    public static ParseBuffer empty() {
        return new ParseBuffer(new byte[0]);
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public long pos() {
        return pos;
    }

    public void pos(long pos) {
        this.pos = pos;
    }

    /**
     * The bytes left in the window.
     */
    public long len() {
        return end - pos;
    }

    public boolean isEmpty() {
        return pos >= end;
    }

    /**
     * Moves the cursor up to the next multiple of alignment: 5 with alignment 4 gives 8.
     */
    public void align(long alignment) {
        long rest = pos % alignment;
        if (rest != 0) {
            pos += alignment - rest;
        }
    }

    private int advance(long size) {
        if (pos < 0 || pos + size > end) {
            throw new IndexOutOfBoundsException("read of " + size + " bytes at " + pos + ", window ends at " + end);
        }
        int at = (int) pos;
        pos += size;
        return at;
    }

    public int readU16() {
        return buffer.getShort(advance(2)) & 0xFFFF;
    }

    public long readU32() {
        return buffer.getInt(advance(4)) & 0xFFFFFFFFL;
    }

    public byte[] readBytes(long size) {
        byte[] bytes = new byte[(int) size];
        buffer.get(advance(size), bytes);
        return bytes;
    }

    /**
     * Same window and cursor; the copy moves on its own from then on.
     */
    public ParseBuffer copy() {
        return new ParseBuffer(buffer, pos, end);
    }

    /**
     * The rest of the window as a buffer of its own, its cursor at 0.
     */
    public ParseBuffer copyPos() {
        return slice(pos, end);
    }

    /**
     * The next size bytes as a buffer of their own; this buffer moves past them.
     */
    public ParseBuffer take(long size) {
        int at = advance(size);
        return slice(at, at + size);
    }

    /**
     * [the first size bytes from the cursor, the rest of the window]; this buffer does not move.
     */
    public ParseBuffer[] splitAt(long size) {
        long mid = pos + size;
        if (mid > end) {
            throw new IndexOutOfBoundsException("split at " + size + " past the window's end");
        }
        return new ParseBuffer[]{new ParseBuffer(buffer, pos, mid), new ParseBuffer(buffer, mid, end)};
    }

    private ParseBuffer slice(long from, long to) {
        ByteBuffer part = buffer.slice((int) from, (int) (to - from));
        return new ParseBuffer(part, 0, to - from);
    }
}
