package com.dravovik.crashsight.symtabtool.pdb;

import java.nio.ByteBuffer;

/**
 * An offset and a length, in the buffer's byte order.
 */
public class OffCb {
    int offset;
    int cb;

    public static OffCb read(ByteBuffer reader) {
        OffCb offCb = new OffCb();
        offCb.offset = reader.getInt();
        offCb.cb = reader.getInt();
        return offCb;
    }
}
