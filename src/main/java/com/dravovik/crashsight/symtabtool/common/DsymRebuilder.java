/*
 * Rewrites a Mach-O file so its __DWARF sections sit back to back in ascending size order, and
 * writes the result to the input path with "_rebuild" appended. The constructor opens both files.
 * parseSectionInfo collects the DWARF sections and the lowest header offset, data offset and
 * address among them. rebuildDebugSection must run after it; it emits the output and closes both
 * files. Section objects in debugSectionTable are changed in place: they get a new offset and
 * address, and the previous offset is kept as oldOffset.
 */
package com.dravovik.crashsight.symtabtool.common;

import com.dravovik.crashsight.symtabtool.common.file.BinaryFileWriter;
import com.dravovik.crashsight.symtabtool.common.utils.Log;
import com.dravovik.crashsight.symtabtool.mach.MachParser;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

public class DsymRebuilder {

    private RandomAccessFile inputFile = null;
    private BinaryFileWriter binaryFileWriter = null;
    private byte[] uuid = new byte[16];

    // parse info
    private HashMap<String, Section> sectionTable = null;
    /**
     * Filled by parseSectionInfo in map iteration order, then sorted by size in
     * rebuildDebugHeader; that sorted order decides both header order and data order in the
     * output.
     */
    private Vector<Section> debugSectionTable = new Vector<Section>();
    private String sourceFileName = null;

    private static final int BUFF_SIZE = 1024;
    /**
     * Starts at Long.MAX_VALUE so the first Long.min in parseSectionInfo takes the real value;
     * with no __DWARF section the three minimums keep that value.
     */
    private long debugHeaderStartOffset = Long.MAX_VALUE;
    private long debugHeaderLength = 0;
    private long debugSectionStartOffset = Long.MAX_VALUE;
    private long debugSectionStartAddr = Long.MAX_VALUE;
    /**
     * Running count of bytes written to the output; each copy and each header write adds to it.
     */
    private long outputOffset = 0;

