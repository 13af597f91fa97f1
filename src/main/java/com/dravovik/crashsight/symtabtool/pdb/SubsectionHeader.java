package com.dravovik.crashsight.symtabtool.pdb;

import java.nio.ByteBuffer;

public class SubsectionHeader {
    int sig;
    int size;

    // read subsection header info
    //
    // pub struct SubsectionHeader
    // {
    //     int sig;
    //     int size;
    // }
    public static SubsectionHeader read(ByteBuffer reader) {
        // Reads 8 bytes in the buffer's own byte order.
        SubsectionHeader header = new SubsectionHeader();

        header.sig = reader.getInt();
        header.size = reader.getInt();

        return header;
    }
}
