package com.dravovik.crashsight.symtabtool.dwarf;

interface _UnwindSectionPrivate {
    /**
     * A reader over the whole section; pc-relative pointers are measured from its start.
     */
    Reader section();
}
