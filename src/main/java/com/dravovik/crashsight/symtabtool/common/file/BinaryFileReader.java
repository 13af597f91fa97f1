package com.dravovik.crashsight.symtabtool.common.file;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a file from its start, one byte at a time through readByte.
 */
public class BinaryFileReader extends DataInputStream {

    public BinaryFileReader(String path) throws IOException {
        super(new BufferedInputStream(new FileInputStream(path)));
    }
}
