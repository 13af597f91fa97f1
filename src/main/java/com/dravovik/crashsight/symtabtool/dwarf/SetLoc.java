/*
 * Carries a single address value, set once by the constructor.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

class SetLoc {
    long address;

    public SetLoc(long address) {
        this.address = address;
    }
}
