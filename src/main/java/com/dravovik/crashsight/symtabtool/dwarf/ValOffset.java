package com.dravovik.crashsight.symtabtool.dwarf;

/// The "val_offset" call frame instruction; the offset is factored.
class ValOffset {
    Register register;
    long factoredOffset;

    public ValOffset(Register register, long factoredOffset) {
        this.register = register;
        this.factoredOffset = factoredOffset;
    }
}
