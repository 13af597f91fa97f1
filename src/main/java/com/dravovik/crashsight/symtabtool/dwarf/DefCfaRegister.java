package com.dravovik.crashsight.symtabtool.dwarf;

/// The "def_cfa_register" call frame instruction.
class DefCfaRegister {
    Register register;

    public DefCfaRegister(Register register) {
        this.register = register;
    }
}
