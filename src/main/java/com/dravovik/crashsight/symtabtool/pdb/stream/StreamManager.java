/*
 * Reads the MSF container of a PDB into static state that every caller shares. init checks the
 * file, reads the superblock fields, follows the block map to the blocks that hold the stream
 * directory, and turns that directory into one StreamPair per stream with its size and block
 * indices. path, blockSize and streams are replaced only after the whole directory has parsed, so
 * a failed init keeps the previous PDB. getStream must follow a successful init. Before that,
 * streams is empty, so every index yields an empty buffer.
 */
package com.dravovik.crashsight.symtabtool.pdb.stream;

import com.dravovik.crashsight.symtabtool.pdb.PdbHeaderParser;
import com.dravovik.crashsight.symtabtool.pdb.StreamPair;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The MSF 7.00 container of the PDB last given to init: its superblock, block map and stream
 * directory. getStream serves each stream's bytes.
 */
public class StreamManager {
    /**
     * The superblock fields begin at byte 32, after the MSF magic. The 24 bytes read hold six u32
     * values.
     */
    private static final long SUPERBLOCK_FIELDS = 32;
    /**
     * A nil stream is counted as 0 bytes, so it takes no block indices in the directory.
     */
    private static final long NIL_STREAM_SIZE = 0xFFFFFFFFL;

    private static String path;
    private static long blockSize;
    private static List<StreamPair> streams = new ArrayList<>();

    /**
     * Throws IllegalArgumentException for a file that is no PDB, UncheckedIOException when it
     * cannot be read.
     */
    public static void init(String pdbPath) {
        if (!PdbHeaderParser.isPdb(pdbPath)) {
            throw new IllegalArgumentException("Not an MSF 7.00 file: " + pdbPath);
        }
        try (RandomAccessFile file = new RandomAccessFile(pdbPath, "r")) {
            // Field order: block size, free block map block, block count, directory byte count, an
            // unknown field, block map block.
            ParseBuffer superBlock = new ParseBuffer(read(file, SUPERBLOCK_FIELDS, 24));
            long size = superBlock.readU32();
            superBlock.readU32();   // free block map block
            superBlock.readU32();   // number of blocks
            long directoryBytes = superBlock.readU32();
            superBlock.readU32();   // unknown
            long blockMapAddress = superBlock.readU32();

            // The block map lists the blocks that hold the stream directory.
            ParseBuffer blockMap = new ParseBuffer(read(file, blockMapAddress * size, 4 * (int) blockCount(directoryBytes, size)));
            // The map window holds exactly blockCount(directoryBytes, size) indices. For example,
            // a 5000-byte directory with 4096-byte blocks gives 2 indices, which is 8 bytes.
            List<Long> directoryBlocks = new ArrayList<>();
            while (!blockMap.isEmpty()) {
                directoryBlocks.add(blockMap.readU32());
            }
            ParseBuffer directory = new ParseBuffer(read(file, directoryBlocks, directoryBytes, size));

            // The directory holds the stream count, then every stream's size, then each stream's
            // block indices in stream order. That is why the sizes loop must finish before the
            // indices loop starts.
            List<StreamPair> pairs = new ArrayList<>();
            long count = directory.readU32();
            for (long i = 0; i < count; i++) {
                long streamSize = directory.readU32();
                pairs.add(new StreamPair(streamSize == NIL_STREAM_SIZE ? 0 : streamSize));
            }
            for (StreamPair pair : pairs) {
                pair.pageIndices = new ArrayList<>();
                // The index count is the rounded-up block count of the size, so a zero or nil
                // stream reads none.
                for (long i = blockCount(pair.size, size); i > 0; i--) {
                    pair.pageIndices.add(directory.readU32());
                }
            }
            path = pdbPath;
            blockSize = size;
            streams = pairs;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The bytes of stream index, or an empty buffer for a stream the PDB does not have.
     */
    public static ParseBuffer getStream(int index) {
        // This also covers calls made before any init.
        if (index < 0 || index >= streams.size()) {
            return ParseBuffer.empty();
        }
        StreamPair pair = streams.get(index);
        // The file is reopened on every call through the path saved by init.
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            return new ParseBuffer(read(file, pair.pageIndices, pair.size, blockSize));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Ceiling division: 4097 bytes with 4096-byte blocks gives (4097 + 4095) / 4096 = 2, and 0
     * bytes gives 0.
     */
    private static long blockCount(long bytes, long size) {
        return (bytes + size - 1) / size;
    }

    private static byte[] read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] data = new byte[size];
        file.seek(offset);
        file.readFully(data);
        return data;
    }

    /**
     * Fills the result block by block, each block adding at most size bytes. For 5000 bytes in
     * 4096-byte blocks, the first block adds 4096 and the second adds 904. Bytes past the last
     * listed block stay zero.
     */
    private static byte[] read(RandomAccessFile file, List<Long> blocks, long bytes, long size) throws IOException {
        byte[] data = new byte[(int) bytes];
        int done = 0;
        for (long block : blocks) {
            int part = (int) Math.min(size, bytes - done);
            file.seek(block * size);
            file.readFully(data, done, part);
            done += part;
        }
        return data;
    }
}
