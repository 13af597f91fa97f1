package com.dravovik.crashsight.symtabtool.pdb.module.c13;

import com.dravovik.crashsight.symtabtool.pdb.module.source.LineInfo;

import lombok.Data;

/**
 * A line entry's code offset, its start and end line and whether it starts a statement.
 */
@Data
public class LineNumberEntry {
    private final long offset;
    private final long startLine;
    private final long endLine;
    private final LineInfo.Kind kind;
}
