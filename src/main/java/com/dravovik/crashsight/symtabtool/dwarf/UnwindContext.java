package com.dravovik.crashsight.symtabtool.dwarf;

/**
 * Stack of unwind rows; reset leaves exactly one default row at the bottom, and the top row is the
 * one being built.
 */
class UnwindContext {
    /**
     * Room for the bottom row plus three pushed rows.
     */
    public static final int MAX_UNWIND_STACK_DEPTH = 4;
    UnwindTableRow[] stackStorage = new UnwindTableRow[MAX_UNWIND_STACK_DEPTH];
    long stackLen = 0;
    RegisterRuleMap initialRules ;
    boolean isInitialized = false;

    public UnwindContext() {
        // initialRules must exist before reset, because reset clears it.
        this.initialRules = RegisterRuleMap._default();
        reset();
    }

    public void reset() {
        this.stackLen = 0;
        // Cannot fail, since stackLen was just set to 0.
        boolean ret = this.tryPush(UnwindTableRow._default());
        assert ret;
        this.initialRules.clear();
        this.isInitialized = false;

        // Ensure we are in a known-good state.
        assertFullyUninitialized();
    }

    public boolean tryPush(UnwindTableRow row) {
        if (this.stackLen < MAX_UNWIND_STACK_DEPTH) {
            this.stackStorage[(int)this.stackLen] = row;
            this.stackLen = this.stackLen + 1;
            return true;
        } else {
            return false;
        }
    }

    public void assertFullyUninitialized() {
        assert !this.isInitialized;
        assert this.initialRules.rules().length == 0;
        assert this.stack().length == 1;
        assert this.stack()[0].isDefault();
    }

    /**
     * Returns a new array of the live slots; the row objects in it are shared with the stack.
     */
    UnwindTableRow[] stack (){
        UnwindTableRow[] rows = new UnwindTableRow[(int)this.stackLen];
        System.arraycopy(this.stackStorage,0, rows,0,(int)this.stackLen);
        return rows;
    }

    /**
     * Top of the stack; every setter below modifies this row.
     */
    public UnwindTableRow row() {
        return this.stack()[(int)(this.stackLen - 1)];
    }

    /**
     * Set the start address of the row describing how to unwind the current
     * frame.
     */
    public void setStartAddress(long address) {
        this.row().startAddress = address;
    }

    /**
     * Get the start address of the row describing how to unwind the current
     * frame.
     */
    public long startAddress() {
        return this.row().startAddress;
    }

    /**
     * Set or change the CFA register and offset when evaluating a CFI
     * instruction to build the unwind table row for the current frame.
     */
    public void setCfa(CfaRule rule) {
        this.row().cfa = rule;
    }

    /**
     * Get the CFA rule of the current row.
     */
    public CfaRule cfa() {
        return this.row().cfa;
    }
    /**
     * Set the rule for a register when evaluating a CFI instruction to build
     * the unwind table row for the current frame.
     *
     * Throws if there are already `MAX_RULES` register rules in the row.
     */
    public void setRegisterRule(Register register, RegisterRule rule) {
        this.row().registers.set(register, rule);
    }

    /**
     * Get an initial register rule.
     *
     * Returns null when the initial rules have not been saved yet, and an
     * undefined rule when the given register has no initial rule.
     */
    public RegisterRule getInitialRule(Register register) {
        if (!this.isInitialized) {
            return null;
        }
        return this.initialRules.get(register);
    }

    /**
     * Save the current row on the unwinding stack. Throws if there is not
     * sufficient room on the stack.
     */
    public void pushRow() {
        // Pushes a copy, so later changes to the current row leave the saved row intact.
        boolean ret = this.tryPush(this.row()._clone());
        if (!ret) {
            throw new RuntimeException("CfiStackFull");
        }
    }

    /**
     * Pop the current row off the unwinding stack and restore the caller frame
     * to the state that is described by the new current row.
     *
     * The bottom row describing the initial rules must not be popped.
     */
    public void popRow() {
        assert(this.stack().length > 1);
        // The popped row stays in storage until the next push overwrites it.
        this.stackLen = this.stackLen - 1;
    }
    /**
     * Save the current register rules as the initial rules for this stack of
     * unwind table rows.
     *
     * Must not be called twice without a call to reset() in between.
     */
    public void saveInitialRules() {
        assert(!this.isInitialized);
        // A copy, so later instructions that change the row do not alter the saved initial rules.
        this.initialRules = this.row().registers._clone();
        this.isInitialized = true;
    }

}
