package com.dravovik.crashsight.symtabtool.dwarf;

/// The "val_offset_sf" call frame instruction; the signed offset is factored.
class ValOffsetSf {
    Register register;
    long factoredOffset;

    public ValOffsetSf(Register register, long factoredOffset) {
        this.register = register;
        this.factoredOffset = factoredOffset;
    }
}
