/*
 * Yields column records from a block's column data, one 4-byte entry per call, until the buffer is
 * empty. empty() gives an iterator that returns null immediately, which C13LineProgram.getLines
 * uses as its starting state.
 */
package com.dravovik.crashsight.symtabtool.pdb.module.c13;

import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;

public class DebugColumnsIterator {
    DebugLinesBlockHeader blockHeader;
    ParseBuffer buffer;

    public static DebugColumnsIterator empty() {
        return new DebugColumnsIterator(DebugLinesBlockHeader.empty(), ParseBuffer.empty());
    }

    public DebugColumnsIterator(DebugLinesBlockHeader blockHeader, ParseBuffer parseBuffer) {
        this.blockHeader = blockHeader;
        this.buffer = parseBuffer;
    }

    public ColumnNumberEntry next() {
        if (this.buffer.isEmpty()) {
            return null;
        }
        return ColumnNumberEntry.parse(this.buffer);
    }
}
