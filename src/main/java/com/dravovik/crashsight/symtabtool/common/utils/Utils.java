package com.dravovik.crashsight.symtabtool.common.utils;

import com.dravovik.crashsight.symtabtool.pe.Section;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Utils {

    /**
     * URL-encodes (UTF-8) a name for use inside a .sym file name: "my app" gives "my+app".
     */
    public static String urlEncodeString(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * The file offset of an RVA: from the first section that holds it, with the section's raw
     * data pointer rounded down to 512. -1 when no section holds it.
     */
    public static long findOffset(long rva, Section[] sections, long fileAlignment) {
        for (Section section : sections) {
            if (section.is_in_section(rva, fileAlignment)) {
                return rva - section.virtualAddress + (section.pointerToRawData & ~0x1FFL);
            }
        }
        return -1;
    }
}
