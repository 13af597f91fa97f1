package com.dravovik.crashsight.symtabtool.pdb.dbi;

/**
 * The machine field of a COFF header or of a PDB's DBI header.
 */
public enum MachineType {
    X86,
    Amd64,
    Ia64,
    Unknown;

    public static MachineType fromInt(int value) {
        switch (value) {
            case 0x14c:
                return X86;
            case 0x8664:
                return Amd64;
            case 0x200:
                return Ia64;
            default:
                return Unknown;
        }
    }
}
