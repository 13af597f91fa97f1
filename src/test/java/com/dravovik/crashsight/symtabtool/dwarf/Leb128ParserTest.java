/*
 * Checks that LEB128 values written into a ByteBuffer produce the expected bytes and read back
 * through a BinaryFileReader. The same nine bytes are first compared with a literal and then
 * written to a temporary file, so the file reader is checked against an encoding the writer has
 * already proven. Once the encoded values are used up, one more read must throw EOFException.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravovik.crashsight.symtabtool.common.file.BinaryFileReader;

import java.io.EOFException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Leb128ParserTest {

    @Test
    void writesAndReadsBackThroughAFile(@TempDir Path dir) throws Exception {
        ByteBuffer buffer = ByteBuffer.allocate(32);
        // 624485 is 0x98765: the low 7 bits 0x65 with the continuation bit give 0xE5, the next 7
        // bits 0x0E give 0x8E, and the remaining 38 give 0x26 with no continuation bit.
        assertEquals(3, Leb128Parser.writeUnsignedLeb128(buffer, 624485));
        assertEquals(1, Leb128Parser.writeUnsignedLeb128(buffer, 0));
        // 64 needs two bytes, 0xC0 0x00, because a single 0x40 has the sign bit (bit 6) set and
        // would read back as -64; -1 fits in 0x7F, and -129 becomes 0xFF 0x7E.
        Leb128Parser.writeSignedLeb128(buffer, 64);
        Leb128Parser.writeSignedLeb128(buffer, -1);
        Leb128Parser.writeSignedLeb128(buffer, -129);
        // Only the bytes up to the buffer's position are kept, so the unused tail of the 32-byte
        // buffer is not compared or written.
        byte[] bytes = Arrays.copyOf(buffer.array(), buffer.position());
        assertArrayEquals(new byte[]{(byte) 0xE5, (byte) 0x8E, 0x26, 0, (byte) 0xC0, 0, 0x7F, (byte) 0xFF, 0x7E},
                bytes);

        Path file = dir.resolve("leb");
        Files.write(file, bytes);
        try (BinaryFileReader reader = new BinaryFileReader(file.toString())) {
            assertEquals(624485, Leb128Parser.parseULeb128(reader));
            assertEquals(0, Leb128Parser.parseULeb128(reader));
            assertEquals(64, Leb128Parser.parseSLeb128(reader));
            assertEquals(-1, Leb128Parser.parseSLeb128(reader));
            assertEquals(-129, Leb128Parser.parseSLeb128(reader));
            // All nine bytes have been read, so a further read reaches end of file.
            org.junit.jupiter.api.Assertions.assertThrows(EOFException.class,
                    () -> Leb128Parser.parseULeb128(reader));
        }
    }
}
