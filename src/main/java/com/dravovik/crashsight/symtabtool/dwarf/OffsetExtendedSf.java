package com.dravovik.crashsight.symtabtool.dwarf;

/// The "offset_extended_sf" call frame instruction.
class OffsetExtendedSf {
    /**
     * Register saved at CFA plus factoredOffset times the data alignment factor; this offset is
     * signed.
     */
    Register register;
    /// Factored offset from CFA
    long factoredOffset;

    public OffsetExtendedSf(Register register, long factoredOffset) {
        this.register = register;
        this.factoredOffset = factoredOffset;
    }
}
