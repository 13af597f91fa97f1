package com.dravovik.crashsight.symtabtool.dwarf;

/**
 * Holds a personality pointer together with its DwEhPe encoding.
 */
class Personality {
    DwEhPe encoding;
    Pointer pointer;

    public Personality(DwEhPe encoding, Pointer pointer) {
        this.encoding = encoding;
        this.pointer = pointer;
    }
}
