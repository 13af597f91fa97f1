package com.dravovik.crashsight.symtabtool.pe.header;

import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;

import lombok.Data;

@Data
public class DosHeader {
    private static final int E_LFANEW = 0x3c;

    public int signature;
    /**
     * e_lfanew, the file offset of the PE signature.
     */
    public long pePointer;

    public static DosHeader parse(ParseBuffer buffer) {
        DosHeader header = new DosHeader();
        buffer.pos(0);
        header.signature = buffer.readU16();
        buffer.pos(E_LFANEW);
        header.pePointer = buffer.readU32();
        return header;
    }
}
