/*
 * Carries a single register, set once by the constructor.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

class Restore {
    Register register;

    public Restore(Register register) {
        this.register = register;
    }
}
