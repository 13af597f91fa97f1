/*
 * Produces STACK CFI INIT text for an x64 module by reading the .dll beside the given file name
 * into the static buffer that littleRead indexes. parseStack walks the PE headers to the section
 * table and compares the CodeView GUID and age with the expected identifier. It then reads the
 * 12-byte entries of the .pdata section. For each entry it decodes the unwind info and any chained
 * entries, and replays the unwind codes in prolog order to track the distance from rsp to the CFA.
 * It emits one line of CFA and register rules per entry. getStack wraps this and turns
 * out-of-range reads into an empty result.
 */
package com.dravovik.crashsight.symtabtool.pe;

import com.dravovik.crashsight.symtabtool.common.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.codec.binary.Hex;

public class peStack {

    /**
     * Holds the contents of the file loaded by parseStack. littleRead reads only from here, so it
     * is meaningful only after parseStack has filled it.
     */
    private static byte[] buffer;

    /*
    this function returns the little-endian integer value of the 'length' bytes stored in buffer from offset 'offset'
     */
    public static int littleRead(int offset, int length) {
        int ret = 0;
        // Works from the highest byte down so that earlier bytes end up least significant: the
        // bytes 34 12 with length 2 give 0x1234. A 4-byte read whose last byte is 0x80 or more
        // gives a negative int.
        for (int i = length - 1; i >= 0; i--) {
            ret <<= 8;
            ret += 0xFF & buffer[offset + i];
        }
        return ret;
    }

    /*
    for windows dump file, getStack checks that the dll matches the identifier used in its corresponding symbol file,
    then parses the stack info based on unwind info in .pdata
     */
    public static String getStack(String filename, String identifier) {
        try {
            return parseStack(filename, identifier);
        } catch (IndexOutOfBoundsException e) {
            Log.info("Malformed dll file! Cannot parse stack info.");
            return "";
        }
    }

