package com.dravovik.crashsight.symtabtool.pe.header;

import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;

import lombok.Data;

/**
 * The windows-specific fields of the optional header that this tool reads; both sit at the same
 * offsets in PE32 and PE32+.
 */
@Data
public class WindowsFields {
    private long file_alignment;
    private long sizeOfImage;

    public static WindowsFields parse(ParseBuffer buffer, long optionalHeaderStart) {
        WindowsFields fields = new WindowsFields();
        buffer.pos(optionalHeaderStart + 36);
        fields.file_alignment = buffer.readU32();
        buffer.pos(optionalHeaderStart + 56);
        fields.sizeOfImage = buffer.readU32();
        return fields;
    }
}
