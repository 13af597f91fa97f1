/*
 * Parses the 12-byte header at the start of a Lines subsection: a 32-bit offset and a 16-bit
 * segment forming the base section offset, 16-bit flags, and a 32-bit code size. empty() gives an
 * all-zero header, which the starting block iterator uses.
 */
package com.dravovik.crashsight.symtabtool.pdb.module.c13;

import com.dravovik.crashsight.symtabtool.pdb.common.PdbInternalSectionOffset;
import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;

public class DebugLinesHeader {
    PdbInternalSectionOffset offset;
    int flags;
    long codeSize;

    public static DebugLinesHeader empty() {
        DebugLinesHeader lines = new DebugLinesHeader();
        lines.offset = PdbInternalSectionOffset.empty();
        lines.flags = 0;
        lines.codeSize = 0;
        return lines;
    }

    public static DebugLinesHeader parse(ParseBuffer buffer) {
        DebugLinesHeader lines = new DebugLinesHeader();
        // Java evaluates arguments left to right, so the 32-bit value is read before the 16-bit
        // one, matching the byte order.
        lines.offset = new PdbInternalSectionOffset(buffer.readU32(), buffer.readU16());
        lines.flags = buffer.readU16();
        lines.codeSize = buffer.readU32();
        return lines;
    }

    public boolean hasColumns() {
        // Only bit 0 is tested: flags 0x0001 gives true, 0x0002 gives false.
        return (this.flags & 1) != 0;
    }
}
