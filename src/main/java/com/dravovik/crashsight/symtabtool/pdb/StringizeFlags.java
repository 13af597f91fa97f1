/*
 * Two distinct bit-flag constants, 0x01 and 0x02, that can be OR-ed together.
 */
package com.dravovik.crashsight.symtabtool.pdb;

public class StringizeFlags {
    public static final int IsUnderlying = 0x01;
    public static final int IsTopLevel = 0x02;
}
