package com.dravovik.crashsight.symtabtool.pdb;

import java.nio.ByteBuffer;

public class TypeRecord {
    //  u16 length of type record, not including length
    short length;
    //  u16 leaf record type
    short leafType;

    //  Size of the record header: length and leaf type, two shorts.
    public static final int TYPE_RECORD_LENGTH = 4;

    /**
     * Reads TYPE_RECORD_LENGTH bytes. Because length leaves out its own two bytes, a record with
     * length 10 spans 12 bytes.
     */
    public static TypeRecord read(ByteBuffer reader) {
        TypeRecord header = new TypeRecord();

        header.length = reader.getShort();
        header.leafType = reader.getShort();

        return header;
    }

}
