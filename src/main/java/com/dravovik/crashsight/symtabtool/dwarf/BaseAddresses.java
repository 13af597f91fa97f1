package com.dravovik.crashsight.symtabtool.dwarf;

/**
 * The base addresses that encoded pointers of .eh_frame_hdr and .eh_frame are relative to.
 */
class BaseAddresses {
    public SectionBaseAddresses ehFrameHdr = new SectionBaseAddresses();
    public SectionBaseAddresses ehFrame = new SectionBaseAddresses();

    public BaseAddresses setEhFrameHdr(long address) {
        ehFrameHdr.section = address;
        return this;
    }
}
