package com.dravovik.crashsight.symtabtool.dwarf;

/// The "def_cfa_offset" call frame instruction.
class DefCfaOffset {
    long offset;

    public DefCfaOffset(long offset) {
        this.offset = offset;
    }
}
