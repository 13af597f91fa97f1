package com.dravovik.crashsight.symtabtool.pdb;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class PdbHeaderParser {
    /**
     * The first 32 bytes of an MSF 7.00 file.
     */
    private static final byte[] MSF_MAGIC = "Microsoft C/C++ MSF 7.00\r\n\u001aDS\0\0\0".getBytes(StandardCharsets.ISO_8859_1);

    /**
     * True when the file starts with the MSF 7.00 magic; false for any other or unreadable file.
     */
    public static boolean isPdb(String path) {
        byte[] head = new byte[MSF_MAGIC.length];
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.readFully(head);
        } catch (IOException e) {
            return false;
        }
        return Arrays.equals(head, MSF_MAGIC);
    }
}
