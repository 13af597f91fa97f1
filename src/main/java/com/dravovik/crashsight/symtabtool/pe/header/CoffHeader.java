package com.dravovik.crashsight.symtabtool.pe.header;

import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;
import com.dravovik.crashsight.symtabtool.pe.Section;

import lombok.Data;

@Data
public class CoffHeader {
    private int machine;
    private int numberOfSections;
    private long timeDateStamp;
    private int size_of_optional_header;

    public static CoffHeader parse(ParseBuffer buffer) {
        CoffHeader header = new CoffHeader();
        header.machine = buffer.readU16();
        header.numberOfSections = buffer.readU16();
        header.timeDateStamp = buffer.readU32();
        // the symbol table pointer and symbol count lie between
        buffer.pos(buffer.pos() + 8);
        header.size_of_optional_header = buffer.readU16();
        // the characteristics end the header
        buffer.pos(buffer.pos() + 2);
        return header;
    }

    /**
     * Reads the numberOfSections section headers that start at offset.
     */
    public Section[] parseSection(ParseBuffer buffer, long offset) {
        buffer.pos(offset);
        Section[] sections = new Section[numberOfSections];
        for (int i = 0; i < numberOfSections; i++) {
            sections[i] = Section.parse(buffer);
        }
        return sections;
    }
}
