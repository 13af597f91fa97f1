package com.dravovik.crashsight.symtabtool.pdb;

import java.nio.ByteBuffer;

public class TypeInfoHeader {
    //  TPI Header Pre-Version 80
    int version;
    int headerSize;
    int min;
    int max;
    int followSize;

    // TPI Post-Version80 extra data:
    short sn;
    short padding;
    int hashKey;
    int buckets;
    //  Offset and length of the hash values.
    OffCb hashVals;
    //  Offset and length of the type index offsets.
    OffCb tiOff;
    //  Offset and length of the hash adjustments.
    OffCb hashAdjust;

    /**
     * Reads the fields in declaration order, including the post-version-80 part, without looking
     * at version. The buffer must hold the whole header.
     */
    public static TypeInfoHeader read(ByteBuffer reader) {
        TypeInfoHeader header = new TypeInfoHeader();

        header.version = reader.getInt();
        header.headerSize = reader.getInt();
        header.min = reader.getInt();
        header.max = reader.getInt();
        header.followSize = reader.getInt();
        header.sn = reader.getShort();
        header.padding = reader.getShort();
        header.hashKey = reader.getInt();
        header.buckets = reader.getInt();
        header.hashVals = OffCb.read(reader);
        header.tiOff = OffCb.read(reader);
        header.hashAdjust = OffCb.read(reader);

        return header;
    }
}
