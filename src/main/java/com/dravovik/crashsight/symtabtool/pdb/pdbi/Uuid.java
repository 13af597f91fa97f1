package com.dravovik.crashsight.symtabtool.pdb.pdbi;

import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;

/**
 * A GUID as stored in CodeView records and the PDB info stream: a 32-bit, two 16-bit fields
 * stored little-endian, then 8 bytes.
 */
public class Uuid {
    private final byte[] stored;

    private Uuid(byte[] stored) {
        this.stored = stored;
    }

    public static Uuid parse(ParseBuffer buffer) {
        return new Uuid(buffer.readBytes(16));
    }

    /**
     * The bytes in the order the GUID is written as text: stored 78 56 34 12 gives 12 34 56 78.
     */
    public byte[] getBytes() {
        byte[] text = stored.clone();
        int[] order = {3, 2, 1, 0, 5, 4, 7, 6};
        for (int i = 0; i < order.length; i++) {
            text[i] = stored[order[i]];
        }
        return text;
    }
}
