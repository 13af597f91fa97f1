package com.dravovik.crashsight.symtabtool.pdb.module.c13;

import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;

import lombok.Data;

/**
 * The start of a FileChecksums entry: the file name's offset in /names, then the checksum's size
 * and kind, one byte each.
 */
@Data
public class FileChecksumHeader {
    long nameOffset;
    int checksumSize;
    int checksumKind;

    public static FileChecksumHeader parse(ParseBuffer buffer) {
        FileChecksumHeader header = new FileChecksumHeader();
        header.nameOffset = buffer.readU32();
        byte[] sizeAndKind = buffer.readBytes(2);
        header.checksumSize = sizeAndKind[0] & 0xFF;
        header.checksumKind = sizeAndKind[1] & 0xFF;
        return header;
    }
}
