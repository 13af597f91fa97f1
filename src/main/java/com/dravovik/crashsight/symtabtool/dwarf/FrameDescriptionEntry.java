/*
 * Holds one Frame Description Entry and decodes its body once the header values (offset, length,
 * format, CIE offset) are passed in. parseRest finds the owning CIE in a map keyed by CIE offset,
 * then consumes the input in a fixed order: optional segment selector, initial address and range,
 * optional augmentation data, leaving the rest of the reader as the call frame instructions. The
 * CIE's segment size, address size and augmentation drive every read. instructions and rows reuse
 * the stored CIE and reader to walk or tabulate those instructions.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

import com.dravovik.crashsight.symtabtool.common.Pair;

import java.util.Map;

/// A Frame Description Entry.
class FrameDescriptionEntry {
    /// Offset into .eh_frame
    Long offset;
    /// The length of this FDE in bytes
    Long length;
    /// Whether this FDE is 32- or 64-bit DWARF
    Format format;
    /**
     * The owning CIE; its augmentation and address size decide how the address fields and
     * instructions are decoded.
     */
    CommonInformationEntry cie;
    /// The initial segment selector
    Long initialSegment;
    /// The initial address
    Long initialAddress;
    /// The number of bytes of program instructions described by this FDE
    Long addressRange;
    /// Augmentation data
    AugmentationData augmentation;
    /// The call frame instructions of this FDE
    Reader instructions;

    public FrameDescriptionEntry(Long offset,
                                 Long length,
                                 Format format,
                                 CommonInformationEntry cie,
                                 Long initialSegment,
                                 Long initialAddress,
                                 Long addressRange,
                                 AugmentationData augmentation,
                                 Reader instructions) {
        this.offset = offset;
        this.length = length;
        this.format = format;
        this.cie = cie;
        this.initialSegment = initialSegment;
        this.initialAddress = initialAddress;
        this.addressRange = addressRange;
        this.augmentation = augmentation;
        this.instructions = instructions;
    }

    public static FrameDescriptionEntry parseRest(Long offset, Long length, Format format,
                                Long cie_offset, Reader input, _UnwindSectionPrivate section,
                                BaseAddresses bases, Map<Long, CommonInformationEntry> cies) {

        // An unknown CIE offset yields null rather than an exception, so callers must check the
        // result.
        CommonInformationEntry cie = cies.get(cie_offset);
        if(cie == null){
            return null;
        }

        // Stays 0 when the CIE declares no segment selector, and then no bytes are consumed.
        long segment_size = 0;
        if(cie.segmentSize > 0){
            segment_size = input.readAddress(cie.segmentSize);
        }

        // Encoded pointers are resolved against the .eh_frame base and the section being parsed;
        // the second argument is null.
        PointerEncodingParameters parameters = new PointerEncodingParameters(
                bases.ehFrame,
                null,
                cie.addressSize,
                section.section());

        Pair<Long, Long> result = parseAddress(input, cie, parameters);
        long initial_address = result.getKey();
        long address_range = result.getValue();

        AugmentationData augmentations = null;
        if(cie.augmentation != null) {
            augmentations = AugmentationData.parse(cie.augmentation, parameters, input);
        }

        // input is stored after all the reads above, so it now starts at the first call frame
        // instruction.
        return new FrameDescriptionEntry(offset,
                length,
                format,
                cie,
                segment_size,
                initial_address,
                address_range,
                augmentations,
                input);

    }

    public static Pair<Long, Long> parseAddress(Reader input, CommonInformationEntry cie,
                                                PointerEncodingParameters base_parameters) {
        DwEhPe fde_address_encoding = null;
        if(cie.augmentation != null) {
            fde_address_encoding = cie.augmentation.fdeAddressEncoding;
        }
        // With an encoding, the initial address is decoded with it in full and the range with only
        // the result of format(); the second value is the one stored as addressRange, despite the
        // local name end.
        if(fde_address_encoding != null) {
            Pointer initial_address = Augmentation.parseEncodedPointer(fde_address_encoding,
                    base_parameters, input);
            assert initial_address != null;
            long start = initial_address.into();

            Pointer range = Augmentation.parseEncodedPointer(
                    fde_address_encoding.format(),
                    base_parameters,
                    input);
            assert range != null;
            long end = range.into();
            return new Pair<Long, Long>(start, end);
        }else{
            // Without an augmentation encoding both values are raw addresses of the CIE's address
            // size; Java evaluates arguments left to right, so the initial address is read before
            // the range.
            return new Pair<Long, Long>(input.readAddress(cie.addressSize), input.readAddress(cie.addressSize));
        }

    }

    /// Return an iterator for the CFI instructions in this FDE.
    public CallFrameInstructionIter instructions(
            UnwindSection section,
            BaseAddresses bases){

        // Same encoding choice as parseAddress, so the iterator decodes address operands the way
        // the header was decoded.
        DwEhPe addr_encoding = null;
        if(cie.augmentation != null){
            addr_encoding = cie.augmentation.fdeAddressEncoding;
        }

        return new CallFrameInstructionIter(instructions,
                addr_encoding,
                new PointerEncodingParameters(bases.ehFrame,
                        null,
                        cie.addressSize,
                        section.section()
                )
        );
    }

    public UnwindTable rows(UnwindSection section,
                     BaseAddresses bases,
                     UninitializedUnwindContext ctx) {
        return UnwindTable._new(section, bases, ctx, this);
    }

    /// Return the address range covered by this FDE.
    public long len() {
        // Returns the byte count of the covered range, not an end address; unboxing throws
        // NullPointerException if addressRange is null.
        return addressRange;
    }
}
