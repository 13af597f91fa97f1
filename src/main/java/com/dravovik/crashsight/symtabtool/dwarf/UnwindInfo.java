/*
 * Bundles an object's architecture and load address with an unwind section and base addresses.
 * _new fills these from the object, sets only the eh_frame_hdr base, and passes the CPU family's
 * pointer size to the section as its address size.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

class UnwindInfo<U> {
    Arch arch;
    long loadAddress;
    U section;
    BaseAddresses bases;


    public static
    <O extends ObjectLike, U extends UnwindSectionExt>
    UnwindInfo<U> _new(O object, long ehFrameHdrSection, U unwindSectionExt) {
        UnwindInfo<U> unwindInfo = new UnwindInfo<>();
        unwindInfo.arch = object.arch();
        unwindInfo.loadAddress = object.loadAddress();
        unwindInfo.bases = new BaseAddresses().setEhFrameHdr(ehFrameHdrSection);
        Long pointerSize = unwindInfo.arch.cpuFamily().pointerSize();
        // With no known pointer size, the section keeps whatever address size it already had.
        if (pointerSize != null) {
            unwindSectionExt.setAddressSize(pointerSize.byteValue());
        }
        unwindInfo.section = unwindSectionExt;
        return unwindInfo;
    }
}
