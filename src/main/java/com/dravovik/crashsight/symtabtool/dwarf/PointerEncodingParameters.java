/*
 * Bundles the inputs for decoding an encoded pointer: section base addresses, a function base, the
 * address size and the section reader.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

class PointerEncodingParameters {
    SectionBaseAddresses bases;
    Long funcBase;
    short addressSize;
    Reader section;

    public PointerEncodingParameters(SectionBaseAddresses bases, Long funcBase, short addressSize, Reader section) {
        this.bases = bases;
        this.funcBase = funcBase;
        this.addressSize = addressSize;
        this.section = section;
    }
}