    private static String parseStack(String filename, String identifier) {
        StringBuilder ret = new StringBuilder();
        /*
        get dll file corresponding to the exe file, correct dll file can be determined using identifier
         */
        File f = new File(filename.substring(0, filename.length() - 4) + ".dll");
        buffer = new byte[(int) f.length()];
        try (FileInputStream fis = new FileInputStream(f)) {
            // Loops because one read may return fewer bytes than asked, and stops when the buffer
            // is full or the stream ends. A missing file makes the open throw and returns an empty
            // result.
            for (int offset = 0, len; offset < buffer.length && ((len = fis.read(buffer, offset, buffer.length - offset)) >= 0); offset += len) ;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        // e_lfanew locates the PE signature. The file header after it holds the section count at
        // +6 and the optional header size at +0x14, and the optional header starts 0x18 past it.
        int e_lfanew = littleRead(0x3c, 4);
        int NumberOfSections = littleRead(e_lfanew + 0x6, 2);
        int SizeOfOptionalHeader = littleRead(e_lfanew + 0x14, 2);
        int pointer_to_Optional_Header = e_lfanew + 0x18;
        int FileAlignment = littleRead(pointer_to_Optional_Header + 0x24, 4);
        int pointer_to_Section_Header = pointer_to_Optional_Header + SizeOfOptionalHeader;
        int pointer_to_RVA_and_Sizes = pointer_to_Optional_Header + 0x70;   // data directories of the PE32+ optional header
        int rva_of_Debug_Directory = littleRead(pointer_to_RVA_and_Sizes + 3 * 8 * 2, 4); // 7th data directory entry (debug directory)
        int size_of_Debug_Directory = littleRead(pointer_to_RVA_and_Sizes + 3 * 8 * 2 + 4, 4); // size of the debug directory

        // Each section header is 40 bytes: an 8-byte name, then virtual size, virtual address, raw
        // size and raw pointer at +8, +12, +16 and +20. If no name equals ".pdata" padded with two
        // NULs, index 3 stays in use, and with fewer than four sections that access throws.
        Section[] ss = new Section[NumberOfSections];
        int pidx_of_pdata = 3; //index of pdata section in ss
        for (int i = 0; i < NumberOfSections; i++) {
            ss[i] = new Section();
            for (int j = 0; j < 8; j++) {
                ss[i].nameChar[j] = (char) buffer[pointer_to_Section_Header + 40 * i + j];
            }
            if (Arrays.equals(new char[]{'.', 'p', 'd', 'a', 't', 'a', 0, 0}, ss[i].nameChar))
                pidx_of_pdata = i;
            ss[i].virtualSize = littleRead(pointer_to_Section_Header + 40 * i + 8, 4);
            ss[i].virtualAddress = littleRead(pointer_to_Section_Header + 40 * i + 12, 4);
            ss[i].sizeOfRawData = littleRead(pointer_to_Section_Header + 40 * i + 16, 4);
            ss[i].pointerToRawData = littleRead(pointer_to_Section_Header + 40 * i + 20, 4);
        }

        for (int i = 0; i < NumberOfSections; i++) {
            if (ss[i].is_in_section(rva_of_Debug_Directory, FileAlignment)) {
                // file pointer to the CodeView data, stored at offset 24 of the debug directory entry
                int index = (int) (rva_of_Debug_Directory - ss[i].virtualAddress + (ss[i].pointerToRawData & (~0x1FF)) + 24);
                int cvPointer = 0xFF & buffer[index++];
                cvPointer += (0xFF & buffer[index++]) * 256;
                cvPointer += (0xFF & buffer[index++]) * 256 * 256;
                cvPointer += (0xFF & buffer[index]) * 256 * 256 * 256;
                // skip the CodeView signature
                index = cvPointer + 4;
                byte[] Guid = new byte[16];
                for (int t = 0; t < 16; t++)
                    Guid[t] = buffer[index++];
                byte[] Sig = new byte[16];
                // The first GUID field is stored as 4 little-endian bytes and the next two as 2
                // each. Reversing them gives the byte order of the GUID's text form, and the last
                // 8 bytes are copied as they are.
                Sig[0] = Guid[3];
                Sig[1] = Guid[2];
                Sig[2] = Guid[1];
                Sig[3] = Guid[0];
                Sig[4] = Guid[5];
                Sig[5] = Guid[4];
                Sig[6] = Guid[7];
                Sig[7] = Guid[6];
                for (int t = 8; t < 16; t++)
                    Sig[t] = Guid[t];
                int age = (0xFF & buffer[index++]) + (0xFF & buffer[index++]) * 256 + (0xFF & buffer[index++]) * 256 * 256 + (0xFF & buffer[index]) * 256 * 256 * 256;
                // The identifier is the uppercase hex GUID followed by the decimal age, so age 1
                // appends "1". A mismatch ends the whole parse.
                if ((Hex.encodeHexString(Sig).toUpperCase() + age).equals(identifier)) {
                    Log.info("Correct exe file found! Begin to parse stack info.");
                    break;
                } else {
                    Log.info("Correct exe file not found! Cannot parse stack info.");
                    return "";
                }
            }
        }

        //exception directory entries
        int pointer_to_Exception_Table = (int) ss[pidx_of_pdata].pointerToRawData; //pointer to .pdata section in exe
        int number_of_Exceptions = 0;
        // The count is the virtual size over 12, capped by the whole entries left in the file and
        // never negative, so a size of 0x30 gives 4.
        long count_of_Exceptions = Math.max(0, Math.min(ss[pidx_of_pdata].virtualSize / (4 * 3),
                (buffer.length - (long) pointer_to_Exception_Table) / 12));
        RuntimeFunction[] rfs = new RuntimeFunction[(int) count_of_Exceptions];
        for (int i = 0; i < count_of_Exceptions; i++) {
            rfs[number_of_Exceptions] = new RuntimeFunction();
            rfs[number_of_Exceptions].beginAddr = littleRead(pointer_to_Exception_Table + i * 12, 4);
            rfs[number_of_Exceptions].endAddr = littleRead(pointer_to_Exception_Table + i * 12 + 4, 4);
            rfs[number_of_Exceptions].unwind_info_addr = littleRead(pointer_to_Exception_Table + i * 12 + 8, 4);
            number_of_Exceptions++;
        }

        //unwind info, take unwind version 1 and 2 as examples, rfs[] points to unwind info structures
        StringBuilder cfa_s = new StringBuilder();
        StringBuilder rules = new StringBuilder();
        Stack<UnwindCode> unwindCodeStack = new Stack<UnwindCode>();
        UnwindInfo temp_ui;
        UnwindCode temp_uc;
        for (RuntimeFunction r : rfs) {
            // All-zero entries and entries that start after they end produce no line.
            if (r.beginAddr == 0 && r.endAddr == 0 && r.unwind_info_addr == 0)
                continue;
            if (r.beginAddr > r.endAddr) {
                continue;
            }
            RuntimeFunction c_r = r;
            // Starts at 8 because at function entry the CFA lies just past the return address
            // pushed by the call. Each replayed push or allocation adds to it.
            int RSP_offset = 8;
            int machine_frame_offset = 0; // set once a machine frame provides the return address rule
            cfa_s.delete(0, cfa_s.length());
            rules.delete(0, rules.length());
            // An unwind info address seen before ends the chain walk, so a cyclic chain cannot
            // loop forever.
            Set<Long> visited = new HashSet<Long>();
            while (c_r != null && visited.add(c_r.unwind_info_addr)) {
                temp_ui = new UnwindInfo();
                for (int i = 0; i < NumberOfSections; i++) {
                    if (ss[i].is_in_section(c_r.unwind_info_addr, FileAlignment)) {
                        int index = (int) (c_r.unwind_info_addr - ss[i].virtualAddress + (ss[i].pointerToRawData & (~0x1FF)));
                        temp_ui.parse(buffer, index);
                        break;
                    }
                }
                // If no section accepts the address or the version is not 1 or 2, nothing is
                // parsed and the chain walk stops.
                if (temp_ui.code_bytes == null)
                    break;
                int j = 0;
                // Codes are stored in reverse prolog order, so pushing them in file order and then
                // popping replays the prolog from its first instruction.
                while (j < temp_ui.code_bytes.length) {
                    temp_uc = new UnwindCode();
                    j = temp_uc.parse(temp_ui.code_bytes, j, temp_ui.frame_register);
                    unwindCodeStack.push(temp_uc);
                }
                while (!unwindCodeStack.empty()) {
                    temp_uc = unwindCodeStack.peek();
                    switch (temp_uc.operation) {
                        case Alloc:
                            RSP_offset += temp_uc.offset;
                            break;
                        case PushNonVolatile:
                            RSP_offset += 8;
                            // A register pushed when the running distance is N sits at CFA minus
                            // N, so the first push gives 16.
                            rules.append(" " + temp_uc.getRegisterName() + ": .cfa " + RSP_offset + " - ^");
                            break;
                        case PushMachineFrame:
                            // Adds the 40-byte machine frame, plus 8 with an error code. The
                            // recorded offset is at least 48, so it also suppresses the default
                            // .ra rule below.
                            rules.append(" $rsp: .cfa " + (RSP_offset + 16) + " - ^"
                                    + " .ra: .cfa " + (RSP_offset + 40) + " - ^");
                            RSP_offset += 40;
                            machine_frame_offset = RSP_offset;
                            if (temp_uc.is_error)
                                RSP_offset += 8;
                            break;
                        case SaveNonVolatile:
                            if (temp_uc.sfo == StackFrameOffset.RSP) {
                                // An rsp-based save is written as CFA minus (running distance
                                // minus save offset). A frame-based save is written as frame
                                // register plus (save offset minus frame register offset).
                                rules.append(" " + temp_uc.getRegisterName() + ": .cfa " + (RSP_offset - temp_uc.offset) + " - ^");
                            } else if (temp_uc.sfo == StackFrameOffset.FP) {
                                rules.append(" " + temp_uc.getRegisterName() + ": " + temp_ui.getFrameRegisterName() + " " + (temp_uc.offset - temp_ui.frame_register_offset) + " + ^");
                            }
                            break;
                        case SetFPRegister:
                            // The CFA becomes the frame register plus the distance so far minus
                            // its scaled offset. The case then falls into the empty Epilog case,
                            // and later codes no longer change this text.
                            cfa_s.append(".cfa: " + temp_ui.getFrameRegisterName() + " " + (RSP_offset - temp_ui.frame_register_offset) + " +");
                        case Epilog:
                            break;
                        default:
                            break;
                    }
                    unwindCodeStack.pop();
                }
                // A chained entry describes an enclosing prolog, so its codes keep adding to the
                // same RSP_offset and rules.
                c_r = temp_ui.chained_info;
            }
            if (cfa_s.length() == 0)
                cfa_s.append(".cfa: $rsp " + RSP_offset + " +");
            if (machine_frame_offset == 0)
                rules.append(" .ra: .cfa 8 - ^");
            // Start and length are written in hex. Begin 0x1000 and end 0x1040 give "STACK CFI
            // INIT 1000 40 .cfa: $rsp 48 + $rbx: .cfa 16 - ^ .ra: .cfa 8 - ^" for the prolog
            // above.
            ret.append("STACK CFI INIT " + Long.toHexString(r.beginAddr) + " " + Long.toHexString(r.endAddr - r.beginAddr) + " ");
            ret.append(cfa_s);
            ret.append(rules);
            ret.append("\n");
        }

        return ret.toString();
    }
}
