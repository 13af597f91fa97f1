/*
 * Unchecked exception carrying only a message, so throwing it needs no throws clause.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

class UnknownCallFrameInstruction extends RuntimeException {
    public UnknownCallFrameInstruction(String message) {
        super(message);
    }
}
