package com.dravovik.crashsight.symtabtool.pdb.module.source;

import com.dravovik.crashsight.symtabtool.pdb.module.c13.FileChecksum;

import lombok.Data;

/**
 * A source file of a module: its name's offset in the /names string table and its checksum.
 */
@Data
public class FileInfo {
    private final long nameOffset;
    private final FileChecksum checksum;
}
