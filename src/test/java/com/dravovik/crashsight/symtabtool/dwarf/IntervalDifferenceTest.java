/*
 * Checks IntervalDifference: the gaps between subroutine ranges and table symbols, whether any two
 * table symbols overlap, and the text that main prints.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravovik.crashsight.symtabtool.common.Subroutine;
import com.dravovik.crashsight.symtabtool.symtab.Symbol;
import com.dravovik.crashsight.symtabtool.symtab.SymbolTable;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class IntervalDifferenceTest {

    @Test
    void differenceOfTableAddedOutOfOrder() {
        SymbolTable symtab = new SymbolTable();
        // Symbols are added out of address order, so the table has to sort them before the
        // difference is taken.
        symtab.add(IntervalDifference.make(18, 25, "A2"));
        symtab.add(IntervalDifference.make(15, 17, "A3"));
        symtab.add(IntervalDifference.make(12, 15, "A1"));
        Vector<Subroutine> subprogram = new Vector<>();
        subprogram.add(IntervalDifference.makeSubroutine(10, 20, "B1"));
        subprogram.add(IntervalDifference.makeSubroutine(20, 30, "b1"));

        // [10, 20) minus [12, 15) and [15, 17) leaves 10..12 and 17..18. [20, 30) minus [18, 25)
        // leaves 25..30, which is 0x19..0x1e.
        Vector<Symbol> diff = IntervalDifference.getDifference(symtab, subprogram);

        assertEquals(3, diff.size());
        assertEquals("[0xa, 0xc) B1", diff.get(0).toString());
        assertEquals("[0x11, 0x12) B1", diff.get(1).toString());
        assertEquals("[0x19, 0x1e) B1", diff.get(2).toString());
    }

    @Test
    void isInterNeedsASymbol() {
        // An empty table holds no overlap.
        assertFalse(IntervalDifference.isInter(new SymbolTable()));
        SymbolTable symtab = new SymbolTable();
        symtab.add(IntervalDifference.make(1, 5, "A"));
        // [1, 5) and [4, 6) share address 4.
        symtab.add(IntervalDifference.make(4, 6, "B"));
        assertTrue(IntervalDifference.isInter(symtab));
        // isInter reads through the table, so the cursor is left at the end.
        assertTrue(symtab.lastNext() == null);
    }

    @Test
    void mainPrintsTheThreeExamples() {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured));
        try {
            IntervalDifference.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Line separators are normalized to \n, so the check does not depend on the platform.
        assertEquals("Test1: 10,12,B1\n15,18,B1\n\nTest2: \nTest3: 3,4,B1\n5,6,B2\n\n",
                captured.toString().replace(System.lineSeparator(), "\n"));
    }
}
