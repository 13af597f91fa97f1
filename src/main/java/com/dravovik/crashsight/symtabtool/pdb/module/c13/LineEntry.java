package com.dravovik.crashsight.symtabtool.pdb.module.c13;

/**
 * Either a marker (the hidden-line numbers 0xfeefee and 0xf00f00) or a line number.
 */
public class LineEntry {
    Long mark;
    LineNumberEntry number;
}
