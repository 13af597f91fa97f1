/*
 * Checks the header length that SymtabIndexFileHeader derives from its major and minor version.
 * Also checks the equality and hashing of the header and of SymtabIndexFileInfoBean.
 */
package com.dravovik.crashsight.symtabparser.stif;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class SymtabIndexFileHeaderTest {

    private static int length(int major, int minor) {
        SymtabIndexFileHeader header = new SymtabIndexFileHeader();
        header.setMajorVersion(major);
        header.setMinorVersion(minor);
        return header.getHeaderLength();
    }

    @Test
    void headerLengthByVersion() {
        // A fresh header reports the same length as version 3.0.
        assertEquals(104, new SymtabIndexFileHeader().getHeaderLength());
        assertEquals(32, length(2, 1));
        assertEquals(116, length(3, 1));
        assertEquals(104, length(3, 0));
        assertEquals(16, length(4, 1));
    }

    @Test
    void headerEqualityAndHash() {
        SymtabIndexFileHeader a = new SymtabIndexFileHeader();
        SymtabIndexFileHeader b = new SymtabIndexFileHeader();
        // This value needs more than 32 bits, so equal objects must agree on the full long.
        // Changing it to 3 must then break equality.
        a.setStrSize(0x1_0000_0002L);
        b.setStrSize(0x1_0000_0002L);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        b.setStrSize(3);
        assertNotEquals(a, b);
    }

    @Test
    void infoBeanEqualityAndHash() {
        SymtabIndexFileInfoBean a = new SymtabIndexFileInfoBean();
        SymtabIndexFileInfoBean b = new SymtabIndexFileInfoBean();
        a.setFormat(SymtabIndexFileHeader.FORMAT_64);
        b.setFormat(SymtabIndexFileHeader.FORMAT_64);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // Each step leaves the two beans differing in exactly one field, so every inequality comes
        // from that field alone.
        b.setFileName("lib.so");
        assertNotEquals(a, b);
        a.setFileName("lib.so");
        a.setPvaddr(0x1000);
        assertNotEquals(a, b);
        b.setPvaddr(0x1000);
        // A field of the nested header also counts toward the bean's equality.
        b.getHeader().setMaxEntryAddressSize(8);
        assertNotEquals(a, b);
    }
}
