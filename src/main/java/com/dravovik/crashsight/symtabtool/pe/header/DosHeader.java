/*
 * Reads only e_lfanew, jumping to 0x3c whatever the cursor was, and leaves the cursor just past
 * that field.
 */
package com.dravovik.crashsight.symtabtool.pe.header;

import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;

import lombok.Data;

@Data
public class DosHeader {
    private static final int E_LFANEW = 0x3c;

    /**
     * e_lfanew, the file offset of the PE signature.
     */
    public long pePointer;

    public static DosHeader parse(ParseBuffer buffer) {
        DosHeader header = new DosHeader();
        buffer.pos(E_LFANEW);
        header.pePointer = buffer.readU32();
        return header;
    }
}
