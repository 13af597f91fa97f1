/*
 * Reads lines blocks one after another from a Lines subsection body. For each block it parses the
 * header, takes exactly the block's data, and splits that data into line and column parts. The
 * subsection header supplies the columns flag, and C13LineIterator also reads it for the base
 * offset.
 */
package com.dravovik.crashsight.symtabtool.pdb.module.c13;

import com.dravovik.crashsight.symtabtool.common.utils.Log;
import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;

public class DebugLinesBlockIterator {
    DebugLinesHeader header;
    ParseBuffer buffer;

    public static DebugLinesBlockIterator empty() {
        return new DebugLinesBlockIterator(DebugLinesHeader.empty(), ParseBuffer.empty());
    }

    public DebugLinesBlockIterator(DebugLinesHeader header, ParseBuffer buffer) {
        this.header = header;
        this.buffer = buffer;
    }

    public DebugLinesBlock next() {
        if (this.buffer.isEmpty()) {
            return null;
        }
        DebugLinesBlockHeader debugLinesBlockHeader = DebugLinesBlockHeader.parse(this.buffer);

        // Continuing the 60-byte example, the 48 data bytes split at 32 into line data and a
        // 16-byte tail.
        ParseBuffer[] lineSplit = this.buffer.take(debugLinesBlockHeader.getDataSize()).splitAt(debugLinesBlockHeader.getLineSize());

        // With columns present, the tail splits at 16, leaving an empty remainder; without them
        // the column part is empty and the whole tail becomes the remainder.
        ParseBuffer[] columnSplit = lineSplit[1].splitAt(debugLinesBlockHeader.getColumnSize(this.header));
        ParseBuffer lineData = lineSplit[0];
        ParseBuffer columnData = columnSplit[0];
        // Extra trailing bytes are only logged at debug level and are otherwise ignored.
        if (!columnSplit[1].isEmpty()) {
            Log.debug("remainder is not empty");
        }
        return new DebugLinesBlock(debugLinesBlockHeader, lineData, columnData);
    }
}
