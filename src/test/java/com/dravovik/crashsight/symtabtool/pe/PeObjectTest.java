/*
 * Checks PeObject on fixture images and PDBs. load writes a .sym file with MODULE, INFO CODE_ID
 * and STACK CFI records built from the image's unwind data. A PDB takes the DLL beside it, and
 * useTempDir moves the output to java.io.tmpdir. load refuses 32-bit images, images without
 * exception data and missing files. test() tells a PE image apart from other bytes, and
 * peStack.getStack returns CFI only when the identifier matches.
 */
package com.dravovik.crashsight.symtabtool.pe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PeObjectTest {
    static final String EXE_ID = "558F8EDA530283CA4C4C44205044422E1";
    static final String DLL_ID = "2120396AADFBD8A84C4C44205044422E1";
    /**
     * The INIT record for the function at 0x1010 of size 0x47: the CFA is rsp and the return
     * address sits 8 below it.
     */
    static final String CFI_INIT = "STACK CFI INIT 1010 47 .cfa: $rsp .ra: .cfa 8 - ^";
    // 8 for the return address, three pushes and an allocation of 336 bytes
    static final String CFI = "STACK CFI 1010 .cfa: $rsp 368 +";

    @TempDir
    Path dir;

    /**
     * Copies fixtures from src/test/resources/pe into the test's own folder.
     */
    static Path fixture(Path dir, String name) throws IOException {
        return Files.copy(Paths.get("src/test/resources/pe", name), dir.resolve(name));
    }

    @Test
    void loadWritesModuleCodeIdAndCfiBesideTheExe() throws Exception {
        // An empty type string is used for an image file.
        PeObject peObject = new PeObject(fixture(dir, "fixture.exe").toString(), "");
        assertTrue(peObject.load());

        Path sym = dir.resolve("crashsightSymbol&x86_64&fixture&" + EXE_ID + ".sym");
        assertEquals(sym.toString(), peObject.symbolPath);
        // The trailing empty string means the file ends with an empty line.
        assertEquals(List.of("MODULE windows x86_64 " + EXE_ID + " fixture.exe",
                "INFO CODE_ID da69cbfb5000 fixture.exe", CFI_INIT, CFI, ""), Files.readAllLines(sym));
    }

    @Test
    void pdbTakesTheDllBesideItAndTempDirIsHonoured() throws Exception {
        fixture(dir, "fixturedll.dll");
        // With type "PDB", the CFI comes from fixturedll.dll beside the PDB, while MODULE and
        // CODE_ID name the PDB.
        PeObject peObject = new PeObject(fixture(dir, "fixturedll.pdb").toString(), "PDB");
        peObject.useTempDir = true;
        assertTrue(peObject.load());

        Path sym = Paths.get(System.getProperty("java.io.tmpdir"), "crashsightSymbol&x86_64&fixturedll&" + DLL_ID + ".sym");
        try {
            assertEquals(sym.toString(), peObject.symbolPath);
            assertEquals(List.of("MODULE windows x86_64 " + DLL_ID + " fixturedll.pdb",
                    "INFO CODE_ID 8551b02d5000 fixturedll.pdb", CFI_INIT, CFI, ""), Files.readAllLines(sym));
        } finally {
            Files.deleteIfExists(sym);
        }

        // a bare name is looked up in the working directory
        Path bare = Files.copy(Paths.get("src/test/resources/pe/fixture.exe"), Paths.get("bare.exe"));
        Path bareSym = sym.resolveSibling("crashsightSymbol&x86_64&bare&" + EXE_ID + ".sym");
        try {
            PeObject bareObject = new PeObject("bare.exe", "");
            bareObject.useTempDir = true;
            // A relative name is resolved in the working directory, and the output file is named
            // after "bare".
            assertTrue(bareObject.load());
            assertEquals(bareSym.toString(), bareObject.symbolPath);
        } finally {
            Files.delete(bare);
            Files.deleteIfExists(bareSym);
        }
    }

    @Test
    void loadRefusesX86AndImagesWithoutExceptionData() throws Exception {
        PeObject x86 = new PeObject(fixture(dir, "fixture32.exe").toString(), "");
        // the PE32 optional header still gives the CodeView id
        assertEquals("50607F93D199E5574C4C44205044422E1", x86.getDebugId());
        assertFalse(x86.load());

        PeObject noExceptionData = new PeObject(fixture(dir, "noexcept.exe").toString(), "");
        // An image without exception data gives no CFI, so load fails and leaves symbolPath empty.
        assertFalse(noExceptionData.load());
        assertEquals("", noExceptionData.symbolPath);

        assertFalse(new PeObject(dir.resolve("missing.exe").toString(), "").load());
        try (var files = Files.list(dir)) {
            // None of these failed loads wrote a .sym file.
            assertFalse(files.anyMatch(f -> f.toString().endsWith(".sym")));
        }
    }

    @Test
    void testTellsPeFromOtherBytes() throws Exception {
        // test() is given its bytes, so the object's own file need not exist.
        PeObject peObject = new PeObject(dir.resolve("missing.exe").toString(), "");
        byte[] exe = Files.readAllBytes(Paths.get("src/test/resources/pe/fixture.exe"));
        ParseBuffer buffer = new ParseBuffer(exe);
        assertTrue(peObject.test(buffer));
        // The cursor is left at 0 after the check.
        assertEquals(0, buffer.pos());

        assertFalse(peObject.test(new ParseBuffer(Files.readAllBytes(Paths.get("src/test/resources/pe/fixture.pdb")))));
        // "MZ" alone is too short to reach a PE signature.
        assertFalse(peObject.test(new ParseBuffer(new byte[]{'M', 'Z'})));
        exe[0x78] = 'X'; // the PE signature at e_lfanew
        assertFalse(peObject.test(new ParseBuffer(exe)));
    }

    @Test
    void peStackChecksTheDllIdentifier() throws Exception {
        fixture(dir, "fixturedll.dll");
        String name = dir.resolve("fixturedll.pdb").toString();
        // Given the PDB path, getStack reads the DLL of the same base name beside it and returns
        // one INIT record with the full CFA and the saved rsi, rdi and rbx.
        assertEquals("STACK CFI INIT 1010 47 .cfa: $rsp 368 + $rsi: .cfa 16 - ^ $rdi: .cfa 24 - ^ $rbx: .cfa 32 - ^ .ra: .cfa 8 - ^\n",
                peStack.getStack(name, DLL_ID));
        // The exe's identifier does not match the DLL, so nothing is returned.
        assertEquals("", peStack.getStack(name, EXE_ID));

        Files.write(dir.resolve("short.dll"), new byte[]{'M', 'Z', 0, 0});
        // A four-byte "MZ" file in place of the DLL gives an empty result instead of an error.
        assertEquals("", peStack.getStack(dir.resolve("short.pdb").toString(), DLL_ID));
    }
}
