/*
 * Holds the raw checksum bytes sliced out of a checksum entry without interpreting them.
 */
package com.dravovik.crashsight.symtabtool.pdb.module.c13;

import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;

public class FileChecksum {

    ParseBuffer buffer;

    public FileChecksum(ParseBuffer buffer) {
        this.buffer = buffer;
    }

}
