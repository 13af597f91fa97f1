/*
 * Loads a byte range of a file into a ByteBuffer and reads it sequentially: each read advances the
 * position, and len() is what remains after it. Signed reads follow the byte order given to the
 * constructor, while the unsigned reads, LEB128 decoding, find and parseAddress build on the same
 * cursor.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

import com.dravovik.crashsight.symtabtool.common.file.FileHelper;
import com.dravovik.crashsight.symtabtool.common.utils.Log;
import lombok.Data;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@Data
public class SectionParseBuffer {
    /**
     * byteBuffer
     */
    private ByteBuffer buffer;

    /**
     * tmpBuffer and tmpBytes are scratch space shared by the unsigned reads, so one instance must
     * not be read from two threads at once.
     */
    private final ByteBuffer tmpBuffer = ByteBuffer.allocate(8);

    private final byte[] tmpBytes = new byte[8];

    /**
     * 初始Section大小,用于限制buffer长度
     */
    private long initialSize = 0;

    public SectionParseBuffer(String filePath, long fileOffset, int size, ByteOrder order) throws IOException {
        ByteBuffer byteBuffer = FileHelper.readFileToByteBuffer(filePath, fileOffset, size);
        byteBuffer.order(order);
        this.initialSize = size;
        this.buffer = byteBuffer;
    }

    public long pos() {
        return buffer.position();
    }

    public void pos(long pos) {
        this.buffer.position((int)pos);
    }

    /**
     * A delta that would run past the end stops at the limit instead of throwing.
     */
    public void skip(long delta) {
        int newPos = (int)(this.buffer.position() + delta);
        this.buffer.position(Math.min(newPos, this.buffer.limit()));
    }

    /**
     * Returns the length of the input read section.
     */
    public long len() {
        return buffer.remaining();
    }

    public boolean isEmpty() {
        return len() == 0;
    }

    /**
     * Example: at position 13 with alignment 4 the offset is 1, so the cursor moves 3 bytes to 16;
     * if fewer bytes remain, the error is logged and the position call then throws, since
     * ByteBuffer rejects positions past the limit.
     */
    public void align(long alignment) {
        long offset = this.pos() % alignment;
        if (offset > 0) {

            if (this.len() < alignment - offset) {
                Log.error("UnexpectedEof");
            }
            this.pos(this.pos() + (alignment - offset));
        }
    }

    public byte readI8(){
        return buffer.get();
    }

    public short readI16(){
        return buffer.getShort();
    }

    public int readI32(){
        return buffer.getInt();
    }

    public long readI64(){
        return buffer.getLong();
    }

    /**
     * A zero high byte ahead of the read byte makes the big-endian short 0 to 255 instead of
     * negative.
     */
    public short readU8(){
        byte b = this.buffer.get();
        tmpBuffer.clear();
        tmpBuffer.put((byte)0);
        tmpBuffer.put(b);
        tmpBuffer.flip();
        return tmpBuffer.getShort();
    }
    public byte readByte(){
        return buffer.get();
    }

    /**
     * Bytes go in reversed after zero padding, so the source is read as little-endian whatever
     * order the buffer has: 0x34 0x12 becomes 0x1234.
     */
    public int readU16(){
        this.buffer.get(tmpBytes,0,2);
        tmpBuffer.clear();
        tmpBuffer.putShort((short) 0);
        for (int i=1;i>=0;i--){
            tmpBuffer.put(tmpBytes[i]);
        }
        tmpBuffer.flip();
        return tmpBuffer.getInt();
    }

    /**
     * Same reversed assembly over four bytes, read as a long so values above 0x7fffffff stay
     * positive.
     */
    public long readU32(){
        this.buffer.get(tmpBytes,0,4);
        tmpBuffer.clear();
        tmpBuffer.putInt(0);
        for (int i=3;i>=0;i--){
            tmpBuffer.put(tmpBytes[i]);
        }
        tmpBuffer.flip();
        return tmpBuffer.getLong();
    }

    /**
     * Example: bytes 0xE5 0x8E 0x26 give 101 + (14 << 7) + (38 << 14) = 624485; the first byte
     * with the top bit clear ends the number.
     */
    public long parseULeb128(){
        long shift = 0, result = 0;
        while (true) {
            byte byteValue = buffer.get();
            result |= (byteValue & FIX_LEB128) << shift;
            shift += 7;
            if ((byteValue & 0x80) == 0) {
                break;
            }
        }
        return result;
    }
    /**
     * The sign comes from bit 0x40 of the last byte; the single byte 0x7F gives 127, then ones
     * fill everything above bit 7, giving -1.
     */
    public long parseSLeb128(){
        long shift = 0;
        long result = 0;
        boolean negative = false;

        while (true) {
            byte byteValue = buffer.get();
            result |= (byteValue & FIX_LEB128) << shift;
            shift += 7;
            negative = (byteValue & 0x40) != 0;
            if ((byteValue & 0x80) == 0) {
                break;
            }
        }

        if (negative) {
            result |= (-1L) << shift;
        }

        return result;
    }

    private static final long FIX_LEB128 = 0x7F;

    /**
     * Consumes bytes up to and including the match, so the position moves. Returns the count of
     * bytes before the match, or -1 if the len() bytes left pass without one.
     */
    public int find(byte b) {
        int i = 0;
        long remaining = len();
        while (i<remaining && buffer.get()!=b){
            i++;
        }
        return i == remaining ? -1 : i;
    }

    /**
     * Only 32 and 64 are read; any other width consumes nothing and yields "0". The hex string has
     * no prefix or padding.
     */
    public String parseAddress(long lenUnits){
        long data = 0;
        if (32 == lenUnits) {
            data = this.readU32();
        } else if (64 == lenUnits) {
            data = this.readI64();
        }
        return Long.toHexString(data);
    }
}
