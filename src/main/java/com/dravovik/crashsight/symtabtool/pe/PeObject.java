/*
 * Turns one PE image into a symbol file holding stack unwinding rules. The constructor reads the
 * whole file into a ParseBuffer, parses it with PE and stores the debug identifier. load then sets
 * the CPU and code identifier, builds STACK CFI lines from the x64 exception table with
 * processCfi, and writes the module line and those lines to a computed path through display. load
 * must run after the constructor has found a non-empty file, because pe, buffer and cpu are set
 * only along that path.
 */
package com.dravovik.crashsight.symtabtool.pe;

import com.dravovik.crashsight.symtabtool.common.CodeId;
import com.dravovik.crashsight.symtabtool.common.file.FileHelper;
import com.dravovik.crashsight.symtabtool.common.goblin.Goblin;
import com.dravovik.crashsight.symtabtool.common.utils.Log;
import com.dravovik.crashsight.symtabtool.common.utils.Utils;
import com.dravovik.crashsight.symtabtool.pdb.Cpu;
import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;
import com.dravovik.crashsight.symtabtool.pe.header.Header;
import com.dravovik.crashsight.symtabtool.pe.header.OptionalHeader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Stack;

public class PeObject {
    public PE pe;
    boolean isStub;
    public String peFileName = "";
    ParseBuffer buffer;
    Cpu cpu;
    String debugId = "";
    String codeId;
    String stack;
    public String symbolPath = "";
    String peName = "";
    public boolean useTempDir = false;
    public String appName = "";

    public static boolean isPeStub(PE pe) {
        return true;
    }

    public boolean test(ParseBuffer buffer) {
        return Goblin.peek(buffer).getPe();
    }

    public static PeObject parse(ParseBuffer buffer) {
        return new PeObject("", "");
    }

    /**
     * When debugFileName is "PDB", name is treated as a path with a four-character extension,
     * which is swapped for ".exe" and then ".dll"; e.g. "dir/app.pdb" tries "dir/app.exe" first.
     * If no non-empty file is found, the constructor returns early and pe stays null, so a later
     * load fails inside its try block and returns false.
     */
    public PeObject(String name, String debugFileName) {

        // Extract file name from full path
        peName = Paths.get(name).getFileName().toString();

        File peFile;
        if (debugFileName.equals("PDB")) {

            // try the exe file next to the pdb first
            String exeName = name.substring(0, name.length() - 4) + ".exe";
            peFile = new File(exeName);
            // File.length() returns 0 for a missing file, so missing and empty files are handled
            // alike.
            if (peFile.length() == 0) {
                String dllName = name.substring(0, name.length() - 4) + ".dll";
                peFile = new File(dllName);

                // both exe and dll are not exist, return
                if (peFile.length() == 0) {
                    return;
                }
            }
        } else {
            // use the pe file itself
            peFile = new File(name);
            if (peFile.length() == 0) {
                return;
            }
        }
        byte[] data = new byte[(int) peFile.length()];
        // read data from pe file into data buffer
        try (final FileInputStream input = new FileInputStream(peFile)) {

            int total = 0;
            // read may return fewer bytes than asked, so the loop repeats until the array is full
            // or the stream ends early, leaving any unread tail as zero bytes.
            while (total < data.length) {
                final int read = input.read(data, total, data.length - total);
                if (read < 0) break;
                total += read;
            }

        } catch (final IOException e) {
            e.printStackTrace();
            return;
        }

        // init the buffer with the binary data in data array
        buffer = new ParseBuffer(data);

        // parse the pe buffer
        pe = PE.parse(buffer);

        // init app name
        appName = peName.substring(0, peName.lastIndexOf('.'));

        // init file name
        peFileName = name;

        // get the debug id
        debugId = pe.getDebugId();

    }

