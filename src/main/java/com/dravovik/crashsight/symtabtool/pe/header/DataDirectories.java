/*
 * Picks the exception and debug entries out of the optional header's data directory array by
 * index. A missing entry keeps a zero address and size.
 */
package com.dravovik.crashsight.symtabtool.pe.header;

import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;

import lombok.Data;

/**
 * The data directories this tool reads; a directory past NumberOfRvaAndSizes stays empty.
 */
@Data
public class DataDirectories {
    /**
     * Positions in the PE data directory array.
     */
    private static final int EXCEPTION_TABLE = 3;
    private static final int DEBUG_TABLE = 6;

    private DataDirectory exceptionTable = new DataDirectory();
    private DataDirectory debugTable = new DataDirectory();

    public static class DataDirectory {
        public long virtualAddress;
        public long size;
    }

    /**
     * The buffer sits at NumberOfRvaAndSizes, which the directories follow, 8 bytes each.
     */
    public static DataDirectories parse(ParseBuffer buffer) {
        DataDirectories directories = new DataDirectories();
        // After parse, the cursor sits just past the debug entry when it exists, not at the end of
        // the array.
        long count = buffer.readU32();
        long start = buffer.pos();
        directories.exceptionTable = read(buffer, start, count, EXCEPTION_TABLE);
        directories.debugTable = read(buffer, start, count, DEBUG_TABLE);
        return directories;
    }

    private static DataDirectory read(ParseBuffer buffer, long start, long count, int index) {
        DataDirectory directory = new DataDirectory();
        // With count 5, the exception entry at start + 24 is read, while the debug entry stays
        // zero because 6 is not below 5.
        if (index < count) {
            buffer.pos(start + 8L * index);
            directory.virtualAddress = buffer.readU32();
            directory.size = buffer.readU32();
        }
        return directory;
    }
}
