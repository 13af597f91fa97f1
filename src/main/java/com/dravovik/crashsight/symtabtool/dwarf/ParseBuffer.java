/*
 * Reads DWARF fields from a window of a ByteBuffer that several ParseBuffers may share.
 * sectionOffset is the absolute index where the window starts, offset is the cursor inside it, and
 * initialSize is the window length, so len() is what remains. Each read first moves the shared
 * ByteBuffer to sectionOffset + offset, so reads through one view never depend on where another
 * left it; copy and take create new views instead of moving this one. Reads do not check len().
 */
package com.dravovik.crashsight.symtabtool.dwarf;

import com.dravovik.crashsight.symtabtool.common.utils.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import lombok.Data;

/**字节流的读取工具
 *
 */
@Data
public class ParseBuffer {
    private static final long FIX_LEB128 = 0x7FL;
    /// The bytes.
    private ByteBuffer buffer;
    /// Some tmp cache.
    private final ByteBuffer tmpBuffer = ByteBuffer.allocate(8);
    /**
     * Scratch bytes for the unsigned reads, reused on every call.
     */
    private final byte[] tmpBytes = new byte[8];
    /// The start of the buffer in the context of the section which this buffer is from.
    private long sectionOffset = 0;
    /// The offset of this pointer into the buffer.
    private long offset = 0;
    /// The size of `buffer`.
    private long initialSize = 0;

    public static ParseBuffer empty() {
        ByteBuffer buffer = ByteBuffer.allocate(0);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return new ParseBuffer(buffer);
    }

    public ParseBuffer(byte[] buffer, ByteOrder endian) {
        ByteBuffer buf = ByteBuffer.wrap(buffer);
        buf.order(endian);
        sectionOffset = 0;
        offset = 0;
        initialSize = buffer.length;
        this.buffer = buf;
    }

    /**
     * Leaves sectionOffset, offset and initialSize at 0, so len() reports nothing left for a
     * buffer built this way.
     */
    public ParseBuffer(ByteBuffer buffer) {
        assert buffer.order() == ByteOrder.LITTLE_ENDIAN;
        this.buffer = buffer;
    }

    public ParseBuffer(ByteBuffer buffer, long sectionOffset, long initialSize) {
        this.sectionOffset = sectionOffset;
        this.offset = 0;
        this.initialSize = initialSize;
        this.buffer = buffer;
    }

    public long getPtr() {
        return sectionOffset + offset;
    }

    public ParseBuffer copy() {
        // The copy starts at the current cursor with offset 0 and covers the bytes still left;
        // this view is not moved.
        return new ParseBuffer(buffer, sectionOffset + offset, this.len());
    }
    /// Split buffer into two, at specified length from the start.
    public ParseBuffer[] take(long offset) {
        // Example: sectionOffset 100, offset 4, len() 20, take(8) gives a view at 104 of 8 bytes
        // and one at 112 of 12 bytes.
        ParseBuffer buffer = new ParseBuffer(this.buffer, this.sectionOffset + this.offset, offset);
        ParseBuffer newSelf = new ParseBuffer(this.buffer, this.sectionOffset + this.offset + offset, this.len() - offset);
        return new ParseBuffer[]{buffer, newSelf};
    }
    /// Get the current offset in the buffer.
    public long pos() {
        return offset;
    }
    /// Move the read offset to the specified position.
    public void pos(long offset) {
        this.offset = offset;
    }
    /// Get the remaining size of the buffer.
    public long len() {
        return this.initialSize - this.offset;
    }

    /// Check if buffer is empty.
    public boolean isEmpty() {
        return this.len() == 0;
    }

    /// Align buffer to the given alignment.
    public void align(long alignment) {
        // Example: pos 5 with alignment 4 leaves remainder 1, so 3 bytes are skipped to reach 8;
        // alignment must be non-zero.
        long offset = this.pos() % alignment;
        if (offset > 0) {
            if (this.len() < (alignment - offset)) {
                Log.error("UnexpectedEof");
                throw new RuntimeException("UnexpectedEof");
            }
            this.pos(this.pos() + (alignment - offset));
        }
    }

    public byte readI8(){
        buffer.position((int) (sectionOffset + offset));
        offset += 1L;
        return buffer.get();
    }

    public short readI16(){
        buffer.position((int) (sectionOffset + offset));
        offset += 2L;
        return buffer.getShort();
    }

