/*
 * Holds one PE section header and maps RVAs onto it. parse reads the header fields in their
 * on-disk order, widening the 8 name bytes to chars. is_in_section tests an RVA against a readable
 * size that combines the file alignment, the raw size and the virtual size.
 */
package com.dravovik.crashsight.symtabtool.pe;

import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;

/**
 * of a PE Section
 *
 */
public class Section {
    byte[] name;
    char[] nameChar;
    long virtualSize;
    public long virtualAddress;
    long sizeOfRawData;
    public long pointerToRawData;
    long pointerToRelocations;
    long pointerToLineNumbers;
    int numberOfRelocations;
    int numberOfLineNumbers;
    long characteristics;

    public static final long SIZEOF_SECTION = 24;

    public Section() {
        this.nameChar = new char[8];
    }

    /**
     * The range is half-open: it starts at virtualAddress and ends just before virtualAddress plus
     * the readable size.
     */
    public boolean is_in_section(long rva, long file_alignment) {
        return rva >= virtualAddress && rva < virtualAddress + section_read_size(file_alignment);
    }

    /**
     * Takes the smaller of the raw data's span, measured from a 512-rounded-down start to a
     * file-aligned end, and the raw size rounded up to 4096. The result is capped again by the
     * rounded virtual size when that size is nonzero. For example, with alignment 0x200, raw
     * pointer 0x400, raw size 0x1E00 and virtual size 0x1C80, the values are min(0x1E00, 0x2000,
     * 0x2000) = 0x1E00. The alignment mask assumes file_alignment is a power of two.
     */
    private long section_read_size(long file_alignment) {
        final long MASK_ALIGNMENT = ~(file_alignment - 1);
        final long MASK_RAW_SIZE = ~0xFFF;

        long section_read_size = Math.min(((pointerToRawData + sizeOfRawData + file_alignment - 1) & MASK_ALIGNMENT) - (pointerToRawData & ~0x1FF), (sizeOfRawData + 4095) & MASK_RAW_SIZE);
        if (virtualSize == 0) {
            return section_read_size;
        }
        return Math.min(section_read_size, (virtualSize + 4095) & MASK_RAW_SIZE);
    }

    public static Section parse(ParseBuffer buffer) {
        Section sectionEntry = new Section();
        sectionEntry.name = buffer.readBytes(8);
        for (int i = 0; i < 8; i++) {
            sectionEntry.nameChar[i] = (char) sectionEntry.name[i];
        }
        sectionEntry.virtualSize = buffer.readU32();
        sectionEntry.virtualAddress = buffer.readU32();
        sectionEntry.sizeOfRawData = buffer.readU32();
        sectionEntry.pointerToRawData = buffer.readU32();

        sectionEntry.pointerToRelocations = buffer.readU32();
        sectionEntry.pointerToLineNumbers = buffer.readU32();
        sectionEntry.numberOfRelocations = buffer.readU16();
        sectionEntry.numberOfLineNumbers = buffer.readU16();
        sectionEntry.characteristics = buffer.readU32();
        return sectionEntry;
    }
}
