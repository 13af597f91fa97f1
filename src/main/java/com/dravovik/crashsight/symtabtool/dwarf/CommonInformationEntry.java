package com.dravovik.crashsight.symtabtool.dwarf;

/// A Common Information Entry.
class CommonInformationEntry {
    /// Offset into .eh_frame
    Long offset;
    /// The length of this CIE in bytes
    Long length;
    Format format;
    short version;
    /**
     * Null when the augmentation string is empty.
     */
    Augmentation augmentation;
    short addressSize;
    short segmentSize;
    long codeAlignmentFactor;
    long dataAlignmentFactor;
    Register returnAddressRegister;
    Reader initialInstructions;

    /**
     * Parses the fields after the length and the CIE id: version, augmentation string, address
     * and segment size (version 4; otherwise addressSize and 0), alignment factors, return address
     * register, augmentation data; what remains is the initial instructions.
     */
    public static CommonInformationEntry parseRest(Long offset, Long length, Format format, Reader rest,
                                                   _UnwindSectionPrivate section, BaseAddresses bases, short addressSize) {
        CommonInformationEntry cie = new CommonInformationEntry();
        cie.offset = offset;
        cie.length = length;
        cie.format = format;
        cie.version = rest.readU8();
        if (cie.version != 1 && cie.version != 3 && cie.version != 4) {
            throw new RuntimeException("UnknownVersion(" + cie.version + ")");
        }
        Reader augmentationString = rest.readNullTerminatedSlice();
        if (cie.version == 4) {
            cie.addressSize = rest.readU8();
            cie.segmentSize = rest.readU8();
        } else {
            cie.addressSize = addressSize;
            cie.segmentSize = 0;
        }
        cie.codeAlignmentFactor = rest.readULeb128();
        cie.dataAlignmentFactor = rest.readSLeb128();
        cie.returnAddressRegister = new Register((int) (cie.version == 1 ? rest.readU8() : rest.readULeb128()));
        if (!augmentationString.isEmpty()) {
            cie.augmentation = Augmentation.parse(augmentationString, bases, cie.addressSize, section, rest);
        }
        cie.initialInstructions = rest;
        return cie;
    }

    /// Return an iterator for the CFI instructions that give this CIE's initial rules.
    public CallFrameInstructionIter instructions(_UnwindSectionPrivate section, BaseAddresses bases) {
        return new CallFrameInstructionIter(initialInstructions,
                augmentation == null ? null : augmentation.fdeAddressEncoding,
                new PointerEncodingParameters(bases.ehFrame, null, addressSize, section.section()));
    }
}
