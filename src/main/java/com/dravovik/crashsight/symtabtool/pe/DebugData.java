/*
 * Reads a PE image's debug directory entry and the CodeView PDB 7.0 record it points to.
 * DebugData.parse first maps the debug table's RVA to a file offset through the section table and
 * reads the directory entry. It then hands that entry to the CodeView parser, which reads the
 * record at the entry's raw-data file pointer: magic, GUID signature, age and PDB file name. Both
 * inner objects move the position of the same ParseBuffer, and the second relies on fields filled
 * by the first. A failed step returns false and leaves its fields at their defaults.
 */
package com.dravovik.crashsight.symtabtool.pe;

import com.dravovik.crashsight.symtabtool.pdb.pdbi.Uuid;
import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;
import com.dravovik.crashsight.symtabtool.pe.header.DataDirectories;

/**
 * of the DebugData section in a PE
 *
 */
public class DebugData {
    ImageDebugDirectory imageDebugDirectory;
    CodeviewPDB70DebugInfo codeviewPDB70DebugInfo;

    /**
     * describes the debug information for an image file.
     * make up the IMAGE_DEBUG_DIRECTORY.
     */
    public class ImageDebugDirectory {
        long characteriestics;
        long timeDateStamp;
        int majorVersion;
        int minorVersion;
        long dataType;
        long sizeOfData;
        long addressOfRawData;
        long pointerToRawData;

        private static final long IMAGE_DEBUG_TYPE_CODEVIEW = 2;

        public ImageDebugDirectory() {
            this.characteriestics = 0;
            this.timeDateStamp = 0;
            this.majorVersion = 0;
            this.minorVersion = 0;
            this.dataType = 0;
            this.sizeOfData = 0;
            this.addressOfRawData = 0;
            this.pointerToRawData = 0;
        }

        /**
         * Finds the first section whose readable range holds the RVA, converts the RVA to a file
         * offset, and reads the eight directory fields in their on-disk order.
         */
        public boolean parse(ParseBuffer buffer, long virtual_address, long file_alignment, Section[] sections) {
            final int MASK_OFFSET = 0x1FF;

            long offset = -1;
            for (int i = 0; i < sections.length; i++) {
                Section section = sections[i];
                if (section.is_in_section(virtual_address, file_alignment)) {
                    // The raw pointer is rounded down to a 512-byte boundary before the RVA's
                    // distance into the section is added; e.g. RVA 0x3000, section address 0x2000,
                    // raw pointer 0x1A10 gives 0x1000 + 0x1A00 = 0x2A00.
                    offset = virtual_address - section.virtualAddress + (section.pointerToRawData & ~MASK_OFFSET);
                    break;
                }
            }
            // With no containing section every field stays zero, so the later CodeView parse fails
            // its type check because dataType 0 is not the CodeView type.
            if (offset == -1) {
                return false;
            }

            buffer.pos(offset);
            this.characteriestics = buffer.readU32();
            this.timeDateStamp = buffer.readU32();
            this.majorVersion = buffer.readU16();
            this.minorVersion = buffer.readU16();
            this.dataType = buffer.readU32();
            this.sizeOfData = buffer.readU32();
            this.addressOfRawData = buffer.readU32();
            this.pointerToRawData = buffer.readU32();
            return true;
        }
    }

    /**
     * a debug info about the program database
     */
    public class CodeviewPDB70DebugInfo {
        long codeviewSignature;
        /**
         * Stays null unless the magic check passes; PE.getDebugId relies on this to detect a
         * missing record.
         */
        Uuid signature;
        long age;
        byte[] fileName;
        char[] fileNameChar;

        private static final long CODEVIEW_PDB70_MAGIC = 0x53445352;

        public CodeviewPDB70DebugInfo() {
            // Placeholder until a successful parse replaces it with an array sized to the file
            // name.
            this.fileNameChar = new char[8];
        }

        public boolean parse(ParseBuffer buffer, ImageDebugDirectory imageDebugDirectory) {

            if (imageDebugDirectory.dataType != ImageDebugDirectory.IMAGE_DEBUG_TYPE_CODEVIEW) {
                return false;
            }

            long offset = imageDebugDirectory.pointerToRawData;
            // The 4-byte magic, the 16-byte GUID and the 4-byte age are taken off the data size,
            // and the rest is the file name; e.g. sizeOfData 50 leaves 26 bytes, and anything
            // under 24 is rejected, while exactly 24 gives an empty name.
            long filename_size = imageDebugDirectory.sizeOfData - 4 - 16 - 4;
            if (filename_size < 0) {
                return false;
            }

            buffer.pos(offset);
            this.codeviewSignature = buffer.readU32();
            if (this.codeviewSignature != CODEVIEW_PDB70_MAGIC) {
                return false;
            }

            this.signature = Uuid.parse(buffer);
            this.age = buffer.readU32();
            this.fileName = buffer.readBytes(filename_size);
            // Each byte is widened straight to a char with no charset decoding, and every byte is
            // copied, including any terminating zero bytes.
            this.fileNameChar = new char[(int) filename_size];
            for (int i = 0; i < filename_size; i++) {
                this.fileNameChar[i] = (char) this.fileName[i];
            }
            return true;
        }
    }

    public DebugData() {
        this.imageDebugDirectory = new ImageDebugDirectory();
        this.codeviewPDB70DebugInfo = new CodeviewPDB70DebugInfo();
    }

    /**
     * The booleans returned by both parse steps are ignored, so a non-null DebugData comes back
     * even when nothing was read, and callers must test the signature field instead.
     */
    public static DebugData parse(ParseBuffer buffer, DataDirectories.DataDirectory debugTable, Section[] sections, long fileAlignment) {
        DebugData debugData = new DebugData();
        debugData.imageDebugDirectory.parse(buffer, debugTable.virtualAddress, fileAlignment, sections);
        debugData.codeviewPDB70DebugInfo.parse(buffer, debugData.imageDebugDirectory);
        return debugData;
    }
}
