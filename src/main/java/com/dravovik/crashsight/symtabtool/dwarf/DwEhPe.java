package com.dravovik.crashsight.symtabtool.dwarf;

/**
 * A DW_EH_PE pointer encoding byte: the value's format in the low four bits, its application in
 * bits 4-6 and the indirect flag in bit 7. 0xff (DW_EH_PE_omit) means no value.
 */
class DwEhPe {
    static final int DW_EH_PE_omit = 0xff;

    static final int DW_EH_PE_absptr = 0x00;
    static final int DW_EH_PE_uleb128 = 0x01;
    static final int DW_EH_PE_udata2 = 0x02;
    static final int DW_EH_PE_udata4 = 0x03;
    static final int DW_EH_PE_udata8 = 0x04;
    static final int DW_EH_PE_sleb128 = 0x09;
    static final int DW_EH_PE_sdata2 = 0x0a;
    static final int DW_EH_PE_sdata4 = 0x0b;
    static final int DW_EH_PE_sdata8 = 0x0c;

    static final int DW_EH_PE_pcrel = 0x10;
    static final int DW_EH_PE_textrel = 0x20;
    static final int DW_EH_PE_datarel = 0x30;
    static final int DW_EH_PE_funcrel = 0x40;
    static final int DW_EH_PE_aligned = 0x50;

    static final int DW_EH_PE_indirect = 0x80;

    final int value;

    DwEhPe(int value) {
        this.value = value & 0xff;
    }

    public boolean isIndirect() {
        return (value & DW_EH_PE_indirect) != 0;
    }

    /**
     * The format alone, as an encoding that is applied absolutely.
     */
    public DwEhPe format() {
        return new DwEhPe(value & 0x0f);
    }

    public int application() {
        return value & 0x70;
    }
}
