/*
 * Checks the exception directory and later reads it as an array of 12-byte function entries. parse
 * returns null unless the directory size is a whole number of entries and its file offset is
 * 4-aligned. findFunctions then moves the shared buffer to that offset and reads size / 12 entries
 * of three unsigned 32-bit values each.
 */
package com.dravovik.crashsight.symtabtool.pe;

import com.dravovik.crashsight.symtabtool.common.utils.Utils;
import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;
import com.dravovik.crashsight.symtabtool.pe.header.DataDirectories;

import java.util.ArrayList;
import java.util.List;

/**
 * of the ExceptionData section in a PE
 *
 */
public class ExceptionData {
    byte reserved;
    long offset;
    long size;
    long fileAlignment;

    private static final long RUNTIME_FUNCTION_SIZE = 12;

    public static ExceptionData parse(ParseBuffer buffer, DataDirectories.DataDirectory exception_table, Section[] sections, long fileAlignment) {
        ExceptionData exceptionData = new ExceptionData();
        exceptionData.size = exception_table.size;
        // For example, a size of 36 holds three entries, while 40 is rejected with null.
        if (exceptionData.size % RUNTIME_FUNCTION_SIZE != 0) {
            return null;
        }

        exceptionData.offset = Utils.findOffset(exception_table.virtualAddress, sections, fileAlignment);
        if (exceptionData.offset % 4 != 0) {
            return null;
        }
        return exceptionData;
    }

    public RuntimeFunction[] findFunctions(ParseBuffer buffer) {
        // A size of zero yields an empty array, and the buffer position ends just past the last
        // entry read.
        long length = size / RUNTIME_FUNCTION_SIZE;
        List<RuntimeFunction> functions = new ArrayList<RuntimeFunction>();

        buffer.pos(offset);
        for (long i = 0; i < length; i++) {
            RuntimeFunction function = new RuntimeFunction();
            function.beginAddr = buffer.readU32();
            function.endAddr = buffer.readU32();
            function.unwind_info_addr = buffer.readU32();
            functions.add(function);
        }
        return functions.toArray(new RuntimeFunction[0]);
    }
}
