/*
 * Checks that Utils.rsplitn splits from the right into at most n pieces, listed from the
 * rightmost, with the rest of the string left whole in the last piece; it also checks what
 * Utils.main prints.
 */
package com.dravovik.crashsight.symtabtool.pdb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

class UtilsTest {

    @Test
    void rsplitnSplitsFromTheRight() {
        assertEquals(List.of("lamb", "little", "Mary had a"), Utils.rsplitn("Mary had a little lamb", " ", 3));
        // From the right, "leopard" and then "tiger" are split off, which leaves "lionX" with one
        // separator still inside.
        assertEquals(List.of("leopard", "tiger", "lionX"), Utils.rsplitn("lionXXtigerXleopard", "X", 3));
        // Only two pieces exist, so fewer than three are returned.
        assertEquals(List.of("b", "a"), Utils.rsplitn("a::b", "::", 3));
    }

    @Test
    void mainPrintsTheLastSplit() {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Standard output is swapped for a buffer and restored in finally, even if main throws.
        System.setOut(new PrintStream(captured));
        try {
            Utils.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("[leopard, lion::tiger]", captured.toString().trim());
    }
}
