/*
 * Carries a single register, set once by the constructor.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

class Undefined {
    Register register;

    public Undefined(Register register) {
        this.register = register;
    }
}
