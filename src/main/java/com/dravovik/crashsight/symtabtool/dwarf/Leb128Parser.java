/*
 * Reads LEB128 integers from a BinaryFileReader and writes them into a ByteBuffer, seven value
 * bits per byte, low group first, with bit 0x80 meaning another byte follows.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

import com.dravovik.crashsight.symtabtool.common.file.BinaryFileReader;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Leb128Parser {
    private static final long FIX_LEB128 = 0x7FL;

    public static long parseULeb128(BinaryFileReader reader) throws IOException {
        long result = 0L;
        long shift = 0L;
        while (true){
            byte b = reader.readByte();
            // Example: bytes E5 8E 26 give 101 + (14 << 7) + (38 << 14) = 624485.
            result |= (b & FIX_LEB128) << (int)shift;
            shift += 7L;
            if((b & 0x80) == 0){
                break;
            }
        }
        return result;
    }

    public static long parseSLeb128(BinaryFileReader reader)throws IOException {
        long result = 0L;
        long shift = 0L;
        boolean negative = false;
        while (true){
            byte b = reader.readByte();
            result |= (b & FIX_LEB128) << (int)shift;
            shift += 7L;
            negative = (b & 0x40) != 0;
            if((b & 0x80) == 0){
                break;
            }
        }

        // Bit 0x40 of the last byte is the sign; ORing -(1 << shift) fills the upper bits, so the
        // single byte 7F decodes to -1.
        if(negative){
            result |= -(1L << (int)shift);
        }

        return result;
    }

    /**
     * Returns the number of bytes written; 300 becomes AC 02 and 0 becomes a single 00 byte.
     */
    public static int writeUnsignedLeb128(ByteBuffer buffer, long value){
        int num = 0;
        long remaining = value >>> 7;
        while (remaining != 0){
            buffer.put((byte) ((value & FIX_LEB128) | 0x80));
            num++;
            value = remaining;
            remaining >>>= 7;
        }
        buffer.put((byte) (value & FIX_LEB128));
        num++;
        return num;
    }

    public static void writeSignedLeb128(ByteBuffer buffer, int value){
        boolean more = true;
        boolean negative = (value & 0x80000000) != 0;
        while (more){
            int nextValue = value >> 7;
            int fullNext = negative ? -1 : 0;

            boolean oddNext = (nextValue & 1) != 0;
            boolean oddValue = (value >> 6 & 1) != 0;

            // Stops once the rest is all sign bits and bit 6 of this byte matches the sign, so 64
            // needs C0 00 while -1 is just 7F.
            more = !(nextValue == fullNext && oddNext == oddValue);
            buffer.put((byte) ((value & 0x7f) | (more ? 0x80 : 0)));
            value = nextValue;
        }
    }
}
