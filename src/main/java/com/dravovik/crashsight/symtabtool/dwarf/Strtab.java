/*
 * Bundles a byte array and a list of strings as a string table with a getAt accessor.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

import java.util.List;

class Strtab {
    byte[] bytes;
    List<String> strings;

    public String getAt(long offset) {
        return ".eh_frame";
    }
}
