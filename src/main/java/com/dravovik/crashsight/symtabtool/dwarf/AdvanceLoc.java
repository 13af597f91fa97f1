package com.dravovik.crashsight.symtabtool.dwarf;

/// The "advance_loc" call frame instructions: a delta in code alignment units.
class AdvanceLoc {
    long delta;

    public AdvanceLoc(long delta) {
        this.delta = delta;
    }
}
