package com.dravovik.crashsight.symtabtool.dwarf;

/**
 * Holds the DwEhPe encoding named lsda together with a Pointer.
 */
class Personality {
    DwEhPe lsda;
    Pointer pointer;

    public Personality(DwEhPe lsda, Pointer pointer) {
        this.lsda = lsda;
        this.pointer = pointer;
    }
}
