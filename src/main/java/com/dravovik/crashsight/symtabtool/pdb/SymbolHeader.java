/*
 * Reads size as an unsigned little-endian 16-bit value (bytes 0x10 0x00 give 16), then type as a
 * short in the buffer's own byte order.
 */
package com.dravovik.crashsight.symtabtool.pdb;

import java.nio.ByteBuffer;

public class SymbolHeader {
    int size;
    short type;

    public static SymbolHeader read(ByteBuffer byteBuffer) {
        SymbolHeader header = new SymbolHeader();

        header.size = Utils.readUShort(byteBuffer);
        header.type = byteBuffer.getShort();

        return header;
    }
}
