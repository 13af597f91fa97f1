package com.dravovik.crashsight.symtabtool.pe.header;

import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;

import lombok.Data;

/**
 * The DOS, COFF and optional headers of a PE image.
 */
@Data
public class Header {
    private DosHeader dosHeader;
    private CoffHeader coffHeader;
    private OptionalHeader optionalHeader;

    public static Header parse(ParseBuffer buffer) {
        Header header = new Header();
        header.dosHeader = DosHeader.parse(buffer);
        // The COFF header follows the 4-byte PE signature, the optional header the COFF header.
        buffer.pos(header.dosHeader.pePointer + 4);
        header.coffHeader = CoffHeader.parse(buffer);
        header.optionalHeader = OptionalHeader.parse(buffer);
        return header;
    }
}
