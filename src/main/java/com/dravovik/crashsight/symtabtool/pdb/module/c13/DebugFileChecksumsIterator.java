/*
 * Walks the FileChecksums subsection one entry at a time: a FileChecksumHeader, then the number of
 * checksum bytes it declares, then alignment to 4 bytes.
 */
package com.dravovik.crashsight.symtabtool.pdb.module.c13;

import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;

public class DebugFileChecksumsIterator {
    ParseBuffer buffer;

    public DebugFileChecksumsIterator(ParseBuffer buffer) {
        this.buffer = buffer;
    }

    public FileChecksumEntry next() {


        if (this.buffer.isEmpty()) {
            return null;
        }
        FileChecksumHeader header = FileChecksumHeader.parse(this.buffer);

        // The checksum is a view over the same backing array covering [pos, pos + checksumSize);
        // the position is then moved past those bytes by hand.
        ParseBuffer checksumBytes = new ParseBuffer(this.buffer.getBuffer(), this.buffer.pos(), this.buffer.pos() + header.getChecksumSize());
        this.buffer.pos(this.buffer.pos() + header.getChecksumSize());

        FileChecksumEntry entry = new FileChecksumEntry(header.nameOffset, new FileChecksum(checksumBytes));
        // Keeps the next entry starting on a 4-byte boundary, as the following header read
        // expects.
        this.buffer.align(4L);
        return entry;
    }
}
