/*
 * Checks two byte readers against one 18-byte layout. SectionParseBuffer reads a region of a file,
 * and ParseBuffer reads an in-memory array. Each test walks the layout in order, so each assertion
 * depends on the cursor that the reads before it leave behind. The second test also checks that
 * copies and splits of a ParseBuffer move separate cursors, and that alignment past the end is
 * refused.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SectionParseBufferTest {

    /**
     * Layout: 0xAAAA at 0, 34 12 at 2, four 0xFF at 4, ULEB128 624485 at 8, SLEB128 -1 (0x7F) at
     * 11, "ab" and a zero at 12, a padding zero at 15, and 0x01 0x02 at 16.
     */
    private static final byte[] BYTES = {
            (byte) 0xAA, (byte) 0xAA, 0x34, 0x12, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xE5, (byte) 0x8E, 0x26, 0x7F, 'a', 'b', 0, 0, 0x01, 0x02};

    @Test
    void readsAPartOfAFile(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("section");
        Files.write(file, BYTES);
        SectionParseBuffer buffer = new SectionParseBuffer(file.toString(), 0, 18, ByteOrder.BIG_ENDIAN);

        assertEquals(18, buffer.len());
        assertEquals((short) 0xAAAA, buffer.readI16());
        assertEquals(0x1234, buffer.readU16());
        assertEquals(0xFFFFFFFFL, buffer.readU32());
        assertEquals(624485, buffer.parseULeb128());
        assertEquals(-1, buffer.parseSLeb128());
        // The zero after "ab" is two bytes past the cursor at 12.
        assertEquals(2, buffer.find((byte) 0));
        // Rounding up to the next multiple of four lands on 16, where the last two bytes start.
        buffer.align(4);
        assertEquals(16, buffer.pos());
        assertEquals(0x0102, buffer.readI16());
        // All 18 bytes of the region have been consumed.
        assertTrue(buffer.isEmpty());
    }

    @Test
    void parseBufferCopiesKeepTheirOwnCursor() {
        ParseBuffer buffer = new ParseBuffer(BYTES, ByteOrder.LITTLE_ENDIAN);
        buffer.pos(2);
        // The copy starts at position 2, and the reads below show that its cursor moves apart from
        // the original's.
        ParseBuffer copy = buffer.copy();
        assertEquals(0x1234, buffer.readU16());
        // getU16 peeks: the readU16 that follows returns the same value, so the cursor did not
        // move.
        assertEquals(0x1234, copy.getU16());
        assertEquals(0x1234, copy.readU16());
        // Four bytes are read and returned as a lowercase hex string.
        assertEquals("ffffffff", copy.parseAddress(32));

        // The first part holds the four LEB128 bytes E5 8E 26 7F, and the second holds everything
        // after them.
        ParseBuffer[] split = copy.take(4);
        assertEquals(4, split[0].len());
        assertEquals(624485, split[0].parseULeb128());
        assertEquals(-1, split[0].parseSLeb128());
        assertTrue(split[0].isEmpty());
        // The second part starts at "ab", so the zero is at index 2 relative to its start.
        assertEquals(2, split[1].find((byte) 0));
        // The initial size stays at the array length even after reads.
        assertEquals(BYTES.length, buffer.getInitialSize());
        buffer.pos(17);
        // Aligning 17 to four would give 20, past the 18-byte end, so align throws.
        assertThrows(RuntimeException.class, () -> buffer.align(4));
    }
}
