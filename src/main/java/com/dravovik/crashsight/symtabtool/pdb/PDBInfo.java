/*
 * Turns StreamManager's streams into Breakpad symbol text. The constructor runs parseDebugId
 * before parseDbi, because parseDebugId also records the /names stream that module lines need.
 * parseDbi loads the section headers before it walks the module list, since addSymbol and the line
 * loop map section offsets to RVAs through them. Line lengths are set only after every module is
 * read, and display prints the collected fields.
 */
package com.dravovik.crashsight.symtabtool.pdb;

import com.dravovik.crashsight.symtabtool.common.utils.Log;
import com.dravovik.crashsight.symtabtool.pdb.common.PdbInternalSectionOffset;
import com.dravovik.crashsight.symtabtool.pdb.dbi.MachineType;
import com.dravovik.crashsight.symtabtool.pdb.module.c13.C13LineIterator;
import com.dravovik.crashsight.symtabtool.pdb.module.c13.C13LineProgram;
import com.dravovik.crashsight.symtabtool.pdb.module.source.LineInfo;
import com.dravovik.crashsight.symtabtool.pdb.module.source.Line;
import com.dravovik.crashsight.symtabtool.pdb.pdbi.Uuid;
import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;
import com.dravovik.crashsight.symtabtool.pdb.stream.StreamManager;
import com.dravovik.crashsight.symtabtool.pdb.symbol.PDBSymbol;
import com.dravovik.crashsight.symtabtool.pdb.symbol.PDBSymbols;
import com.dravovik.crashsight.symtabtool.pe.Section;
import com.dravovik.crashsight.symtabtool.pe.peStack;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;

/**
 * What a PDB holds for symbol files, read from the streams StreamManager.init opened: the debug id
 * from the PDB info stream, the CPU, modules and section headers from the DBI stream, and each
 * module's procedures and C13 lines.
 */
public class PDBInfo {
    private static final int PDB_INFO_STREAM = 1;
    private static final int DBI_STREAM = 3;
    private static final int DBI_HEADER_SIZE = 64;
    private static final int MODULE_INFO_FIXED_SIZE = 64;
    /**
     * Index into the optional debug header's array of 16-bit stream numbers, read at byte 2 * 5 =
     * 10.
     */
    private static final int SECTION_HEADER_DEBUG_STREAM = 5;
    private static final int NAMES_HEADER_SIZE = 12;

    private static final int S_THUNK32 = 0x1102;
    private static final int S_LPROC32 = 0x110f;
    private static final int S_GPROC32 = 0x1110;
    private static final int S_LPROC32_ID = 0x1146;
    private static final int S_GPROC32_ID = 0x1147;

    public boolean parsed = false;
    public String pdbName;
    public String fileName;
    /**
     * Source file names; Line.getFileId() indexes them.
     */
    public List<String> files = new ArrayList<>();
    public PDBSymbols symbols = new PDBSymbols();

    private String debugId;
    private Cpu cpu;
    /**
     * Set by parseDebugId when the named stream map lists /names; otherwise it stays -1.
     */
    private int namesStream = -1;
    /**
     * Maps a name to its index in files, so a file seen in several modules gets a single FILE id.
     */
    private final Map<String, Integer> fileIds = new HashMap<>();
    /**
     * Stream order; rva reads section n at index n - 1.
     */
    private final List<Section> sections = new ArrayList<>();

    public PDBInfo() {
    }

    /**
     * Reads the PDB that StreamManager.init opened; fileName is its path. pdbName, debugId and cpu
     * are read from the PDB where null. parsed stays false when the PDB cannot be read.
     */
    public PDBInfo(String pdbName, String fileName, String debugId, Cpu cpu) {
        this.fileName = fileName;
        try {
            // Without a given name, the last path component is used: /build/app.pdb gives app.pdb.
            this.pdbName = pdbName != null ? pdbName : Paths.get(fileName).getFileName().toString();
            // Runs even when debugId is given, because it also sets namesStream, which parseDbi
            // needs.
            String parsedId = parseDebugId();
            this.debugId = debugId != null ? debugId : parsedId;
            parseDbi();
            // parseDbi has already set cpu from the DBI machine field; a non-null argument
            // replaces it.
            if (cpu != null) {
                this.cpu = cpu;
            }
            parsed = true;
        } catch (RuntimeException e) {
            Log.error(e);
        }
    }

    public Cpu getCpu() {
        return cpu;
    }

    public String getDebugId() {
        return debugId;
    }

