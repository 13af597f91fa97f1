/*
 * Wraps a register number; the no-argument constructor gives register 0.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

class Register {
    public int val;
    public Register(){
        this(0);
    }
    public Register(int val) {
        this.val = val;
    }

    public Register _clone() {
        return new Register(val);
    }
}
