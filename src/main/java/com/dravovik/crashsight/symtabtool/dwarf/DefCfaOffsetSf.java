package com.dravovik.crashsight.symtabtool.dwarf;

/// The "def_cfa_offset_sf" call frame instruction; the offset is factored.
class DefCfaOffsetSf {
    long factoredOffset;

    public DefCfaOffsetSf(long factoredOffset) {
        this.factoredOffset = factoredOffset;
    }
}
