package com.dravovik.crashsight.symtabtool.dwarf;

/**
 * Holds the type of a .debug_info entry that a Subroutine refers to.
 */
public class DebugInfoPasrser {

    public static class DebugInfoEntry {
    }
}