    public DsymRebuilder(String fileName) {
        sourceFileName = fileName;
        // An exception here is only printed, leaving inputFile or binaryFileWriter null for the
        // later calls.
        try {
            inputFile = new RandomAccessFile(sourceFileName, "r");
            binaryFileWriter = new BinaryFileWriter(sourceFileName + "_rebuild");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public int parseSectionInfo() {
        Log.debug("StartparseSectionInfo");
        MachParser machParser = MachParser.create(sourceFileName, 0, true);
        sectionTable = machParser.getSectionTable();
        int debugSectionCount = 0;
        // HashMap keys come back in no defined order, so the minimums below, not list position,
        // locate the header block and the data.
        for (String key : sectionTable.keySet()) {
            if (sectionTable.get(key).getSegmentName().equals("__DWARF")) {
                debugSectionTable.add(sectionTable.get(key));
                // The header block is taken to start at the lowest DWARF header offset and to hold
                // debugSectionCount consecutive headers, so the DWARF headers are expected to be
                // adjacent.
                debugHeaderStartOffset = Long.min(debugHeaderStartOffset, sectionTable.get(key).getHeaderOffset());
                debugSectionStartOffset = Long.min(debugSectionStartOffset, sectionTable.get(key).getOffset());
                debugSectionStartAddr = Long.min(debugSectionStartAddr, sectionTable.get(key).getAddress());
                debugSectionCount++;
            }
            Log.debug(sectionTable.get(key).getSectionName());
            Log.debug(String.valueOf(sectionTable.get(key).getOffset()));
        }
        // each 64-bit Mach-O section header is 80 bytes
        debugHeaderLength = debugSectionCount * 80L;
        return 1;
    }

    /**
     * Output order: bytes before the first debug header, rewritten headers, bytes between the old
     * header block and the first section data, section data in new order, then the tail. The tail
     * is read from outputOffset, which relies on the output so far being as long as the input it
     * replaces.
     */
    public void rebuildDebugSection() {

        Log.debug("Start rebuild");

        // copyRawData treats its end as exclusive, so this copies every byte before the first
        // DWARF header unchanged.
        copyRawData(0, debugHeaderStartOffset);

        Log.debug("Start rebuild debug header");
        // Has to run before writeDebugHeaders, since the headers written next carry the offsets
        // and addresses it assigns.
        rebuildDebugHeader();

        writeDebugHeaders();

        // Skips the old header block in the input: headers starting at 0x400 with three DWARF
        // sections give a length of 240, so copying resumes at 0x4F0 and stops before the first
        // section data.
        copyRawData(debugHeaderStartOffset + debugHeaderLength, debugSectionStartOffset);

        Log.debug("Start write debug section");
        writeDebugSections();

        copyRestRawData(outputOffset);

        binaryFileWriter.close();
        try {
            inputFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /*
     * Sorts the debug sections by size and lays them out contiguously; always returns true.
     */
    private boolean rebuildDebugHeader() {

        SectionComparator sectionComparator = new SectionComparator();
        Collections.sort(debugSectionTable, sectionComparator);

        // Packs sections with no padding from the lowest original offset and address: sizes 300,
        // 100 and 200 starting at offset 0x1000 sort to 100, 200, 300 and are placed at 0x1000,
        // 0x1064 and 0x112C.
        long currentOffset = debugSectionStartOffset;
        long currentAddr = debugSectionStartAddr;
        for (int i = 0; i < debugSectionTable.size(); ++i) {
            // The old offset is saved before being overwritten because writeDebugSections reads
            // each section's data from where it sits in the input.
            debugSectionTable.get(i).setOldOffset(debugSectionTable.get(i).getOffset());
            debugSectionTable.get(i).setOffset(currentOffset);
            debugSectionTable.get(i).setAddress(currentAddr);
            currentOffset += debugSectionTable.get(i).getSize();
            currentAddr += debugSectionTable.get(i).getSize();
            Log.debug(debugSectionTable.get(i).getSectionName());
            Log.debug(String.valueOf(debugSectionTable.get(i).getOffset()));
        }

        return true;
    }

    private boolean writeDebugHeaders() {
        try {
            // Fields go out in 64-bit Mach-O section header order: section name, segment name,
            // address, size, offset, align, relocation offset, relocation count, flags and three
            // reserved words.
            for (Section section : debugSectionTable) {
                binaryFileWriter.writeName(section.getSectionName().getBytes());
                binaryFileWriter.writeName(section.getSegmentName().getBytes());
                binaryFileWriter.writeULong(section.getAddress());
                binaryFileWriter.writeULong(section.getSize());
                // Narrowed to 32 bits because the header's offset field holds 32 bits.
                binaryFileWriter.writeUInt((int) section.getOffset());
                binaryFileWriter.writeUInt(section.getAlign());
                binaryFileWriter.writeUInt(section.getRelocationOffset());
                binaryFileWriter.writeUInt(section.getRelocationEntryNumber());
                binaryFileWriter.writeUInt(section.getFlags());
                binaryFileWriter.writeUInt(section.getReserved1());
                binaryFileWriter.writeUInt(section.getReserved2());
                binaryFileWriter.writeUInt(section.getReserved3());
                // Keeps outputOffset in step with the 80 bytes each header takes in the output.
                outputOffset += 80L;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /*
     * Copies each debug section's data from its old offset; always returns true.
     */
    private boolean writeDebugSections() {
        // Walking the sorted list writes each section's bytes right after its predecessor's,
        // matching the contiguous offsets handed out in rebuildDebugHeader.
        for (Section section : debugSectionTable) {
            copyRawData(section.getOldOffset(), section.getOldOffset() + section.getSize());
        }
        return true;
    }

    /**
     * Copies the input range [fileOffsetFrom, fileOffsetTo) in 1024-byte reads; nothing is copied
     * when fileOffsetTo is not greater than fileOffsetFrom, and copying stops early at end of
     * input.
     */
    private boolean copyRawData(long fileOffsetFrom, long fileOffsetTo) {
        byte[] buff = new byte[BUFF_SIZE];
        int len = 0;
        try {
            inputFile.seek(fileOffsetFrom);
            while ((fileOffsetTo > fileOffsetFrom) && ((len = inputFile.read(buff)) > 0)) {
                // Trims the last read to the bytes left in range: copying 0 to 1500 writes one
                // full 1024-byte buffer, then only 476 bytes of the second read.
                if (len > (fileOffsetTo - fileOffsetFrom)) {
                    binaryFileWriter.getFileStream().write(buff, 0, (int) (fileOffsetTo - fileOffsetFrom));
                    outputOffset += (int) (fileOffsetTo - fileOffsetFrom);
                    return true;
                }

                binaryFileWriter.getFileStream().write(buff, 0, len);
                outputOffset += len;
                binaryFileWriter.getFileStream().flush();
                fileOffsetFrom += len;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Copies from fileOffsetFrom to the end of the input with no upper bound.
     */
    private boolean copyRestRawData(long fileOffsetFrom) {
        byte[] buff = new byte[BUFF_SIZE];
        int len = 0;
        try {
            inputFile.seek(fileOffsetFrom);
            while ((len = inputFile.read(buff)) > 0) {
                binaryFileWriter.getFileStream().write(buff, 0, len);
                outputOffset += len;
                binaryFileWriter.getFileStream().flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }
}
