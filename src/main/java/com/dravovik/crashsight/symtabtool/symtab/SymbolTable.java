package com.dravovik.crashsight.symtabtool.symtab;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Symbols added in any order, read back in ascending address order through a cursor.
 */
public class SymbolTable {
    private final List<Symbol> symbols = new ArrayList<>();
    private boolean sorted = true;
    private int cursor = 0;

    public void add(Symbol symbol) {
        symbols.add(symbol);
        sorted = false;
    }

    public void rewind() {
        cursor = 0;
    }

    /**
     * The next symbol from the cursor in ascending address order, or null at the end.
     */
    public Symbol lastNext() {
        if (!sorted) {
            symbols.sort(Comparator.comparingLong(Symbol::getAddress));
            sorted = true;
        }
        return cursor < symbols.size() ? symbols.get(cursor++) : null;
    }
}
