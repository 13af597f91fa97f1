/*
 * Maps the numeric subsection codes 241 through 253 to named kinds. fromInt uses its own switch
 * rather than the value field, so both must be kept in step when a constant is added.
 */
package com.dravovik.crashsight.symtabtool.pdb.module.c13;

import com.dravovik.crashsight.symtabtool.common.utils.Log;

public enum DebugSubsectionKind {
    Symbols(241),
    Lines(242),
    StringTable(243),
    FileChecksums(244),
    FrameData(245),
    InlineeLines(246),
    CrossScopeImports(247),
    CrossScopeExports(248),
    ILLines(249),
    FuncMDTokenMap(250),
    TypeMDTokenMap(251),
    MergedAssemblyInput(252),
    CoffSymbolRva(253);

    final int value;

    DebugSubsectionKind(int value) {
        this.value = value;
    }

    public static DebugSubsectionKind fromInt(int value) {
        // For example, fromInt(242) returns Lines; an unknown code such as 240 logs an error and
        // returns null, which find and C13LineIterator treat as a non-matching kind and skip.
        switch (value) {
            case 241:
                return Symbols;
            case 242:
                return Lines;
            case 243:
                return StringTable;
            case 244:
                return FileChecksums;
            case 245:
                return FrameData;
            case 246:
                return InlineeLines;
            case 247:
                return CrossScopeImports;
            case 248:
                return CrossScopeExports;
            case 249:
                return ILLines;
            case 250:
                return FuncMDTokenMap;
            case 251:
                return TypeMDTokenMap;
            case 252:
                return MergedAssemblyInput;
            case 253:
                return CoffSymbolRva;
            default:
                Log.error("UnimplementedDebugSubsection(%d)", value);
                return null;
        }
    }

}