    /**
     * The GUID and age of the PDB info stream, printed as PE.getDebugId prints a CodeView record's.
     * Also finds the /names stream in the named stream map.
     */
    public String parseDebugId() {
        ParseBuffer info = StreamManager.getStream(PDB_INFO_STREAM);
        info.readU32();     // version
        info.readU32();     // signature
        long age = info.readU32();
        Uuid guid = Uuid.parse(info);

        // After the GUID comes the named stream map: a string buffer, the table size and capacity,
        // and the present and deleted bit vectors, each a word count followed by that many 32-bit
        // words, then count name/stream pairs.
        long stringsSize = info.readU32();
        ParseBuffer strings = info.take(stringsSize);
        long count = info.readU32();
        info.readU32();     // capacity
        long presentWords = info.readU32();
        info.readBytes(presentWords * 4);
        long deletedWords = info.readU32();
        info.readBytes(deletedWords * 4);
        for (long i = 0; i < count; i++) {
            long nameOffset = info.readU32();
            long stream = info.readU32();
            // If several pairs are named /names, the last one wins.
            if ("/names".equals(cString(strings.getBuffer(), (int) nameOffset))) {
                namesStream = (int) stream;
            }
        }
        // The age is appended in hex without padding: age 1 gives a 33-digit id ending in 1, and
        // age 0x1a gives one ending in 1A.
        return (Hex.encodeHexString(guid.getBytes()) + Long.toHexString(age)).toUpperCase();
    }

    private void parseDbi() {
        ParseBuffer dbi = StreamManager.getStream(DBI_STREAM);
        // The substream sizes start at byte 24, the flags sit at byte 56 and the machine field at
        // byte 58.
        dbi.pos(24);
        long moduleInfoSize = dbi.readU32();
        long sectionContributionSize = dbi.readU32();
        long sectionMapSize = dbi.readU32();
        long sourceInfoSize = dbi.readU32();
        long typeServerMapSize = dbi.readU32();
        dbi.readU32();      // MFC type server index
        long optionalDebugHeaderSize = dbi.readU32();
        long ecSize = dbi.readU32();
        dbi.readU16();      // flags
        cpu = toCpu(MachineType.fromInt(dbi.readU16()));

        // With module info 0x200, contributions 0x40, section map 0x20, source info 0x80, no type
        // server map and EC 0x10, the optional header starts at 64 + 0x2F0 = 0x330.
        dbi.pos(DBI_HEADER_SIZE + moduleInfoSize + sectionContributionSize + sectionMapSize + sourceInfoSize
                + typeServerMapSize + ecSize);
        ParseBuffer optionalDebugHeader = dbi.take(optionalDebugHeaderSize);
        optionalDebugHeader.pos(2L * SECTION_HEADER_DEBUG_STREAM);
        ParseBuffer sectionHeaders = StreamManager.getStream(optionalDebugHeader.readU16());
        // Ends only once the Section.parse calls have consumed the whole stream.
        while (!sectionHeaders.isEmpty()) {
            sections.add(Section.parse(sectionHeaders));
        }

        dbi.pos(DBI_HEADER_SIZE);
        ParseBuffer modules = dbi.take(moduleInfoSize);
        ParseBuffer names = StreamManager.getStream(namesStream);
        // Each record is a 64-byte fixed part, then two zero-terminated names, padded to 4 bytes;
        // a shorter tail ends the walk.
        while (modules.len() >= MODULE_INFO_FIXED_SIZE) {
            long start = modules.pos();
            // The stream number is at byte 34, and the symbol, C11 and C13 byte counts are at 36,
            // 40 and 44.
            modules.pos(start + 34);
            int stream = modules.readU16();
            long symbolBytes = modules.readU32();
            long c11Bytes = modules.readU32();
            long c13Bytes = modules.readU32();
            // Both names are skipped rather than kept; skipCString returns the index just past
            // each terminator.
            int nameEnd = skipCString(modules.getBuffer(), (int) start + MODULE_INFO_FIXED_SIZE);
            modules.pos(skipCString(modules.getBuffer(), nameEnd));
            modules.align(4);
            // A stream number of 0xFFFF is skipped, so that module adds no symbols or lines.
            if (stream != 0xFFFF) {
                parseModule(StreamManager.getStream(stream), symbolBytes, c11Bytes, c13Bytes, names);
            }
        }
        // Runs after all modules, because symbols.find may attach lines from any module to any
        // symbol.
        for (PDBSymbol symbol : symbols.getMap().values()) {
            setLineLengths(symbol);
        }
    }

    private static Cpu toCpu(MachineType machineType) {
        // Amd64 and Ia64 both give X86_64; any other machine gives Unknown.
        switch (machineType) {
            case X86:
                return Cpu.X86;
            case Amd64:
            case Ia64:
                return Cpu.X86_64;
            default:
                return Cpu.Unknown;
        }
    }

