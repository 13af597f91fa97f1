/*
 * Wraps the raw FileChecksums payload and creates iterators positioned at chosen byte offsets
 * within it. Each iterator gets a new ParseBuffer built from the backing array, so the stored
 * buffer is never advanced.
 */
package com.dravovik.crashsight.symtabtool.pdb.module.c13;

import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;

public class DebugFileChecksumsSubsection {
    ParseBuffer buffer;

    public static DebugFileChecksumsSubsection empty() {
        return new DebugFileChecksumsSubsection(ParseBuffer.empty());
    }

    public DebugFileChecksumsSubsection(ParseBuffer buffer) {
        this.buffer = buffer;
    }

    public DebugFileChecksumsIterator getEntries() {
        return getEntriesAtOffset(0L);
    }

    public DebugFileChecksumsIterator getEntriesAtOffset(long offset) {
        // The offset is relative to this buffer's current position; for example, offset 24 starts
        // reading at the entry that begins 24 bytes into the subsection.
        ParseBuffer parseBuffer = new ParseBuffer(this.buffer.getBuffer(), this.buffer.pos() + offset);
        return new DebugFileChecksumsIterator(parseBuffer);
    }
}
