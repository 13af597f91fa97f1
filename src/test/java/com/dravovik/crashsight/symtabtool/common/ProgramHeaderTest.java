/*
 * Checks how raw p_type numbers map to p_type_enum, and when Subroutine.contain accepts a symbol's
 * range.
 */
package com.dravovik.crashsight.symtabtool.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravovik.crashsight.symtabtool.symtab.Symbol;

import org.junit.jupiter.api.Test;

class ProgramHeaderTest {

    @Test
    void mapsSegmentTypes() {
        ProgramHeader header = new ProgramHeader();
        header.setP_type(1);
        assertEquals(p_type_enum.PT_LOAD, header.getP_type());
        // 0x6474e550 gives PT_GNU_EH_FRAME and 0x7fffffff gives PT_HIPROC. The unlisted 0x60000001
        // gives null.
        header.setP_type(0x6474e550L);
        assertEquals(p_type_enum.PT_GNU_EH_FRAME, header.getP_type());
        header.setP_type(0x7fffffffL);
        assertEquals(p_type_enum.PT_HIPROC, header.getP_type());
        header.setP_type(0x60000001L);
        assertNull(header.getP_type());
    }

    @Test
    void subroutineContainsSymbolInsideItsRange() {
        Subroutine subroutine = new Subroutine();
        subroutine.setLowPc(0x10);
        subroutine.setHighPc(0x20);
        Symbol symbol = new Symbol();
        symbol.setAddress(0x10);
        symbol.setEndAddress(0x20);
        // A symbol range equal to the subroutine's [0x10, 0x20) is contained. Moving its end one
        // past 0x20 is not.
        assertTrue(subroutine.contain(symbol));
        symbol.setEndAddress(0x21);
        assertFalse(subroutine.contain(symbol));
    }
}
