/*
 * Turns each entry of the wrapped checksum iterator into a FileInfo carrying the entry's name
 * value and checksum, and returns null once the entries run out.
 */
package com.dravovik.crashsight.symtabtool.pdb.module.c13;

import com.dravovik.crashsight.symtabtool.pdb.module.source.FileInfo;

public class C13FileIterator {
    DebugFileChecksumsIterator checksums;

    public C13FileIterator(DebugFileChecksumsIterator iterator) {
        this.checksums = iterator;
    }

    public FileInfo next() {
        FileChecksumEntry next = this.checksums.next();
        if (next == null) {
            return null;
        }
        return new FileInfo(next.getName(), next.getChecksum());
    }
}
