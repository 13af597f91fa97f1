/*
 * Parses one column record of two unsigned 16-bit values, start then end, totalling the 4 bytes
 * given by SIZE.
 */
package com.dravovik.crashsight.symtabtool.pdb.module.c13;

import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;

public class ColumnNumberEntry {
    public static final int SIZE = 4;

    int startColumn;

    int endColumn;

    public static ColumnNumberEntry parse(ParseBuffer buffer) {
        ColumnNumberEntry result = new ColumnNumberEntry();
        result.startColumn = buffer.readU16();
        result.endColumn = buffer.readU16();
        return result;
    }
}
