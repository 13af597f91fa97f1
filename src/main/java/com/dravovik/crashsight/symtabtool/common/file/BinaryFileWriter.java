package com.dravovik.crashsight.symtabtool.common.file;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.dravovik.crashsight.symtabtool.common.utils.Log;

/**
 * Writes little-endian fields and raw bytes to one stream, so both land in the order written.
 */
public class BinaryFileWriter {

    private static final int NAME_LENGTH = 16;

    private final OutputStream fileStream;

    public BinaryFileWriter(String path) throws IOException {
        fileStream = new BufferedOutputStream(new FileOutputStream(path));
    }

    public OutputStream getFileStream() {
        return fileStream;
    }

    /**
     * A 16-byte name field: the name's bytes, cut or padded with zeros to 16.
     */
    public void writeName(byte[] name) throws IOException {
        byte[] field = new byte[NAME_LENGTH];
        System.arraycopy(name, 0, field, 0, Math.min(name.length, NAME_LENGTH));
        fileStream.write(field);
    }

    public void writeULong(long value) throws IOException {
        writeLittleEndian(value, Long.BYTES);
    }

    public void writeUInt(int value) throws IOException {
        writeLittleEndian(value, Integer.BYTES);
    }

    private void writeLittleEndian(long value, int size) throws IOException {
        for (int i = 0; i < size; i++) {
            fileStream.write((int) (value >>> (8 * i)) & 0xFF);
        }
    }

    public void close() {
        try {
            fileStream.close();
        } catch (IOException e) {
            Log.error(e);
        }
    }
}
