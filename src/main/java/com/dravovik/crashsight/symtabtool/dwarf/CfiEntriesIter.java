package com.dravovik.crashsight.symtabtool.dwarf;

/**
 * The CIEs and FDEs of an unwind section, read from input.
 */
class CfiEntriesIter {
    UnwindSection section;
    BaseAddresses bases;
    Reader input;
}
