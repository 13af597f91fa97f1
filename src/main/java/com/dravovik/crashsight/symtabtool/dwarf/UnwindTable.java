/*
 * Builds unwind rows for an FDE's address range, or for a CIE's initial instructions. The table
 * shares its UnwindContext with the caller. The current row lives in that context and is changed
 * in place, and nextStartAddress carries the location from one row to the next. Callers build it
 * with _new or newForCie, then call nextRow until it returns null. Each call feeds instructions to
 * evaluate until a set_loc or advance_loc closes the row, or the instructions run out.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

/**
 * Evaluates call frame instructions into rows, one for each advance of the location.
 */
class UnwindTable {
    long codeAlignmentFactor;
    long dataAlignmentFactor;
    /**
     * The address the next row starts at; advanceTo moves it forward.
     */
    long nextStartAddress;
    /**
     * The end given to the final row; newForCie leaves it 0.
     */
    long lastEndAddress;
    /**
     * Makes sure the final row closed by running out of instructions is returned only once.
     */
    boolean returnedLastRow = false;
    CallFrameInstructionIter instructions;
    UnwindContext ctx;

    /**
     * The rows of an FDE, from its initial address to the end of its range; the context is first
     * initialised from the FDE's CIE.
     */
    public static UnwindTable _new(UnwindSection section, BaseAddresses bases, UninitializedUnwindContext ctx,
                                   FrameDescriptionEntry fde) {
        UnwindTable table = new UnwindTable();
        table.ctx = ctx.initialize(section, bases, fde.cie);
        table.codeAlignmentFactor = fde.cie.codeAlignmentFactor;
        table.dataAlignmentFactor = fde.cie.dataAlignmentFactor;
        table.nextStartAddress = fde.initialAddress;
        // Example: initial address 0x1000 and length 0x40 make the last row end at 0x1040.
        table.lastEndAddress = fde.initialAddress + fde.len();
        table.instructions = fde.instructions(section, bases);
        return table;
    }

    /**
     * The rows of a CIE's initial instructions, which set up the initial rules.
     */
    public static UnwindTable newForCie(UnwindSection section, BaseAddresses bases, UnwindContext ctx,
                                        CommonInformationEntry cie) {
        UnwindTable table = new UnwindTable();
        // The given context is used as it is, and both addresses stay 0.
        table.ctx = ctx;
        table.codeAlignmentFactor = cie.codeAlignmentFactor;
        table.dataAlignmentFactor = cie.dataAlignmentFactor;
        table.instructions = cie.instructions(section, bases);
        return table;
    }

    /**
     * The row that the next advance of the location (or the end of the range) closes; null when
     * no row is left. The row is the context's own and changes with the next call.
     */
    public UnwindTableRow nextRow() {
        // Each row starts where the previous advance left the location.
        ctx.setStartAddress(nextStartAddress);
        while (true) {
            Object instruction = instructions.next();
            // When the instructions run out, the first call closes the open row at lastEndAddress;
            // every later call returns null.
            if (instruction == null) {
                if (returnedLastRow) {
                    return null;
                }
                ctx.row().endAddress = lastEndAddress;
                returnedLastRow = true;
                return ctx.row();
            }
            // Only SetLoc and AdvanceLoc end a row; every other instruction just updates the
            // rules.
            if (evaluate(instruction)) {
                return ctx.row();
            }
        }
    }

