package com.dravovik.crashsight.symtabtool.dwarf;

/// The "def_cfa_sf" call frame instruction; the offset is factored by the data alignment.
class DefCfaSf {
    Register register;
    long factoredOffset;

    public DefCfaSf(Register register, long factoredOffset) {
        this.register = register;
        this.factoredOffset = factoredOffset;
    }
}
