/*
 * Carries a single register, set once by the constructor.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

class SameValue {
    Register register;

    public SameValue(Register register) {
        this.register = register;
    }
}
