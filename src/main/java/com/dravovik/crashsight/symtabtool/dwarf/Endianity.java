package com.dravovik.crashsight.symtabtool.dwarf;

/**
 * The byte order of a Reader.
 */
enum Endianity {
    Little,
    Big
}
