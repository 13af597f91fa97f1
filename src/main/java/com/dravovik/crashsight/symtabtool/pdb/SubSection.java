/*
 * Maps each kind to an int signature from 0xf1 to 0xf6; Ignore uses Integer.MIN_VALUE, which
 * equals none of them.
 */
package com.dravovik.crashsight.symtabtool.pdb;

public enum SubSection {
    Ignore(Integer.MIN_VALUE),
    Symbols(0xf1),
    Lines(0xf2),
    StringTable(0xf3),
    FileChecksums(0xf4),
    FrameData(0xf5),
    _Unknown1(0xf6);

    public int value = 0;

    SubSection(int value) {
        this.value = value;
    }
}
