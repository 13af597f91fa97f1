package com.dravovik.crashsight.symtabtool.dwarf;

/// Whether the format of a DWARF value, or set of values, is 32- or 64-bit.
enum Format {
    /// 64-bit DWARF
    Dwarf64(8),
    /// 32-bit DWARF
    Dwarf32(4),
    ;
    /**
     * Size in bytes of this format: 8 for Dwarf64, 4 for Dwarf32.
     */
    private final int val;

    Format(int val) {
        this.val = val;
    }
}
