/*
 * Stores a decoded pointer value in direct or in indirect, depending on whether the encoding is
 * indirect; the other field stays null.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

class Pointer {
    Long direct;
    Long indirect;

    public Pointer(DwEhPe encoding, long value) {
        if (encoding.isIndirect()) {
            this.indirect = value;
            this.direct = null;
        } else {
            this.direct = value;
            this.indirect = null;
        }
    }
    /**
     * Returns whichever field is set, so callers lose the direct/indirect distinction.
     */
    public long into() {
        if (direct != null){
            return direct;
        }else {
            return indirect;
        }
    }
}
