/*
 * Holds one unwind-table row: its address range, saved-args size, and CFA and register rules.
 * _default builds a row with zero addresses and default rules, isDefault tests for that state, and
 * _clone copies the row, passing cfa and registers through their own _clone.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

/**
 * One row of an unwind table: for addresses in [startAddress, endAddress), the CFA rule and the
 * register rules.
 */
class UnwindTableRow {
    long startAddress;
    long endAddress;
    long savedArgsSize;
    CfaRule cfa;
    RegisterRuleMap registers;

    public static UnwindTableRow _default() {
        UnwindTableRow row = new UnwindTableRow();
        row.cfa = CfaRule._default();
        row.registers = RegisterRuleMap._default();
        return row;
    }

    public boolean isDefault() {
        // Dereferences cfa and registers, so the row must come from _default or _clone; the bare
        // constructor leaves both null.
        return startAddress == 0 && endAddress == 0 && savedArgsSize == 0 && cfa.isDefault() && registers.isDefault();
    }

    public UnwindTableRow _clone() {
        UnwindTableRow row = new UnwindTableRow();
        row.startAddress = startAddress;
        row.endAddress = endAddress;
        row.savedArgsSize = savedArgsSize;
        row.cfa = cfa._clone();
        row.registers = registers._clone();
        return row;
    }
}
