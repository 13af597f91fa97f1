package com.dravovik.crashsight.symtabtool.common.goblin;

import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;

/**
 * Tells the kind of a binary from its first bytes.
 */
public class Goblin {
    private static final int DOS_MAGIC = 0x5a4d;            // "MZ"
    private static final long PE_MAGIC = 0x00004550L;       // "PE\0\0"
    private static final long E_LFANEW = 0x3c;
    private static final long MH_MAGIC_64 = 0xfeedfacfL;    // little-endian 64-bit Mach-O

    public static class Hint {
        private boolean pe;
        private boolean mach;

        public boolean getPe() {
            return pe;
        }

        /**
         * True for a little-endian 64-bit Mach-O file.
         */
        public boolean getMach() {
            return mach;
        }
    }

    /**
     * Reads from a copy of the buffer, so the caller's cursor does not move. Bytes too short for
     * a header give a hint of no known kind.
     */
    public static Hint peek(ParseBuffer buffer) {
        Hint hint = new Hint();
        ParseBuffer bytes = buffer.copy();
        long start = bytes.pos();
        try {
            hint.mach = bytes.copy().readU32() == MH_MAGIC_64;
            if (bytes.readU16() == DOS_MAGIC) {
                bytes.pos(start + E_LFANEW);
                bytes.pos(start + bytes.readU32());
                hint.pe = bytes.readU32() == PE_MAGIC;
            }
        } catch (IndexOutOfBoundsException e) {
            hint.pe = false;
        }
        return hint;
    }
}
