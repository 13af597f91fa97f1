package com.dravovik.crashsight.symtabtool.pdb;

/**
 * What a .sym file written from a PDB holds: everything, only the STACK CFI lines, or nothing.
 */
public enum DumpSymType {
    DumpAll,
    DumpCfi,
    DumpNone
}
