/*
 * Decodes call frame instructions one at a time into small instruction objects, which
 * UnwindTable.evaluate dispatches on by their type. The high two bits of the opcode byte pick the
 * three packed instructions, whose operand is the low six bits. Otherwise the whole byte selects
 * an extended opcode, whose operands follow as ULEB128, SLEB128, fixed-size integers or an encoded
 * address. The reader is consumed as instructions are returned, so next must be called in order
 * until it returns null.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

/**
 * Decodes call frame instructions (DWARF 4 section 6.4.2, with DW_CFA_GNU_args_size and
 * DW_CFA_GNU_negative_offset_extended) from a copy of its input.
 */
class CallFrameInstructionIter {
    /**
     * Values of the opcode's top two bits; 0 in those bits means the whole byte is the opcode.
     */
    private static final int DW_CFA_advance_loc = 0x40;
    private static final int DW_CFA_offset = 0x80;
    private static final int DW_CFA_restore = 0xc0;

    Reader input;
    DwEhPe addressEncoding;
    PointerEncodingParameters parameters;

    public CallFrameInstructionIter(Reader input, DwEhPe addressEncoding, PointerEncodingParameters parameters) {
        // Working on a clone leaves the caller's reader unread, so a CIE's initial instructions
        // can be decoded again for each table.
        this.input = input._clone();
        this.addressEncoding = addressEncoding;
        this.parameters = parameters;
    }

    /**
     * The next instruction, or null at the end of the input. Throws UnknownCallFrameInstruction
     * for an opcode DWARF does not define.
     */
    public Object next() {
        if (input.isEmpty()) {
            return null;
        }
        int instruction = input.readU8();
        // Example: 0x45 is advance_loc with delta 5, and 0x86 is offset for register 6, followed
        // by a ULEB128 factored offset.
        int operand = instruction & 0x3f;
        switch (instruction & 0xc0) {
            case DW_CFA_advance_loc:
                return new AdvanceLoc(operand);
            case DW_CFA_offset:
                return new Offset(new Register(operand), input.readULeb128());
            case DW_CFA_restore:
                return new Restore(new Register(operand));
            default:
                break;
        }
        switch (instruction) {
            case 0x00:
                return new Nop();
            case 0x01:
                // Without an augmentation address encoding, set_loc carries a raw address of the
                // CIE's address size; with one, the value goes through the same pointer decoding
                // as the personality.
                return new SetLoc(addressEncoding == null ? input.readAddress(parameters.addressSize)
                        : Augmentation.parseEncodedPointer(addressEncoding, parameters, input).into());
            case 0x02:
                // advance_loc1, 2 and 4 read a 1-, 2- or 4-byte unsigned delta, still in code
                // alignment units.
                return new AdvanceLoc(input.readU8());
            case 0x03:
                return new AdvanceLoc(input.readU16());
            case 0x04:
                return new AdvanceLoc(input.readU32());
            case 0x05:
                return new Offset(register(), input.readULeb128());
            case 0x06:
                return new Restore(register());
            case 0x07:
                return new Undefined(register());
            case 0x08:
                return new SameValue(register());
            case 0x09:
                return new DwCfaRegister(register(), register());
            case 0x0a:
                return new RememberState();
            case 0x0b:
                return new RestoreState();
            case 0x0c:
                return new DefCfa(register(), input.readULeb128());
            case 0x0d:
                return new DefCfaRegister(register());
            case 0x0e:
                return new DefCfaOffset(input.readULeb128());
            case 0x0f:
                return new DefCfaExpression(expression());
            case 0x10:
                return new DwCfaExpression(register(), expression());
            case 0x11:
                return new OffsetExtendedSf(register(), input.readSLeb128());
            case 0x12:
                return new DefCfaSf(register(), input.readSLeb128());
            case 0x13:
                return new DefCfaOffsetSf(input.readSLeb128());
            case 0x14:
                return new ValOffset(register(), input.readULeb128());
            case 0x15:
                return new ValOffsetSf(register(), input.readSLeb128());
            case 0x16:
                return new ValExpression(register(), expression());
            case 0x2e:
                return new ArgsSize(input.readULeb128());
            case 0x2f:
                // The GNU negative form reads an unsigned value and negates it, so it is evaluated
                // exactly like the signed offset_extended_sf.
                return new OffsetExtendedSf(register(), -input.readULeb128());
            default:
                // Opcodes from 0x17 to 0x2d, and anything above 0x2f in the extended range, end
                // decoding with this exception.
                throw new UnknownCallFrameInstruction(String.format("UnknownCallFrameInstruction(0x%02x)", instruction));
        }
    }

    private Register register() {
        // The ULEB128 register number is narrowed to int, so a value beyond int range is
        // truncated.
        return new Register((int) input.readULeb128());
    }

    /**
     * Passes over the ULEB128-sized expression block; Expression holds none of its bytes.
     */
    private Expression expression() {
        input.skip(input.readULeb128());
        return new Expression();
    }
}
