/*
 * Parses a PE file's headers, section table, debug data and, for one machine type, the exception
 * table, all from one ParseBuffer. parseWithOpts reads the header, computes where the section
 * table starts, reads the sections, and passes them with the file alignment to the debug and
 * exception parsers, which map RVAs to file offsets. getCpu maps the COFF machine field to a Cpu
 * value. getDebugId builds a hex identifier from the CodeView GUID and age.
 */
package com.dravovik.crashsight.symtabtool.pe;

import com.dravovik.crashsight.symtabtool.pdb.Cpu;
import com.dravovik.crashsight.symtabtool.pdb.dbi.MachineType;
import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;
import com.dravovik.crashsight.symtabtool.pe.header.Header;

import lombok.Data;

import org.apache.commons.codec.binary.Hex;

/**
 * of a PE (Portable Executable) file
 *
 */
@Data
public class PE {
    public Header header;
    public Section[] sections;
    public DebugData debugData;
    public ExceptionData exceptionData;
    public long fileAlignment;

    public static PE parse(ParseBuffer buffer) {
        return PE.parseWithOpts(buffer, true);
    }

    public static PE parseWithOpts(ParseBuffer buffer, boolean parseDebug) {
        PE pe = new PE();
        pe.header = Header.parse(buffer);

        // PE signature, COFF header and optional header precede the section table
        long header_size = 4;
        header_size += 20L;
        header_size += pe.header.getCoffHeader().getSize_of_optional_header();
        // The section table starts right after the optional header; e.g. PE pointer 0x80 and a
        // 0xF0-byte optional header give 0x80 + 4 + 20 + 240 = 0x188.
        long offset = pe.header.getDosHeader().pePointer + header_size;

        pe.fileAlignment = pe.header.getOptionalHeader().getWindowsFields().getFile_alignment();

        pe.sections = pe.header.getCoffHeader().parseSection(buffer, offset);

        pe.debugData = DebugData.parse(buffer, pe.header.getOptionalHeader().getDataDirectories().getDebugTable(), pe.sections, pe.fileAlignment);

        // AMD64
        if (pe.header.getCoffHeader().getMachine() == 0x8664L) {
            // For every other machine type exceptionData stays null, which makes
            // PeObject.processCfi return null.
            pe.exceptionData = ExceptionData.parse(buffer, pe.header.getOptionalHeader().getDataDirectories().getExceptionTable(), pe.sections, pe.fileAlignment);
        }
        return pe;
    }

    public Cpu getCpu() {
        MachineType machineType = MachineType.fromInt(this.header.getCoffHeader().getMachine());
        switch (machineType) {
            case X86:
                return Cpu.X86;
            case Amd64:
            // Both Amd64 and Ia64 map to the same 64-bit Cpu value, and any other machine yields
            // Unknown.
            case Ia64:
                return Cpu.X86_64;

            default:
                return Cpu.Unknown;
        }
    }

    public String getDebugId() {
        // Returns an empty string when debug parsing found no CodeView signature.
        if (debugData == null || debugData.codeviewPDB70DebugInfo.signature == null) {
            return "";
        }

        // The uppercase hex of the GUID bytes is followed by the age in hex with no padding, so an
        // age of 1 adds a single "1" character.
        String debugId = Hex.encodeHexString(debugData.codeviewPDB70DebugInfo.signature.getBytes()).toUpperCase();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(debugId);
        stringBuilder.append(Long.toHexString(debugData.codeviewPDB70DebugInfo.age));
        return stringBuilder.toString().toUpperCase();
    }
}
