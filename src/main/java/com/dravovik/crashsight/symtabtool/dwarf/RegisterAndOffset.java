/*
 * Pairs a register with a long offset; _default returns a new pair of register 0 and offset 0.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

class RegisterAndOffset {
    Register register;
    long offset;

    public RegisterAndOffset(Register register, long offset) {
        this.register = register;
        this.offset = offset;
    }

    public static RegisterAndOffset _default(){
        return new RegisterAndOffset(new Register(0), 0);
    }
}
