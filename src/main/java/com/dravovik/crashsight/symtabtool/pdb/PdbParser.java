/*
 * Loads a PDB through create(), which builds a parser and runs load(). load() initialises the
 * static StreamManager on the file, parses a PDBInfo, and takes arch and uuid from it. It can
 * write a text dump to a .sym file, then turns the parsed symbols into a SymbolTable and drops
 * pdbInfo. pdbInfo must be parsed before pdbSymtabFileNameFormatter and getSymbolTable run, since
 * both read it. The static helpers check a path, read just the debug id, or turn a text symbol
 * file into a Symbol list.
 */
package com.dravovik.crashsight.symtabtool.pdb;

import com.dravovik.crashsight.symtabtool.common.file.FileHelper;
import com.dravovik.crashsight.symtabtool.common.utils.Log;
import com.dravovik.crashsight.symtabtool.pdb.module.source.Line;
import com.dravovik.crashsight.symtabtool.pdb.stream.StreamManager;
import com.dravovik.crashsight.symtabtool.pdb.symbol.PDBSymbol;
import com.dravovik.crashsight.symtabtool.symtab.Symbol;
import com.dravovik.crashsight.symtabtool.symtab.SymbolTable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class PdbParser {

    public String fileName;
    /**
     * 64 when the arch string contains "64", otherwise 32; it stays 0 if load stops before the
     * arch is known.
     */
    public long fileFormat = 0;
    public String uuid = null;
    public String arch = null;

    /**
     * Set once in the constructor from the two dump flags.
     */
    public DumpSymType dumpSymType;
    public boolean dumpCfi;

    // 符号表解析结果
    public SymbolTable symbolTable = null;

    // 符号表解析结果在本地存储的路径
    public String symbolPath = "";

    /**
     * Holds parsed data only while load runs; it is set back to null once the symbol table is
     * built.
     */
    public PDBInfo pdbInfo = null;

    /**
     * Filled by pdbSymtabFileNameFormatter only, so it stays empty when no dump is written.
     */
    public String appName = "";

    /**
     * When true, the .sym dump goes to java.io.tmpdir instead of the PDB's own folder.
     */
    public boolean useTempDir = false;

    /**
     * Private, so instances come only from create, which always runs load on them.
     */
    private PdbParser(String fileName, boolean dumpAllSym, boolean dumpCfi, boolean useTempDir) {
        this.fileName = fileName;
        // dumpAllSym wins over dumpCfi: (true, any) gives DumpAll, (false, true) gives DumpCfi,
        // (false, false) gives DumpNone.
        dumpSymType = dumpAllSym ? DumpSymType.DumpAll : dumpCfi ? DumpSymType.DumpCfi : DumpSymType.DumpNone;
        this.useTempDir = useTempDir;
    }

    public static boolean isPdb(String path) {
        return PdbHeaderParser.isPdb(path);
    }

    /**
     * Returns null when load fails, whether the PDB did not parse or an exception was logged, so
     * callers must check for null.
     */
    public static PdbParser create(String fileName, boolean dumpAllSym, boolean dumpCfi, boolean useTempDir) {

        PdbParser parser = new PdbParser(fileName, dumpAllSym, dumpCfi, useTempDir);
        if (!parser.load()) {
            return null;
        }
        return parser;
    }

    // 获取pdb文件debug uuid
    public static String getPdbDebugId(String path) {
        // Re-points the static StreamManager at this path before the no-argument PDBInfo reads the
        // debug id.
        StreamManager.init(path);
        return new PDBInfo().parseDebugId();
    }

    /**
     * FILE lines fill an id-to-path map, and each FUNC line starts a function whose following line
     * records each become a Symbol. All other lines are skipped. On any exception the error is
     * logged and the symbols collected so far are returned.
     */
    public static Vector<Symbol> breakpadToSymbolTab(String path) {
        Vector<Symbol> symbols = new Vector<>();

        try (BufferedReader breader = new BufferedReader(new FileReader(path))) {
            String line = breader.readLine();
            Map<String, String> files = new HashMap<>();
            while (line != null) {
                if (line.startsWith("FILE ")) {
                    String[] tokens = line.split(" ", 3);
                    // The split limit of 3 keeps spaces in the path: "FILE 3 a b.cpp" maps "3" to
                    // "a b.cpp".
                    files.put(tokens[1], tokens[2]);
                    line = breader.readLine();
                    continue;
                }

                if (!line.startsWith("FUNC ")) {
                    line = breader.readLine();
                    continue;
                }

                // func line startsWith "FUNC "
                String[] tokens = line.split(" ");
                StringBuilder funcStrBuilder = new StringBuilder();
                // The name follows the parameter size, one place later after an 'm' token, and
                // keeps its spaces.
                int nameIndex = tokens[1].equals("m") ? 5 : 4;
                // "FUNC m 1000 20 0 foo bar" gives nameIndex 5 and the name "foo bar".
                for (int i = nameIndex; i < tokens.length; i++)
                    funcStrBuilder.append(i > nameIndex ? " " : "").append(tokens[i]);

                // The file ends or another record follows at once, so the function has no line
                // records and one symbol covers its whole range. The line just read is handled on
                // the next loop pass.
                line = breader.readLine();
                if (line == null || line.startsWith("FUNC ") || line.startsWith("PUBLIC ")
                        || line.startsWith("FILE ") || line.startsWith("STACK ")) {
                    Symbol sym = new Symbol();
                    // An 'm' token shifts address and length one place right.
                    String addrStr = tokens[1].equals("m") ? tokens[2] : tokens[1];
                    String funcLenStr = tokens[1].equals("m") ? tokens[3] : tokens[2];
                    sym.setAddress(Long.parseLong(addrStr, 16));
                    // Both values are hex: address 0x1000 with length 0x20 ends at 0x1020.
                    sym.setEndAddress(sym.getAddress() + Long.parseLong(funcLenStr, 16));
                    sym.setFunction(funcStrBuilder.toString());
                    symbols.add(sym);
                } else {
                    // Reads line records until EOF or the next record keyword, and leaves that
                    // line in `line` for the outer loop without reading past it.
                    while (line != null && !line.startsWith("FUNC ")
                            && !line.startsWith("PUBLIC ") && !line.startsWith("FILE ")
                            && !line.startsWith("STACK ")) {
                        String[] lineToks = line.split(" ");

                        Symbol sym = new Symbol();
                        sym.setAddress(Long.parseLong(lineToks[0], 16));
                        sym.setEndAddress(sym.getAddress() + Long.parseLong(lineToks[1], 16));
                        sym.setFunction(funcStrBuilder.toString());
                        sym.setSourceFile(files.get(lineToks[3]));
                        sym.setSourceLine(Long.parseLong(lineToks[2]));
                        symbols.add(sym);

                        line = breader.readLine();
                    }
                }
            }

            Log.info("breakpad symbol list len: " + symbols.size());
        } catch (Exception e) {
            Log.error(e);
        }

        return symbols;
    }

    private String parseAppName(String path) {
        // Keeps the file name up to its first dot: "app.v2.pdb" gives "app".
        File f = new File(path);
        String name = f.getName();
        if (name.contains(".")) {
            name = name.substring(0, name.indexOf("."));
        }

        return name;
    }

    /**
     * arch and uuid must be set before this runs, since they go into the name. A bare fileName
     * is taken from the working directory.
     */
    private String pdbSymtabFileNameFormatter() {
        Path filePath = Paths.get(fileName).toAbsolutePath();
        Path parentPath = filePath.getParent();
        String folder = parentPath.toString();
        // Cuts pdbName at its last dot, so "game.pdb" gives "game". A name without a dot makes
        // substring throw, and load then catches the exception and returns false.
        appName = pdbInfo.pdbName.substring(0, pdbInfo.pdbName.lastIndexOf('.'));
        if (useTempDir) {
            folder = System.getProperty("java.io.tmpdir");
        }
        String file_name = "crashsightSymbol"
                + "&"
                + arch + "&"
                + com.dravovik.crashsight.symtabtool.common.utils.Utils.urlEncodeString(appName) + "&"
                + uuid + ".sym";
        return Paths.get(folder, file_name).toString();
    }

    private boolean load() {
        try {
            Log.info("Begin to parse file: %s", fileName);
            // The StreamManager is initialised on this file before PDBInfo is constructed, the
            // same order getPdbDebugId uses.
            StreamManager.init(fileName);

            BufferedWriter writer = null;

            pdbInfo = new PDBInfo(null, fileName, null, null);
            if (!pdbInfo.parsed) {
                return false;
            }
            arch = pdbInfo.getCpu().toString();
            uuid = pdbInfo.getDebugId();
            fileFormat = arch.contains("64") ? 64 : 32;

            // With DumpNone no file is written and symbolPath stays empty.
            if (dumpSymType != DumpSymType.DumpNone) {
                symbolPath = pdbSymtabFileNameFormatter();
                writer = FileHelper.openFileWriter(new File(symbolPath));
                try {
                    pdbInfo.display(writer, dumpSymType);
                    assert writer != null;
                    writer.flush();
                } finally {
                    writer.close();
                }
            }

            // Must run while pdbInfo is still set, because getSymbolTable reads pdbInfo's symbols
            // and files.
            symbolTable = getSymbolTable();
            pdbInfo = null;
        } catch (Exception e) {
            Log.error(e);
            return false;
        }
        return true;
    }

    /**
     * A PDBSymbol with no source lines becomes one Symbol from rva to rva+len, so rva 0x400 with
     * len 0x10 covers 0x400 to 0x410. Otherwise each line record becomes its own Symbol carrying
     * the function name, line number and file.
     */
    SymbolTable getSymbolTable() {
        SymbolTable symbolTable = new SymbolTable();

        for (PDBSymbol pdbSymbol : pdbInfo.symbols.getMap().values()) {
            if (pdbSymbol.getSource().getLines().isEmpty()) {
                Symbol sym = new Symbol();
                sym.setFunction(pdbSymbol.getName());
                sym.setAddress(pdbSymbol.getRva());
                sym.setEndAddress(pdbSymbol.getRva() + pdbSymbol.getLen());
                symbolTable.add(sym);
            } else {
                for (Line pdbLine : pdbSymbol.getSource().getLines()) {
                    Symbol sym = new Symbol();
                    sym.setFunction(pdbSymbol.getName());
                    sym.setAddress(pdbLine.getRva());
                    sym.setEndAddress(pdbLine.getRva() + pdbLine.getLen());
                    sym.setSourceLine(pdbLine.getNum());
                    // The line's file id is narrowed to int to look up the path in pdbInfo.files.
                    sym.setSourceFile(pdbInfo.files.get((int) pdbLine.getFileId()));
                    symbolTable.add(sym);
                }
            }
        }

        return symbolTable;
    }
}
