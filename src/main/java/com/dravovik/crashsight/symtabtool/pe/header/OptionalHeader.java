package com.dravovik.crashsight.symtabtool.pe.header;

import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;

import lombok.Data;

/**
 * The optional header of a PE32 (magic 0x10b) or PE32+ (magic 0x20b) image.
 */
@Data
public class OptionalHeader {
    public static final int MAGIC_PE32 = 0x10b;
    public static final int MAGIC_PE32_PLUS = 0x20b;

    private int magic;
    private WindowsFields windowsFields;
    private DataDirectories dataDirectories;

    public static OptionalHeader parse(ParseBuffer buffer) {
        OptionalHeader header = new OptionalHeader();
        long start = buffer.pos();
        header.magic = buffer.readU16();
        header.windowsFields = WindowsFields.parse(buffer, start);
        // The data directories follow the windows fields, which PE32+ widens by 16 bytes.
        buffer.pos(start + (header.magic == MAGIC_PE32_PLUS ? 108 : 92));
        header.dataDirectories = DataDirectories.parse(buffer);
        return header;
    }
}
