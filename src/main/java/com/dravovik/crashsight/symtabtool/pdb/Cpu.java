package com.dravovik.crashsight.symtabtool.pdb;

/**
 * toString gives the Breakpad arch name that goes into MODULE lines and .sym file names.
 */
public enum Cpu {
    X86("x86"),
    X86_64("x86_64"),
    Unknown("unknown");

    private final String breakpadName;

    Cpu(String breakpadName) {
        this.breakpadName = breakpadName;
    }

    @Override
    public String toString() {
        return breakpadName;
    }
}
