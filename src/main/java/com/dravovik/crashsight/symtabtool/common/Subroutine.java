/*
 * Describes one code range [lowPc, highPc) with a name, a nesting level, an optional DWARF
 * debug-info entry and an optional source path taken from the symbol table. It also provides tests
 * that place addresses, other subroutines and symbols relative to that range.
 */
package com.dravovik.crashsight.symtabtool.common;

import com.dravovik.crashsight.symtabtool.dwarf.DebugInfoPasrser;
import com.dravovik.crashsight.symtabtool.symtab.Symbol;

public class Subroutine {

    private String name = null;
    /**
     * Both bounds start at -1; while unset, contain(long) is false for every address, since none
     * is both >= -1 and < -1.
     */
    private long lowPc = -1;
    private long highPc = -1;
    private int level = 0;
    private boolean symtab = false;
    private String filePathFromSymtab = null;
    public DebugInfoPasrser.DebugInfoEntry debugInfoEntry;

    /**
     * True when the address lies before the range; below is true at or after highPc, so an address
     * for which neither holds is inside it. With lowPc 0x100 and highPc 0x120: 0xFF is beyond,
     * 0x11F is contained, 0x120 is below.
     */
    public boolean beyond(long address) {
        return address < lowPc;
    }

    public boolean below(long address) {
        if (address >= highPc) {
            return true;
        }
        return false;
    }

    public boolean contain(long address) {
        return address >= lowPc && address < highPc;
    }

    /**
     * Inclusive at both ends, so a subroutine with the same bounds counts as contained.
     */
    public boolean contain(Subroutine subroutine) {
        return subroutine.lowPc >= lowPc && subroutine.highPc <= highPc;
    }

    public boolean contain(Symbol symbol) {
        return symbol.getAddress() >= lowPc && symbol.getEndAddress() <= highPc;
    }

    public boolean contain(long lowPc, long highPc) {
        return lowPc >= this.lowPc && highPc <= this.highPc;
    }

    /**
     * Compares bounds only; equals is not overridden and stays identity-based, matching the
     * identity hashCode below.
     */
    public boolean equal(Subroutine subroutine) {
        return subroutine.lowPc == lowPc && subroutine.highPc == highPc;
    }

    @Override
    public String toString() {
        return "Subroutine{" +
                "name='" + name + '\'' +
                ", lowPc=0x" + Long.toHexString(lowPc) +
                ", highPc=0x" + Long.toHexString(highPc) +
                ", level=" + level +
                '}';
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    public String getName() {
        return name;
    }

    public long getLowPc() {
        return lowPc;
    }

    public long getHighPc() {
        return highPc;
    }

    public int getLevel() {
        return level;
    }

    public boolean isSymtab() {
        return symtab;
    }

    public String getFilePathFromSymtab() {
        return filePathFromSymtab;
    }

    public DebugInfoPasrser.DebugInfoEntry getDebugInfoEntry() {
        return debugInfoEntry;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLowPc(long lowPc) {
        this.lowPc = lowPc;
    }

    public void setHighPc(long highPc) {
        this.highPc = highPc;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSymtab(boolean symtab) {
        this.symtab = symtab;
    }

    public void setFilePathFromSymtab(String filePathFromSymtab) {
        this.filePathFromSymtab = filePathFromSymtab;
    }

    public void setDebugInfoEntry(DebugInfoPasrser.DebugInfoEntry debugInfoEntry) {
        this.debugInfoEntry = debugInfoEntry;
    }

}
