/*
 * Yields line entries from a block's line data, parsing a LineNumberHeader and converting it into
 * a LineEntry on each call. The stored block header is read by C13LineIterator for the file index.
 */
package com.dravovik.crashsight.symtabtool.pdb.module.c13;

import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;

public class DebugLinesIterator {
    DebugLinesBlockHeader block;
    ParseBuffer buffer;

    public DebugLinesIterator(DebugLinesBlockHeader block, ParseBuffer buffer) {
        this.block = block;
        this.buffer = buffer;
    }

    public static DebugLinesIterator empty() {
        return new DebugLinesIterator(DebugLinesBlockHeader.empty(), ParseBuffer.empty());
    }

    public LineEntry next() {
        if (this.buffer.isEmpty()) {
            return null;
        }
        LineNumberHeader header = LineNumberHeader.parse(this.buffer);
        return header.parse();
    }
}
