package com.dravovik.crashsight.symtabtool.pdb.module.source;

import com.dravovik.crashsight.symtabtool.pdb.common.PdbInternalSectionOffset;

import lombok.Data;

/**
 * One line record of a module's C13 line program. fileIndex is the byte offset of its file's
 * entry in the FileChecksums subsection.
 */
@Data
public class LineInfo {
    private PdbInternalSectionOffset offset;
    private long length;
    private long fileIndex;
    private long lineStart;
    private long lineEnd;
    private int columnStart;
    private int columnEnd;
    private Kind kind;

    public enum Kind {
        Expression,
        Statement
    }
}
