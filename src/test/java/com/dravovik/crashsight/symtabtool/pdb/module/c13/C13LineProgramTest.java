/*
 * Builds a CodeView C13 debug-subsection stream by hand and checks that C13LineProgram turns it
 * into line records. The stream has one file-checksum entry and one line block, and the block's
 * hidden entry must be skipped. Offsets, line ranges and the file index are checked against the
 * bytes as written.
 */
package com.dravovik.crashsight.symtabtool.pdb.module.c13;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dravovik.crashsight.symtabtool.pdb.module.source.LineInfo;
import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class C13LineProgramTest {

    /**
     * A FileChecksums subsection with one MD5 entry, then a Lines subsection of one block whose
     * middle line is hidden (0xfeefee).
     */
    private static ParseBuffer c13() {
        // 88 bytes: the 0xF4 subsection's 8-byte header and 24-byte body, then the 0xF2
        // subsection's header and a 48-byte body of a 12-byte lines header, a 12-byte block header
        // and three 8-byte entries.
        ByteBuffer bytes = ByteBuffer.allocate(88).order(ByteOrder.LITTLE_ENDIAN);
        // Checksum entry: name offset 1, 16-byte MD5 of zeros, then two bytes of padding to a
        // 4-byte boundary.
        bytes.putInt(0xF4).putInt(24).putInt(1).put((byte) 16).put((byte) 1).put(new byte[16]).putShort((short) 0);
        // Lines header: code offset 0x10 in section 1, flags 0, code size 0x20.
        bytes.putInt(0xF2).putInt(48).putInt(0x10).putShort((short) 1).putShort((short) 0).putInt(0x20);
        bytes.putInt(0).putInt(3).putInt(36);
        bytes.putInt(0).putInt(0x80000000 | 5);
        bytes.putInt(4).putInt(0xfeefee);
        bytes.putInt(8).putInt(0x80000000 | 1 << 24 | 7);
        return new ParseBuffer(bytes.array());
    }

    @Test
    void hiddenLinesAreSkipped() {
        C13LineProgram program = C13LineProgram.parse(c13());
        C13LineIterator lines = program.getLines();

        LineInfo first = lines.next();
        assertEquals(0x10, first.getOffset().getOffset());
        assertEquals(1, first.getOffset().getSection());
        assertEquals(5, first.getLineStart());
        assertEquals(LineInfo.Kind.Statement, first.getKind());
        LineInfo second = lines.next();
        // Entry offsets are added to the header's 0x10, so the entry at 8 maps to 0x18.
        assertEquals(0x18, second.getOffset().getOffset());
        assertEquals(7, second.getLineStart());
        assertEquals(8, second.getLineEnd());
        // The hidden middle entry yields no record, so two reads use up the block.
        assertNull(lines.next());
        assertEquals(1, program.getFileInfo(first.getFileIndex()).getNameOffset());
    }
}
