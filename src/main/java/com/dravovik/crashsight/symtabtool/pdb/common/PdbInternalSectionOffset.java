package com.dravovik.crashsight.symtabtool.pdb.common;

import lombok.Data;

/**
 * An offset into a section of the image, the section numbered from 1.
 */
@Data
public class PdbInternalSectionOffset {
    private final long offset;
    private final int section;

    public static PdbInternalSectionOffset empty() {
        return new PdbInternalSectionOffset(0, 0);
    }

    public PdbInternalSectionOffset add(long delta) {
        return new PdbInternalSectionOffset(offset + delta, section);
    }
}
