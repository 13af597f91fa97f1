/*
 * Runs SymtabTool's main as a child process on fixtures copied into a temporary folder. It checks
 * the exit code and standard output for a PDB, a DWARF file, an exe and unusable arguments.
 */
package com.dravovik.crashsight.symtabtool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SymtabToolTest {

    @TempDir
    Path dir;

    /**
     * Runs main in a JVM of its own, since it ends with System.exit, from the folder dir; returns
     * the exit code and standard output.
     */
    private String run(String... args) throws Exception {
        // Uses the running JVM's java binary and class path, so the child sees the same classes.
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), SymtabTool.class.getName()));
        command.addAll(List.of(args));
        // Standard error is dropped so only standard output is compared. The working folder is
        // dir, so a relative name such as fixture.pdb resolves there.
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // trim removes the trailing newline, and the lone space when nothing was printed, leaving
        // just a code such as "2".
        return (process.waitFor() + " " + out).trim();
    }

    private Path fixture(String folder, String name) throws Exception {
        // The source path is relative to the folder the tests run from.
        return Files.copy(Paths.get("src/test/resources", folder, name), dir.resolve(name));
    }

    @Test
    void runsOnEachKindOfFile() throws Exception {
        fixture("pe", "fixture.pdb");
        // The expected output is the symbol count, then the path of the .sym file written into
        // dir.
        assertEquals("0 symbols: 9\n" + dir.resolve("crashsightSymbol&x86_64&fixture&558F8EDA530283CA4C4C44205044422E1.sym"),
                run("-all", "fixture.pdb"));

        Path dwarf = fixture("mach", "fixture.dwarf");
        assertEquals("0 " + dwarf + "_rebuild", run(dwarf.toString()));
        // The rebuilt file must keep the input's size.
        assertTrue(Files.size(Paths.get(dwarf + "_rebuild")) == Files.size(dwarf));

        // These cases print nothing and exit with 1 or 2.
        assertEquals("1", run(fixture("pe", "noexcept.exe").toString()));
        assertEquals("2", run(fixture("pe", "fixture.c").toString()));
        assertEquals("2", run());
    }
}
