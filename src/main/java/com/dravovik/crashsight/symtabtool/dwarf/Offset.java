package com.dravovik.crashsight.symtabtool.dwarf;

/// The "offset" call frame instruction.
class Offset {
    /**
     * Register saved at CFA plus factoredOffset times the data alignment factor.
     */
    Register register;
    /// Factored offset from CFA.
    long factoredOffset;

    public Offset(Register register, long factoredOffset) {
        this.register = register;
        this.factoredOffset = factoredOffset;
    }
}
