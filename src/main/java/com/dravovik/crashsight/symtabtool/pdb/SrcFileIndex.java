/*
 * Declares an empty type with no fields or methods.
 */
package com.dravovik.crashsight.symtabtool.pdb;

public class SrcFileIndex {
}
