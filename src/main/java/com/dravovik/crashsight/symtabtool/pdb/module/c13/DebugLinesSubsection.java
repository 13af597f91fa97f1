/*
 * Splits a Lines subsection payload into its header and the block data that follows it. parse
 * reads the header from buffer.copy() rather than the caller's object and keeps the post-header
 * position through copyPos for getBlocks.
 */
package com.dravovik.crashsight.symtabtool.pdb.module.c13;

import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;

public class DebugLinesSubsection {
    DebugLinesHeader header;
    ParseBuffer buffer;

    public static DebugLinesSubsection parse(ParseBuffer buffer) {
        ParseBuffer parseBuffer = buffer.copy();
        DebugLinesSubsection subsection = new DebugLinesSubsection();
        subsection.header = DebugLinesHeader.parse(parseBuffer);
        subsection.buffer = parseBuffer.copyPos();
        return subsection;
    }

    public DebugLinesBlockIterator getBlocks() {
        return new DebugLinesBlockIterator(this.header, this.buffer.copy());
    }
}
