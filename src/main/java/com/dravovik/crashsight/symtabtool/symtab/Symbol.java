package com.dravovik.crashsight.symtabtool.symtab;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A code range [address, endAddress) with its function, source file and source line.
 */
@Data
public class Symbol {
    private long address;
    private long endAddress;
    private String function;
    private String sourceFile;
    private long sourceLine;
    /**
     * The entries this symbol stands for; IntervalDifference.isInter passes over a symbol with
     * more than one.
     */
    private List<Symbol> entries = new ArrayList<>();

    /**
     * True when the two ranges share an address.
     */
    public boolean inter(Symbol other) {
        return address < other.endAddress && other.address < endAddress;
    }

    @Override
    public String toString() {
        return String.format("[0x%x, 0x%x) %s", address, endAddress, function);
    }
}
