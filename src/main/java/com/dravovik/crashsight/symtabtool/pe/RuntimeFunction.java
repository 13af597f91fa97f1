/*
 * Holds one exception-table entry: the function's start, its end and the RVA of its unwind info.
 */
package com.dravovik.crashsight.symtabtool.pe;

public class RuntimeFunction {
    public long beginAddr;
    public long endAddr;
    public long unwind_info_addr; // RVA
}
