/*
 * Collects the flags and one file path, makes the path absolute, then handles the file by its
 * kind. A PDB is checked first, by path: its symbols are counted and its symbol path is printed.
 * Any other file is read whole into memory, and Goblin.peek decides from its first bytes whether
 * it is a PE image or a 64-bit Mach-O file. Each branch prints the path it produced and returns
 * its exit code straight to main.
 */
package com.dravovik.crashsight.symtabtool;

import com.dravovik.crashsight.symtabtool.common.DsymRebuilder;
import com.dravovik.crashsight.symtabtool.common.goblin.Goblin;
import com.dravovik.crashsight.symtabtool.pdb.PdbParser;
import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;
import com.dravovik.crashsight.symtabtool.pe.PeObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The command line: writes the symbol file of a PDB or PE image, or rebuilds a 64-bit Mach-O dSYM.
 */
public class SymtabTool {
    private static final String USAGE = "usage: java -jar symtabtool-1.0.jar [-all] [-cfi] [-tmp] FILE";

    public static void main(String[] args) {
        // The process exit status is whatever run returns.
        System.exit(run(args));
    }

    /**
     * 0 when the file was handled, 1 when its parse failed, 2 for a bad command line or a file of
     * no known kind.
     */
    private static int run(String[] args) {
        boolean all = false;
        boolean cfi = false;
        boolean tmp = false;
        String file = null;
        // Flags may come in any order and may repeat. The first argument not starting with '-'
        // becomes the file; an unknown flag or a second file gives the usage code, 2.
        for (String arg : args) {
            if (arg.equals("-all")) {
                all = true;
            } else if (arg.equals("-cfi")) {
                cfi = true;
            } else if (arg.equals("-tmp")) {
                tmp = true;
            } else if (file == null && !arg.startsWith("-")) {
                file = arg;
            } else {
                return usage();
            }
        }
        if (file == null) {
            return usage();
        }
        // The path is resolved against the working directory, so the rebuilt path printed below is
        // absolute too.
        file = Paths.get(file).toAbsolutePath().toString();

        if (PdbParser.isPdb(file)) {
            PdbParser parser = PdbParser.create(file, all, cfi, tmp);
            if (parser == null) {
                return 1;
            }
            // Counts entries by rewinding the symbol table and calling lastNext until it returns
            // null.
            int count = 0;
            parser.symbolTable.rewind();
            while (parser.symbolTable.lastNext() != null) {
                count++;
            }
            System.out.println("symbols: " + count);
            // The symbol path line is printed only when it is not empty.
            if (!parser.symbolPath.isEmpty()) {
                System.out.println(parser.symbolPath);
            }
            return 0;
        }

        Goblin.Hint hint;
        try {
            // A read failure returns 2, the usage code, not 1.
            hint = Goblin.peek(new ParseBuffer(Files.readAllBytes(Paths.get(file))));
        } catch (IOException e) {
            return usage();
        }
        if (hint.getPe()) {
            PeObject peObject = new PeObject(file, "");
            // This must be set before load, which is the call that does the work.
            peObject.useTempDir = tmp;
            if (!peObject.load()) {
                return 1;
            }
            System.out.println(peObject.symbolPath);
            return 0;
        }
        if (hint.getMach()) {
            DsymRebuilder rebuilder = new DsymRebuilder(file);
            rebuilder.parseSectionInfo();
            rebuilder.rebuildDebugSection();
            // The printed name is built here from the input path; the rebuilder does not return
            // it.
            System.out.println(file + "_rebuild");
            return 0;
        }
        // A file that is neither PDB, PE nor 64-bit Mach-O gets the usage code, 2.
        return usage();
    }

    private static int usage() {
        System.err.println(USAGE);
        return 2;
    }
}
