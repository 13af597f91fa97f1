package com.dravovik.crashsight.symtabtool.pdb.symbol;

import com.dravovik.crashsight.symtabtool.pdb.module.source.Source;

import lombok.Data;

/**
 * A procedure of a PDB module: its name, RVA, length and lines.
 */
@Data
public class PDBSymbol {
    private final String name;
    private final long rva;
    private final long len;
    private final Source source = new Source();
}
