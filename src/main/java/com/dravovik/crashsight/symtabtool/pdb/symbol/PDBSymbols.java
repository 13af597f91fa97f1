package com.dravovik.crashsight.symtabtool.pdb.symbol;

import java.util.Map;
import java.util.TreeMap;

import lombok.Data;

/**
 * The procedures of a PDB keyed by RVA, in ascending order.
 */
@Data
public class PDBSymbols {
    private final TreeMap<Long, PDBSymbol> map = new TreeMap<>();

    /**
     * The symbol whose range [rva, rva + len) holds the address, or null.
     */
    public PDBSymbol find(long address) {
        Map.Entry<Long, PDBSymbol> entry = map.floorEntry(address);
        if (entry == null || address >= entry.getKey() + entry.getValue().getLen()) {
            return null;
        }
        return entry.getValue();
    }
}
