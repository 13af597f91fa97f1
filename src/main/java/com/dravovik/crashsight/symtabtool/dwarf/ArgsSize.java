package com.dravovik.crashsight.symtabtool.dwarf;

/// The "GNU_args_size" call frame instruction.
class ArgsSize {
    long size;

    public ArgsSize(long size) {
        this.size = size;
    }
}
