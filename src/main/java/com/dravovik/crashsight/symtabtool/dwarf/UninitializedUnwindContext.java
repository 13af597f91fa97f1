/*
 * Builds the initial register rules for a common information entry: a used context is reset first,
 * since saveInitialRules asserts it is not initialized, then every row of an UnwindTable built
 * with this context is drawn until nextRow returns null, and the resulting rules are saved.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

class UninitializedUnwindContext extends UnwindContext {
    public UnwindContext initialize(UnwindSection section, BaseAddresses bases, CommonInformationEntry cie) {
        if (this.isInitialized) {
            this.reset();
        }
        UnwindTable iter = UnwindTable.newForCie(section, bases, this, cie);
        while (true) {
            UnwindTableRow unwindTableRow = iter.nextRow();
            if (unwindTableRow == null) {
                break;
            }
        }
        this.saveInitialRules();
        return this;
    }
}
