package com.dravovik.crashsight.symtabtool.pdb.module;

import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;

import lombok.Data;

/**
 * The kind and length that start each C13 debug subsection.
 */
@Data
public class DebugSubsectionHeader {
    private static final int SIZE = 8;

    private long kind;
    private long len;

    /**
     * Null when fewer than 8 bytes are left.
     */
    public static DebugSubsectionHeader parse(ParseBuffer buffer) {
        if (buffer.len() < SIZE) {
            return null;
        }
        DebugSubsectionHeader header = new DebugSubsectionHeader();
        header.kind = buffer.readU32();
        header.len = buffer.readU32();
        return header;
    }
}