    public int readI32(){
        buffer.position((int) (sectionOffset + offset));
        offset += 4L;
        return buffer.getInt();
    }

    public long readI64(){
        buffer.position((int) (sectionOffset + offset));
        offset += 8L;
        return buffer.getLong();
    }

    public short readU8(){
        buffer.position((int) (sectionOffset + offset));
        offset += 1L;
        byte value = buffer.get();

        // tmpBuffer has the default big-endian order, so a zero byte followed by the value reads
        // back as 0..255; 0xFF gives 255, not -1.
        tmpBuffer.clear();
        tmpBuffer.put((byte) 0);
        tmpBuffer.put(value);
        tmpBuffer.flip();

        return tmpBuffer.getShort();
    }

    /**
     * The get methods peek: they read, then step the cursor back by the same width.
     */
    public short getU8(){
        short value = readU8();
        offset -= 1L;
        return value;
    }

    public int readU16(){
        buffer.position((int) (sectionOffset + offset));
        offset += 2L;
        buffer.get(tmpBytes, 0, 2);

        tmpBuffer.clear();
        tmpBuffer.putShort((short) 0);

        // The bytes are copied in reverse behind zeros and read big-endian, so the source is
        // always taken as little-endian whatever the ByteBuffer's order: 34 12 gives 0x1234.
        for (int i = 1; i >= 0 ; i--) {
            tmpBuffer.put(tmpBytes[i]);
        }
        tmpBuffer.flip();

        return tmpBuffer.getInt();
    }

    public int getU16(){
        int value = readU16();
        offset -= 2L;
        return value;
    }

    public long readU32(){
        buffer.position((int) (sectionOffset + offset));
        offset += 4L;
        buffer.get(tmpBytes, 0, 4);

        tmpBuffer.clear();
        tmpBuffer.putInt(0);

        // Same reversal into a long, keeping values above 0x7FFFFFFF positive.
        for (int i = 3; i >= 0 ; i--) {
            tmpBuffer.put(tmpBytes[i]);
        }
        tmpBuffer.flip();

        return tmpBuffer.getLong();
    }

    public long getU32(){
        long value = readU32();
        offset -= 4L;
        return value;
    }
    /**
     * 读取一个 ULEB128 编码的无符号整数。
     */
    public long parseULeb128(){
        buffer.position((int) (sectionOffset + offset));
        long start = buffer.position();
        long result = 0L;
        long shift = 0L;
        while (true){
            byte b = buffer.get();
            result |= (b & FIX_LEB128) << (int)shift;
            shift += 7L;
            if((b & 0x80) == 0){
                break;
            }
        }
        // The cursor advances by the bytes consumed, measured by how far the ByteBuffer position
        // moved.
        offset += buffer.position() - start;
        return result;
    }
    /**
     * 读取一个 SLEB128 编码的有符号整数。
     */
    public long parseSLeb128()   {
        buffer.position((int) (sectionOffset + offset));
        long start = buffer.position();
        long result = 0L;
        long shift = 0L;
        boolean negative = false;
        while (true){
            byte b = buffer.get();
            result |= (b & FIX_LEB128) << (int)shift;
            shift += 7L;
            negative = (b & 0x40) != 0;
            if((b & 0x80) == 0){
                break;
            }
        }

        // Sign-extends from bit 0x40 of the last byte, as in Leb128Parser.
        if(negative){
            result |= -(1L << (int)shift);
        }
        offset += buffer.position() - start;
        return result;
    }

    /**
     * Returns the position, relative to the cursor, of the first byte equal to u, or -1. It scans
     * at most the len() bytes left and never moves the cursor.
     */
    public int find(byte u){
        buffer.position((int) (sectionOffset + offset));
        int i = 0;
        for (; i < this.len(); i++) {
            byte b = buffer.get();
            if(b == u){
                break;
            }
        }
        if(i == this.len()){
            return -1;
        }
        return i;
    }

    /**
     * size is in bits: 32 reads an unsigned 4-byte value, 64 an 8-byte one, and any other size
     * reads nothing and returns "0". The result is lowercase hex without a prefix, treated as
     * unsigned, so -1 from a 64-bit read is ffffffffffffffff.
     */
    public String parseAddress(long size){
        long address = 0;
        if(32 == size){
            address = readU32();
        }else if(64 == size){
            address = readI64();
        }

        return Long.toHexString(address);
    }
}
