/*
 * Pairs a subsection kind with its payload buffer. The kind is null when the raw code was not
 * recognized.
 */
package com.dravovik.crashsight.symtabtool.pdb.module.c13;

import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;
import lombok.Data;

@Data
public class DebugSubsection {
    DebugSubsectionKind kind;
    ParseBuffer buffer;

    public DebugSubsection(DebugSubsectionKind kind, ParseBuffer buffer) {
        this.kind = kind;
        this.buffer = buffer;
    }
}
