package com.dravovik.crashsight.symtabtool.dwarf;

/// The "register" call frame instruction: destRegister is saved in srcRegister.
class DwCfaRegister {
    Register destRegister;
    Register srcRegister;

    public DwCfaRegister(Register destRegister, Register srcRegister) {
        this.destRegister = destRegister;
        this.srcRegister = srcRegister;
    }
}
