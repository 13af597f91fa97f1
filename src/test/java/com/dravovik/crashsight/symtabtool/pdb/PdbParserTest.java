/*
 * Drives PdbParser.create on fixture PDBs copied into a temporary folder and checks the symbol
 * table and the Breakpad-style .sym file it writes. The file is named
 * crashsightSymbol&arch&module&debugId.sym. As the tests use them, create's flags ask for symbol
 * records, for STACK CFI records and for output to java.io.tmpdir instead of the PDB's folder.
 * Other tests check isPdb, getPdbDebugId against PeObject, and breakpadToSymbolTab reading a
 * written file back.
 */
package com.dravovik.crashsight.symtabtool.pdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravovik.crashsight.symtabtool.pe.PeObject;
import com.dravovik.crashsight.symtabtool.symtab.Symbol;
import com.dravovik.crashsight.symtabtool.symtab.SymbolTable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdbParserTest {
    /**
     * Debug identifiers of the fixtures, as they appear in file names and MODULE lines.
     */
    static final String DLL_ID = "2120396AADFBD8A84C4C44205044422E1";
    static final String EXE32_ID = "50607F93D199E5574C4C44205044422E1";
    /**
     * The single CFI record expected for the DLL's function at 0x1010, 0x47 bytes long.
     */
    static final String DLL_CFI = "STACK CFI INIT 1010 47 .cfa: $rsp 368 + $rsi: .cfa 16 - ^ $rdi: .cfa 24 - ^ $rbx: .cfa 32 - ^ .ra: .cfa 8 - ^";
    // as llvm-pdbutil dump -symbols -l prints them; the last line of a function runs to its end
    static final List<String> X64_SYMBOLS = List.of(
            "[0x1000, 0x100a) leaf /src/fixture.c:5",
            "[0x1010, 0x101f) many /src/fixture.c:8",
            "[0x101f, 0x1026) many /src/fixture.c:10",
            "[0x1026, 0x102f) many /src/fixture.c:11",
            "[0x102f, 0x1036) many /src/fixture.c:12",
            "[0x1036, 0x103d) many /src/fixture.c:13",
            "[0x103d, 0x1057) many /src/fixture.c:14",
            "[0x1060, 0x106c) exported /src/fixture.c:18",
            "[0x1070, 0x1085) start null:0");

    @TempDir
    Path dir;

    private Path fixture(String name) throws IOException {
        // Copying into the temporary folder makes .sym files written beside the input land there.
        return Files.copy(Paths.get("src/test/resources/pe", name), dir.resolve(name));
    }

    private static List<String> describe(List<Symbol> symbols) {
        return symbols.stream().map(s -> s + " " + s.getSourceFile() + ":" + s.getSourceLine()).collect(Collectors.toList());
    }

    private static List<Symbol> symbols(SymbolTable table) {
        List<Symbol> symbols = new ArrayList<>();
        // The table keeps a cursor, so it is rewound before lastNext walks it to its null end.
        table.rewind();
        for (Symbol symbol = table.lastNext(); symbol != null; symbol = table.lastNext()) {
            symbols.add(symbol);
        }
        return symbols;
    }

    @Test
    void createBuildsTheSymbolTableAndWritesAllRecords() throws Exception {
        // Only symbols are requested, and the file is written beside the PDB.
        PdbParser parser = PdbParser.create(fixture("fixturedll.pdb").toString(), true, false, false);

        assertEquals(X64_SYMBOLS, describe(symbols(parser.symbolTable)));
        assertEquals(dir.resolve("crashsightSymbol&x86_64&fixturedll&" + DLL_ID + ".sym").toString(), parser.symbolPath);
        List<String> sym = Files.readAllLines(Paths.get(parser.symbolPath));
        // FUNC gives address, size in hex, parameter size and name; line records give address,
        // size, line and file index, so "FUNC 1000 a" covers [0x1000, 0x100a).
        assertEquals(List.of("MODULE windows x86_64 " + DLL_ID + " fixturedll.pdb", "FILE 0 /src/fixture.c",
                "FUNC 1000 a 0 leaf", "1000 a 5 0", "FUNC 1010 47 0 many"), sym.subList(0, 5));
        // The last line of many covers 0x103d plus 0x1a, which is 0x1057, and start has no line
        // records, which is why it shows null:0 above.
        assertEquals(List.of("103d 1a 14 0", "FUNC 1060 c 0 exported", "1060 c 18 0", "FUNC 1070 15 0 start"),
                sym.subList(sym.size() - 4, sym.size()));
    }

    @Test
    void dumpTypeDecidesWhatIsWritten() throws Exception {
        fixture("fixturedll.dll");
        // This run asks only for CFI and writes to the system temporary folder.
        PdbParser cfiOnly = PdbParser.create(fixture("fixturedll.pdb").toString(), false, true, true);
        Path sym = Paths.get(System.getProperty("java.io.tmpdir"), "crashsightSymbol&x86_64&fixturedll&" + DLL_ID + ".sym");
        try {
            assertEquals(sym.toString(), cfiOnly.symbolPath);
            // Only the MODULE line and the CFI record are written: no FILE or FUNC.
            assertEquals(List.of("MODULE windows x86_64 " + DLL_ID + " fixturedll.pdb", DLL_CFI), Files.readAllLines(sym));
        } finally {
            Files.deleteIfExists(sym);
        }

        // a bare name is looked up in the working directory
        Path bare = Files.copy(dir.resolve("fixturedll.pdb"), Paths.get("bare.pdb"));
        Path bareSym = sym.resolveSibling("crashsightSymbol&x86_64&bare&" + DLL_ID + ".sym");
        try {
            assertEquals(bareSym.toString(), PdbParser.create("bare.pdb", false, true, true).symbolPath);
        } finally {
            Files.delete(bare);
            Files.deleteIfExists(bareSym);
        }

        // With symbols and CFI both requested, the file is written beside the PDB and the CFI
        // record comes last.
        PdbParser all = PdbParser.create(dir.resolve("fixturedll.pdb").toString(), true, true, false);
        List<String> lines = Files.readAllLines(Paths.get(all.symbolPath));
        assertEquals(DLL_CFI, lines.get(lines.size() - 1));

        PdbParser none = PdbParser.create(fixture("fixture32.pdb").toString(), false, false, false);
        // Nothing is written, so symbolPath stays empty, yet arch, uuid and the symbol table are
        // still filled.
        assertEquals("", none.symbolPath);
        assertEquals("x86", none.arch);
        assertEquals(EXE32_ID, none.uuid);
        assertEquals("[0x1000, 0x1000) leaf /src/fixture.c:4", describe(symbols(none.symbolTable)).get(0));
        try (var files = Files.list(dir)) {
            // Only the `all` run wrote into this folder: cfiOnly used the temporary folder and
            // none wrote nothing.
            assertEquals(1, files.filter(f -> f.toString().endsWith(".sym")).count());
        }
    }

    @Test
    void exePdbWithoutDllBesideHasNoCfi() throws Exception {
        fixture("fixture.exe");
        PdbParser parser = PdbParser.create(fixture("fixture.pdb").toString(), true, false, false);
        List<String> lines = Files.readAllLines(Paths.get(parser.symbolPath));
        assertFalse(lines.stream().anyMatch(l -> l.startsWith("STACK")));
        // The last line is start's FUNC record, so no STACK lines follow the symbols.
        assertEquals("FUNC 1070 15 0 start", lines.get(lines.size() - 1));
        List<Symbol> readBack = PdbParser.breakpadToSymbolTab(parser.symbolPath);
        // start has no line records, so only its range and name are printed.
        assertEquals("[0x1070, 0x1085) start", readBack.get(readBack.size() - 1).toString());
    }

    @Test
    void isPdbAndCreateRefuseOtherFiles() throws Exception {
        Path exe = fixture("fixture.exe");
        assertTrue(PdbParser.isPdb(fixture("fixture.pdb").toString()));
        assertFalse(PdbParser.isPdb(exe.toString()));
        // A missing file is not a PDB.
        assertFalse(PdbParser.isPdb(dir.resolve("missing.pdb").toString()));
        assertNull(PdbParser.create(exe.toString(), true, false, false));
        Path truncated = dir.resolve("truncated.pdb");
        Files.write(truncated, Arrays.copyOf(Files.readAllBytes(dir.resolve("fixture.pdb")), 4096));
        // A PDB cut down to 4096 bytes cannot be parsed, so create gives null.
        assertNull(PdbParser.create(truncated.toString(), true, false, false));
    }

    @Test
    void pdbDebugIdMatchesTheImage() throws Exception {
        for (String name : List.of("fixture", "fixture32")) {
            String exe = fixture(name + ".exe").toString();
            // The id read from the PDB must match the CodeView id PeObject reads from the image,
            // for both the 64- and 32-bit fixtures.
            assertEquals(new PeObject(exe, "").getDebugId(), PdbParser.getPdbDebugId(fixture(name + ".pdb").toString()));
        }
        String dll = fixture("fixturedll.dll").toString();
        assertEquals(new PeObject(dll, "").getDebugId(), PdbParser.getPdbDebugId(fixture("fixturedll.pdb").toString()));
    }

    @Test
    void writtenFileReadsBackAsTheSymbolTable() throws Exception {
        fixture("fixturedll.dll");
        PdbParser parser = PdbParser.create(fixture("fixturedll.pdb").toString(), true, false, false);

        List<String> readBack = describe(PdbParser.breakpadToSymbolTab(parser.symbolPath));

        assertEquals(X64_SYMBOLS, readBack);

        // The "m" flag before the address is skipped, and names and file paths with spaces are
        // kept whole.
        Path spaced = Files.write(dir.resolve("spaced.sym"), List.of("FILE 0 /src/my file.c",
                "FUNC m 1000 10 8 operator new(unsigned long)", "1000 10 5 0", "FUNC 1010 4 0 f(int, int)"));
        assertEquals(List.of("[0x1000, 0x1010) operator new(unsigned long) /src/my file.c:5", "[0x1010, 0x1014) f(int, int) null:0"),
                describe(PdbParser.breakpadToSymbolTab(spaced.toString())));
    }
}
