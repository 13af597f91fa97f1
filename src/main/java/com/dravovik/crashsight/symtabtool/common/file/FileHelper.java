package com.dravovik.crashsight.symtabtool.common.file;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class FileHelper {

    /**
     * Opens the file for writing, truncating it.
     */
    public static BufferedWriter openFileWriter(File file) throws IOException {
        return new BufferedWriter(new FileWriter(file));
    }

    /**
     * Reads size bytes of the file from offset into a new buffer, positioned at 0.
     */
    public static ByteBuffer readFileToByteBuffer(String path, long offset, int size) throws IOException {
        byte[] data = new byte[size];
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.seek(offset);
            file.readFully(data);
        }
        return ByteBuffer.wrap(data);
    }
}
