package com.dravovik.crashsight.symtabtool.dwarf;

/**
 * An unwind section whose address size can be set after construction, as UnwindInfo._new does.
 */
interface UnwindSectionExt extends UnwindSection {
    /**
     * Set the size of a machine address in bytes for describing address ranges.
     */
    public void setAddressSize(byte s);
}