    /**
     * Applies one instruction to the context; true when it ends the current row.
     */
    private boolean evaluate(Object instruction) {
        if (instruction instanceof SetLoc) {
            long address = ((SetLoc) instruction).address;
            // set_loc may stay at the current location but may never move back before it.
            if (address < ctx.startAddress()) {
                throw new RuntimeException("InvalidAddressRange");
            }
            return advanceTo(address);
        } else if (instruction instanceof AdvanceLoc) {
            // Example: start 0x1000, delta 3 and code alignment 4 move the location to 0x100c.
            return advanceTo(ctx.startAddress() + ((AdvanceLoc) instruction).delta * codeAlignmentFactor);
        } else if (instruction instanceof DefCfa) {
            DefCfa defCfa = (DefCfa) instruction;
            ctx.setCfa(CfaRule.registerAndOffset(defCfa.register, defCfa.offset));
        } else if (instruction instanceof DefCfaSf) {
            DefCfaSf defCfa = (DefCfaSf) instruction;
            // The _sf forms scale by the data alignment. Example: factored offset 2 with factor -8
            // gives -16.
            ctx.setCfa(CfaRule.registerAndOffset(defCfa.register, defCfa.factoredOffset * dataAlignmentFactor));
        } else if (instruction instanceof DefCfaRegister) {
            // These two change only one part of the current CFA rule, so they need a
            // register-and-offset rule already in place.
            cfaRegisterAndOffset().register = ((DefCfaRegister) instruction).register;
        } else if (instruction instanceof DefCfaOffset) {
            cfaRegisterAndOffset().offset = ((DefCfaOffset) instruction).offset;
        } else if (instruction instanceof DefCfaOffsetSf) {
            cfaRegisterAndOffset().offset = ((DefCfaOffsetSf) instruction).factoredOffset * dataAlignmentFactor;
        } else if (instruction instanceof DefCfaExpression) {
            ctx.setCfa(CfaRule.expression(((DefCfaExpression) instruction).expression));
        } else if (instruction instanceof Undefined) {
            ctx.setRegisterRule(((Undefined) instruction).register, RegisterRule.undefined());
        } else if (instruction instanceof SameValue) {
            ctx.setRegisterRule(((SameValue) instruction).register, RegisterRule.sameValue());
        } else if (instruction instanceof Offset) {
            Offset offset = (Offset) instruction;
            // Example: factored offset 3 with data alignment -4 saves the register at CFA - 12.
            ctx.setRegisterRule(offset.register, RegisterRule.offset(offset.factoredOffset * dataAlignmentFactor));
        } else if (instruction instanceof OffsetExtendedSf) {
            OffsetExtendedSf offset = (OffsetExtendedSf) instruction;
            ctx.setRegisterRule(offset.register, RegisterRule.offset(offset.factoredOffset * dataAlignmentFactor));
        } else if (instruction instanceof ValOffset) {
            ValOffset offset = (ValOffset) instruction;
            ctx.setRegisterRule(offset.register, RegisterRule.valueOffset(offset.factoredOffset * dataAlignmentFactor));
        } else if (instruction instanceof ValOffsetSf) {
            ValOffsetSf offset = (ValOffsetSf) instruction;
            ctx.setRegisterRule(offset.register, RegisterRule.valueOffset(offset.factoredOffset * dataAlignmentFactor));
        } else if (instruction instanceof DwCfaRegister) {
            DwCfaRegister register = (DwCfaRegister) instruction;
            ctx.setRegisterRule(register.destRegister, RegisterRule.register(register.srcRegister));
        } else if (instruction instanceof DwCfaExpression) {
            DwCfaExpression expression = (DwCfaExpression) instruction;
            ctx.setRegisterRule(expression.register, RegisterRule.expression(expression.expression));
        } else if (instruction instanceof ValExpression) {
            ValExpression expression = (ValExpression) instruction;
            ctx.setRegisterRule(expression.register, RegisterRule.valExpression(expression.expression));
        } else if (instruction instanceof Restore) {
            Register register = ((Restore) instruction).register;
            RegisterRule initial = ctx.getInitialRule(register);
            if (initial == null) {
                // the initial rules are what is being evaluated
                throw new RuntimeException("CfiInstructionInInvalidContext");
            }
            // The initial rule is copied, so later changes to the row cannot alter the initial
            // rules.
            ctx.setRegisterRule(register, initial._clone());
        } else if (instruction instanceof RememberState) {
            ctx.pushRow();
        } else if (instruction instanceof RestoreState) {
            // The bottom stack entry is the row in use, so at least two entries are needed to have
            // a remembered state to go back to.
            if (ctx.stack().length <= 1) {
                throw new RuntimeException("PopWithEmptyStack");
            }
            // the location stays where it is
            long startAddress = ctx.startAddress();
            ctx.popRow();
            ctx.setStartAddress(startAddress);
        } else if (instruction instanceof ArgsSize) {
            // The args size is stored on the current row and is not a register rule.
            ctx.row().savedArgsSize = ((ArgsSize) instruction).size;
        }
        // Nop and any other instruction type change nothing and leave the row open.
        return false;
    }

    private boolean advanceTo(long address) {
        nextStartAddress = address;
        // Closes the current row at the new address, which is also where the next row starts.
        ctx.row().endAddress = address;
        return true;
    }

    private RegisterAndOffset cfaRegisterAndOffset() {
        // An expression CFA has no register or offset to change, so this throws.
        if (ctx.cfa().registerAndOffset == null) {
            throw new RuntimeException("CfiInstructionInInvalidContext");
        }
        return ctx.cfa().registerAndOffset;
    }
}
