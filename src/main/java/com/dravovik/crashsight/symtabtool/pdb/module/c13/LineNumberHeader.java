package com.dravovik.crashsight.symtabtool.pdb.module.c13;

import com.dravovik.crashsight.symtabtool.pdb.module.source.LineInfo;
import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;

/**
 * An 8-byte C13 line entry: the code offset, then flags holding the start line (bits 0-23), the
 * delta to the end line (bits 24-30) and the statement bit (bit 31).
 */
public class LineNumberHeader {
    private static final long DO_NOT_STEP_ONTO = 0xfeefee;
    private static final long DO_NOT_STEP_INTO = 0xf00f00;

    long offset;
    long flags;

    public static LineNumberHeader parse(ParseBuffer buffer) {
        LineNumberHeader header = new LineNumberHeader();
        header.offset = buffer.readU32();
        header.flags = buffer.readU32();
        return header;
    }

    public LineEntry parse() {
        LineEntry entry = new LineEntry();
        long start = flags & 0xFFFFFF;
        if (start == DO_NOT_STEP_ONTO || start == DO_NOT_STEP_INTO) {
            entry.mark = start;
        } else {
            entry.number = new LineNumberEntry(offset, start, start + ((flags >> 24) & 0x7F),
                    (flags & 0x80000000L) != 0 ? LineInfo.Kind.Statement : LineInfo.Kind.Expression);
        }
        return entry;
    }
}
