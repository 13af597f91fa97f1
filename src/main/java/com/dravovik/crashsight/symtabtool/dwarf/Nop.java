package com.dravovik.crashsight.symtabtool.dwarf;

/// The "no op" call frame instruction.
class Nop {
}