    /**
     * A module stream: a 4-byte signature and the symbol records, the C11 lines, the C13 lines.
     */
    private void parseModule(ParseBuffer module, long symbolBytes, long c11Bytes, long c13Bytes, ParseBuffer names) {
        ByteBuffer records = module.getBuffer();
        // Skips the 4-byte signature; the loop treats symbolBytes as the end offset of the
        // records, signature included.
        int position = 4;
        while (position + 4 <= symbolBytes) {
            // Seeks to each record's start, because the readers below stop at differing places,
            // and after a read the position is where the name begins.
            records.position(position);
            SymbolHeader header = SymbolHeader.read(records);
            int type = header.type & 0xFFFF;
            if (type == S_GPROC32 || type == S_LPROC32 || type == S_GPROC32_ID || type == S_LPROC32_ID) {
                ProcSym32 proc = ProcSym32.read(records);
                addSymbol(cString(records, records.position()), proc.seg, proc.off, Integer.toUnsignedLong(proc.len));
            } else if (type == S_THUNK32) {
                ThunkSym32 thunk = ThunkSym32.read(records);
                addSymbol(cString(records, records.position()), thunk.seg, thunk.off, thunk.len & 0xFFFF);
            }
            // The size field counts the bytes after itself: a record at 0x40 with size 0x2E is
            // followed by one at 0x40 + 2 + 0x2E = 0x70.
            position += 2 + header.size;
        }
        if (c13Bytes == 0) {
            return;
        }
        // The C13 block follows the symbols and the C11 block.
        module.pos(symbolBytes + c11Bytes);
        C13LineProgram program = C13LineProgram.parse(module.take(c13Bytes));
        C13LineIterator lines = program.getLines();
        for (LineInfo info = lines.next(); info != null; info = lines.next()) {
            long rva = rva(info.getOffset());
            // Lines for which symbols.find returns null are dropped.
            PDBSymbol holder = symbols.find(rva);
            if (holder != null) {
                long nameOffset = program.getFileInfo(info.getFileIndex()).getNameOffset();
                // The name offset is relative to the strings that follow the /names header.
                String name = cString(names.getBuffer(), (int) (NAMES_HEADER_SIZE + nameOffset));
                // The first new name gets id 0 and the next gets 1; a name already seen, in any
                // module, keeps its id.
                int fileId = fileIds.computeIfAbsent(name, n -> {
                    files.add(n);
                    return files.size() - 1;
                });
                holder.getSource().getLines().add(new Line(rva, info.getLineStart(), fileId));
            }
        }
    }

    private void addSymbol(String name, short section, int offset, long len) {
        // The offset is widened unsigned and the section number to 16 bits unsigned; a later
        // symbol at the same RVA replaces the earlier one.
        long rva = rva(new PdbInternalSectionOffset(Integer.toUnsignedLong(offset), section & 0xFFFF));
        symbols.getMap().put(rva, new PDBSymbol(name, rva, len));
    }

    private long rva(PdbInternalSectionOffset offset) {
        // Section 1 at virtual address 0x1000 with offset 0x20 gives 0x1020; section 0 indexes -1
        // and throws IndexOutOfBoundsException.
        return sections.get(offset.getSection() - 1).virtualAddress + offset.getOffset();
    }

    /**
     * Sorts the lines of a symbol by RVA; each runs to the next line, the last to the symbol's end.
     */
    private static void setLineLengths(PDBSymbol symbol) {
        List<Line> lines = symbol.getSource().getLines();
        lines.sort((a, b) -> Long.compare(a.getRva(), b.getRva()));
        for (int i = 0; i < lines.size(); i++) {
            // For a symbol at 0x1000 of length 0x30 with lines at 0x1010 and 0x1000, the sorted
            // lines get lengths 0x10 and 0x20; lines that share an RVA get length 0, except the
            // last of them.
            long end = i + 1 < lines.size() ? lines.get(i + 1).getRva() : symbol.getRva() + symbol.getLen();
            lines.get(i).setLen(end - lines.get(i).getRva());
        }
    }

    private static int skipCString(ByteBuffer buffer, int at) {
        // If no terminator comes before the buffer's end, get throws IndexOutOfBoundsException.
        while (buffer.get(at) != 0) {
            at++;
        }
        return at + 1;
    }

    private static String cString(ByteBuffer buffer, int at) {
        int end = skipCString(buffer, at) - 1;
        byte[] bytes = new byte[end - at];
        // An absolute bulk get, so the buffer's position is left unchanged; the bytes are decoded
        // as UTF-8.
        buffer.get(at, bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * DumpAll: the MODULE line, FILE records, each FUNC record with its line records, then the
     * STACK CFI lines of the dll beside the PDB. DumpCfi: the MODULE line and those STACK CFI
     * lines.
     */
    public void display(BufferedWriter writer, DumpSymType dumpSymType) throws IOException {
        writer.write(String.format("MODULE windows %s %s %s\n", cpu, debugId, pdbName));
        if (dumpSymType == DumpSymType.DumpAll) {
            for (int i = 0; i < files.size(); i++) {
                writer.write(String.format("FILE %d %s\n", i, files.get(i)));
            }
            for (PDBSymbol symbol : symbols.getMap().values()) {
                // The parameter size is always 0, and the RVA and length are written in hex.
                writer.write(String.format("FUNC %x %x 0 %s\n", symbol.getRva(), symbol.getLen(), symbol.getName()));
                for (Line line : symbol.getSource().getLines()) {
                    // The RVA and length are written in hex, the line number and FILE id in
                    // decimal.
                    writer.write(String.format("%x %x %d %d\n", line.getRva(), line.getLen(), line.getNum(), line.getFileId()));
                }
            }
        }
        // Written for every dump type, so DumpNone gives the same output as DumpCfi.
        writer.write(peStack.getStack(fileName, debugId));
    }
}
