package com.dravovik.crashsight.symtabtool.pdb.module.source;

import lombok.Data;

/**
 * A line of a function: its RVA and length, its line number and the index of its file in
 * PDBInfo.files.
 */
@Data
public class Line {
    private final long rva;
    private long len;
    private final long num;
    private final long fileId;
}
