/*
 * Parses a CIE's augmentation from its string and data. It also decodes DW_EH_PE encoded pointers
 * for the personality here, for the LSDA in AugmentationData and for set_loc in
 * CallFrameInstructionIter. The string is walked one letter at a time, and each letter that
 * carries data reads it from a reader cut to the length the data announces. A missing base, an
 * omitted encoding or an unknown letter or encoding throws a RuntimeException instead of returning
 * a partial result.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

/**
 * What a CIE's "z" augmentation string and data give: the LSDA encoding ('L'), the personality
 * ('P'), the FDE address encoding ('R') and the signal-frame flag ('S').
 */
class Augmentation {
    DwEhPe lsda;
    Personality personality;
    DwEhPe fdeAddressEncoding;
    boolean isSignalTrampoline;

    /**
     * augmentationString holds the string without its zero byte; input sits at the augmentation
     * data, which this reads past.
     */
    public static Augmentation parse(Reader augmentationString, BaseAddresses bases, short addressSize,
                                     _UnwindSectionPrivate section, Reader input) {
        // Only 'z' augmentations are understood; any other first letter fails the whole CIE.
        if (augmentationString.readU8() != 'z') {
            throw new RuntimeException("UnknownAugmentation");
        }
        // The ULEB128 length cuts the data out as rest, so each letter reads only from inside it.
        Reader rest = input.split(input.readULeb128());
        Augmentation augmentation = new Augmentation();
        // Letters read their data in string order. For "zPLR", rest holds the personality encoding
        // byte and pointer, then the LSDA byte, then the R byte; 'S' reads nothing.
        while (!augmentationString.isEmpty()) {
            switch (augmentationString.readU8()) {
                case 'L':
                    augmentation.lsda = new DwEhPe(rest.readU8());
                    break;
                case 'P':
                    DwEhPe encoding = new DwEhPe(rest.readU8());
                    // Personality pointers are relative to the .eh_frame bases and have no
                    // function base, so a funcrel personality throws.
                    PointerEncodingParameters parameters = new PointerEncodingParameters(bases.ehFrame, null,
                            addressSize, section.section());
                    augmentation.personality = new Personality(encoding, parseEncodedPointer(encoding, parameters, rest));
                    break;
                case 'R':
                    augmentation.fdeAddressEncoding = new DwEhPe(rest.readU8());
                    break;
                case 'S':
                    augmentation.isSignalTrampoline = true;
                    break;
                default:
                    throw new RuntimeException("UnknownAugmentation");
            }
        }
        return augmentation;
    }

    /**
     * Reads a value in the encoding's format and adds the base its application names: the
     * position of the value in the section (pc-relative), the text, data or function base, or
     * nothing (absolute); an aligned value is first aligned to the address size.
     */
    public static Pointer parseEncodedPointer(DwEhPe encoding, PointerEncodingParameters parameters, Reader input) {
        if (encoding.value == DwEhPe.DW_EH_PE_omit) {
            throw new RuntimeException("CannotParseOmitPointerEncoding");
        }
        long base;
        // application() keeps bits 4-6 only, so the indirect bit is ignored here; it stays in the
        // returned Pointer's encoding.
        switch (encoding.application()) {
            case DwEhPe.DW_EH_PE_absptr:
                base = 0;
                break;
            case DwEhPe.DW_EH_PE_pcrel:
                // The base is taken before the value is read. Example: section base 0x1000 and a
                // value 0x20 into the section, as sdata4 -8, give 0x1000 + 0x20 - 8 = 0x1018.
                base = required(parameters.bases.section, "PcRelativePointerButSectionBaseIsUndefined")
                        + input.offsetFrom(parameters.section);
                break;
            case DwEhPe.DW_EH_PE_textrel:
                base = required(parameters.bases.text, "TextRelativePointerButTextBaseIsUndefined");
                break;
            case DwEhPe.DW_EH_PE_datarel:
                base = required(parameters.bases.data, "DataRelativePointerButDataBaseIsUndefined");
                break;
            case DwEhPe.DW_EH_PE_funcrel:
                base = required(parameters.funcBase, "FuncRelativePointerInBadContext");
                break;
            case DwEhPe.DW_EH_PE_aligned:
                // Padding is skipped until the value starts at a multiple of the address size from
                // the section's start. Example: offset 13 with size 8 gives misalignment 5, so 3
                // bytes are skipped.
                long misalignment = input.offsetFrom(parameters.section) % parameters.addressSize;
                if (misalignment != 0) {
                    input.skip(parameters.addressSize - misalignment);
                }
                base = 0;
                break;
            default:
                throw new RuntimeException("UnknownPointerEncoding");
        }

        long offset;
        // format() drops the application bits, so only the low four bits choose the width; absptr
        // reads a value of the CIE's address size.
        switch (encoding.format().value) {
            case DwEhPe.DW_EH_PE_absptr:
                offset = input.readAddress(parameters.addressSize);
                break;
            case DwEhPe.DW_EH_PE_uleb128:
                offset = input.readULeb128();
                break;
            case DwEhPe.DW_EH_PE_udata2:
                offset = input.readU16();
                break;
            case DwEhPe.DW_EH_PE_udata4:
                offset = input.readU32();
                break;
            case DwEhPe.DW_EH_PE_udata8:
                offset = input.readU64();
                break;
            case DwEhPe.DW_EH_PE_sleb128:
                offset = input.readSLeb128();
                break;
            case DwEhPe.DW_EH_PE_sdata2:
                offset = input.readI16();
                break;
            case DwEhPe.DW_EH_PE_sdata4:
                offset = input.readI32();
                break;
            case DwEhPe.DW_EH_PE_sdata8:
                offset = input.readI64();
                break;
            default:
                throw new RuntimeException("UnknownPointerEncoding");
        }
        // The sum is plain long addition, so a base plus a large offset wraps without any error.
        return new Pointer(encoding, base + offset);
    }

    private static long required(Long base, String error) {
        if (base == null) {
            throw new RuntimeException(error);
        }
        return base;
    }
}
