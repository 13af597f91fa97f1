package com.dravovik.crashsight.symtabtool.dwarf;

interface UnwindSection extends _UnwindSectionPrivate {

    /**
     * Returns an iterator over the CFI entries in this section.
     */
    public default CfiEntriesIter entries(BaseAddresses bases) {
        CfiEntriesIter entriesIter = new CfiEntriesIter();
        entriesIter.section = this;
        entriesIter.bases = bases;
        // Iterates over a clone of the section reader, so reading entries does not move the
        // section's own reader.
        entriesIter.input = this.section()._clone();
        return entriesIter;
    }
}
