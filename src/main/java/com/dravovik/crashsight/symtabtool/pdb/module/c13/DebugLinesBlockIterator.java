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

        // The data after the header is limited to blockSize - 12 bytes, then split into line
        // entries followed by column entries. take also moves this buffer on to the next block.
        ParseBuffer[] split = this.buffer.take(debugLinesBlockHeader.getDataSize()).splitAt(debugLinesBlockHeader.getLineSize());

        ParseBuffer[] split2 = split[1].splitAt(debugLinesBlockHeader.getColumnSize(this.header));
        ParseBuffer buffer = split[0];
        ParseBuffer buffer2 = split2[0];
        // Leftover bytes are only logged, and the block is still returned.
        if (!split2[1].isEmpty()) {
            Log.debug("remainder is not empty");
        }
        return new DebugLinesBlock(debugLinesBlockHeader, buffer, buffer2);
    }
}