    /**
     * provide the stack-cfi exception information for resolving the stack trace
     */
    public String processCfi() {

        StringBuilder cfaRule = new StringBuilder();
        StringBuilder initRules = new StringBuilder();
        StringBuilder stackLines = new StringBuilder();

        // Unwind codes are pushed in array order and popped in reverse. The order matters because
        // SetFPRegister takes a snapshot of the running offset.
        Stack<UnwindCode> codeStack = new Stack<UnwindCode>();
        RuntimeFunction[] runtimeFunctions;

        UnwindInfo unwindInfo = null;
        int offset = 0;
        int machineFrameOffset = 0;
        int ebpOffset = 0;

        pe.header.getOptionalHeader().getDataDirectories().getExceptionTable();
        Section[] sections = pe.sections;

        if (pe.exceptionData == null) {
            Log.error("Exception data is missing.");
            return null;
        }
        runtimeFunctions = pe.exceptionData.findFunctions(buffer);
        for (RuntimeFunction function : runtimeFunctions) {
            // Entries whose three fields are all zero, or whose start lies after their end, are
            // skipped.
            if (function.beginAddr == 0 && function.endAddr == 0 && function.unwind_info_addr == 0 || function.beginAddr > function.endAddr) {
                continue;
            }

            // The offset starts at 8 for the return address, matching the default ".ra: .cfa 8 -
            // ^" rule, and all per-function state is reset here before any chained unwind info is
            // walked.
            offset = 8;
            machineFrameOffset = 0;
            ebpOffset = 0;
            cfaRule.delete(0, cfaRule.length());
            initRules.delete(0, initRules.length());
            RuntimeFunction it = function;
            int count = 0;

            // Follows chained unwind info, so offsets from a chain's later records add to the same
            // function's total.
            while (it != null) {
                count++;

                unwindInfo = new UnwindInfo();
                // The unwind info RVA is mapped to a file offset with the same section lookup and
                // 512-byte rounding as the debug directory.
                for (int i = 0; i < sections.length; i++) {
                    Section section = sections[i];
                    if (section.is_in_section(it.unwind_info_addr, pe.fileAlignment)) {
                        long rdata_offset = it.unwind_info_addr - section.virtualAddress + (section.pointerToRawData & ~0x1FF);
                        unwindInfo.parse(buffer, rdata_offset);
                        break;
                    }
                }

                // Stops walking the chain when no unwind code bytes are available, including when
                // no section held the RVA.
                if (unwindInfo == null || unwindInfo.code_bytes == null) {
                    break;
                }

                int bytesParsed = 0;
                // UnwindCode.parse returns the index just after the code it consumed, so the loop
                // advances by however many bytes each code uses.
                while (bytesParsed < unwindInfo.code_bytes.length) {
                    UnwindCode unwindCode = new UnwindCode();
                    bytesParsed = unwindCode.parse(unwindInfo.code_bytes, bytesParsed, unwindInfo.frame_register);
                    codeStack.push(unwindCode);
                }

                while (!codeStack.empty()) {
                    UnwindCode unwindCode = codeStack.peek();

                    // Only these four operations are handled; any other code leaves the offset
                    // unchanged.
                    switch (unwindCode.operation) {
                        case PushNonVolatile:
                            offset += 8;
                            break;
                        case Alloc:
                            offset += unwindCode.offset;
                            break;
                        case SetFPRegister:
                            ebpOffset = offset - unwindInfo.frame_register_offset;
                            break;
                        case PushMachineFrame:
                            // For example, at offset 8 this appends " $rsp: .cfa 24 - ^ .ra: .cfa
                            // 48 - ^" and moves the offset to 48, or to 56 when the frame carries
                            // an error code.
                            initRules.append(" $rsp: .cfa ").append(offset + 16).append(" - ^ .ra: .cfa ").append(offset + 40).append(" - ^");
                            offset += 40;
                            machineFrameOffset = offset;
                            if (unwindCode.is_error) {
                                offset += 8;
                            }
                            break;
                    }
                    codeStack.pop();
                }

                it = unwindInfo.chained_info;
            }

            // The CFA is rsp plus the total frame size; e.g. one register push and a 32-byte
            // allocation give 8 + 8 + 32 = 48, written as ".cfa: $rsp 48 +".
            if (cfaRule.length() == 0) {
                cfaRule.append(".cfa: $rsp ").append(offset).append(" +");
            }

            // Without a machine frame, the default rules are used: the CFA is rsp, and the return
            // address sits 8 bytes below it.
            if (machineFrameOffset == 0) {
                initRules.append(".cfa: $rsp .ra: .cfa 8 - ^");
            }

            // Emits two lines per function. For example, a function from 0x1000 to 0x1050 gives
            // "STACK CFI INIT 1000 50 " followed by the init rules, then "STACK CFI 1000" followed
            // by the CFA rule.
            stackLines.append("STACK CFI INIT ").append(Long.toHexString(function.beginAddr)).append(" ").append(Long.toHexString(function.endAddr - function.beginAddr)).append(" ");
            stackLines.append(initRules);
            stackLines.append("\n");
            stackLines.append("STACK CFI ").append(Long.toHexString(function.beginAddr)).append(" ").append(cfaRule);
            stackLines.append("\n");

        }

        return stackLines.toString();

    }

