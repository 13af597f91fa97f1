/*
 * An entry's numeric name value from its header, plus its checksum bytes; @Data supplies the
 * getters.
 */
package com.dravovik.crashsight.symtabtool.pdb.module.c13;

import lombok.Data;

@Data
public class FileChecksumEntry {

    long name;
    FileChecksum checksum;

    public FileChecksumEntry(long name, FileChecksum checksum) {
        this.name = name;
        this.checksum = checksum;
    }
}
