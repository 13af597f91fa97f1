package com.dravovik.crashsight.symtabtool.pdb.module.c13;

import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;

public class DebugLinesSubsection {
    DebugLinesHeader header;
    ParseBuffer buffer;

    /**
     * The header is read from a copy, which leaves the caller's buffer where it was. The blocks
     * are then read from where the header ends.
     */
    public static DebugLinesSubsection parse(ParseBuffer buffer) {
        ParseBuffer parseBuffer = buffer.copy();
        DebugLinesSubsection constants = new DebugLinesSubsection();
        constants.header = DebugLinesHeader.parse(parseBuffer);
        constants.buffer = parseBuffer.copyPos();
        return constants;
    }

    public DebugLinesBlockIterator getBlocks() {
        return new DebugLinesBlockIterator(this.header, this.buffer.copy());
    }
}
