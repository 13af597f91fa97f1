package com.dravovik.crashsight.symtabtool.dwarf;

/// The "def_cfa" call frame instruction.
class DefCfa {
    Register register;
    long offset;

    public DefCfa(Register register, long offset) {
        this.register = register;
        this.offset = offset;
    }
}
