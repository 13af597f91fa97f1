package com.dravovik.crashsight.symtabtool.pdb;

/**
 * No constructor sets these fields, so they start as null or zero.
 */
public class TypeInfo {

    //  Struct representing a type for use in a TypeInfo or FieldInfo stream.
    int type;
    byte[] data;
    String name;
}
