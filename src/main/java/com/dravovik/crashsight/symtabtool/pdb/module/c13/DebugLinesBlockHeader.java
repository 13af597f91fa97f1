/*
 * Parses the 12-byte header (three unsigned 32-bit values) that begins each lines block and
 * derives the sizes used to split its data. For example, with blockSize 60 and numLines 4, the
 * data size is 48, lines take 32 bytes, and columns take 16 when enabled.
 */
package com.dravovik.crashsight.symtabtool.pdb.module.c13;

import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;
import lombok.Data;

@Data
public class DebugLinesBlockHeader {
    public static final int SIZE = 12;
    long fileIndex ;
    long numLines ;
    long blockSize ;

    public static DebugLinesBlockHeader parse(ParseBuffer buffer) {
        DebugLinesBlockHeader result = new DebugLinesBlockHeader();
        result.fileIndex = buffer.readU32();
        result.numLines = buffer.readU32();
        result.blockSize = buffer.readU32();
        return result;
    }

    public static DebugLinesBlockHeader empty() {
        return new DebugLinesBlockHeader();
    }

    long getDataSize() {
        // blockSize counts the 12-byte header itself, so the header is subtracted.
        return this.blockSize - SIZE;
    }

    long getLineSize() {
        // Each line entry occupies 8 bytes.
        return this.numLines * 8;
    }

    long getColumnSize(DebugLinesHeader options) {
        if (options.hasColumns()) {
            return this.numLines * ColumnNumberEntry.SIZE;
        }
        return 0L;
    }
}