    public String getDebugId() {
        return debugId;
    }

    public CodeId getCodeId() {
        Header header = pe.getHeader();
        OptionalHeader optionalHeader = header.getOptionalHeader();
        long timeDateStamp = header.getCoffHeader().getTimeDateStamp();
        long sizeOfImage = optionalHeader.getWindowsFields().getSizeOfImage();
        // The timestamp and image size are written in lowercase hex and joined without padding;
        // e.g. 0x5F3A1B2C and 0x23000 give "5f3a1b2c23000".
        String codeId = String.format("%x%x", timeDateStamp, sizeOfImage);
        return new CodeId(codeId);
    }

    /**
     * cpu is set only in load, so this is valid only after load has run.
     */
    public String getArch() {
        return this.cpu.toString();
    }

    public boolean load() {
        try {

            Log.info("Begin to parse file: %s", peFileName);

            cpu = pe.getCpu();

            // 32-bit x86 images are refused before any identifiers or unwind data are computed.
            if (cpu.name().equals("X86")) {
                Log.error("X86 is not supported.");
                return false;
            }

            codeId = getCodeId().getInner();
            debugId = pe.getDebugId();

            // Stops here when no CodeView record provided a debug identifier.
            if (debugId == "") return false;

            // processCfi returns null when the exception table was not parsed, for example on a
            // non-AMD64 image.
            this.stack = processCfi();
            if (this.stack == null) return false;

            // generate the symbol table
            this.symbolPath = peSymtabFileNameFormatter();

            // The writer is closed in the finally block even if writing fails, and any exception
            // in load is logged, after which load returns false.
            BufferedWriter writer = FileHelper.openFileWriter(new File(this.symbolPath));
            try {
                display(writer);
                assert writer != null;
                writer.flush();
            } finally {
                writer.close();
            }

            return true;
        } catch (Exception e) {
            Log.error(e);
        }
        return false;
    }

    public void display(BufferedWriter w) {
        try {
            // Write errors are logged here and are not passed back to load, so load can still
            // report success after a failed write. The INFO CODE_ID line is written only when a
            // code identifier exists.
            w.write(String.format("MODULE windows %s %s %s\n", this.cpu, this.debugId, this.peName));
            if (this.codeId != null && !this.codeId.isEmpty())
                w.write(String.format("INFO CODE_ID %s %s\n", this.codeId, this.peName));
            w.write(String.format("%s\n", this.stack));
        } catch (Exception e) {
            Log.error(e);
        }
    }

    /**
     * Builds "crashsightSymbol&<arch>&<URL-encoded app name>&<debug id>.sym" in the PE file's
     * directory, or in the JVM temp directory when useTempDir is set; e.g. "game.exe" gives the
     * app name "game".
     */
    private String peSymtabFileNameFormatter() {
        String outputPath = Paths.get(this.peFileName).toAbsolutePath().getParent().toString();

        if (this.useTempDir) {
            outputPath = System.getProperty("java.io.tmpdir");
        }

        // appName changes
        this.appName = this.peName.substring(0, this.peName.lastIndexOf('.'));
        String prefix = "crashsightSymbol";
        String splitChar = "&";

        String symbolName = prefix + splitChar;
        symbolName = symbolName + this.getArch();
        symbolName = symbolName + splitChar;
        symbolName = symbolName + Utils.urlEncodeString(appName);
        symbolName = symbolName + splitChar;
        symbolName = symbolName + this.debugId;
        symbolName = symbolName + ".sym";

        outputPath = Paths.get(outputPath, symbolName).toString();

        return outputPath;
    }
}
