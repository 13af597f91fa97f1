package com.dravovik.crashsight.symtabtool.mach;

import com.dravovik.crashsight.symtabtool.common.Section;
import com.dravovik.crashsight.symtabtool.common.utils.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

/**
 * Reads the section table of a 64-bit Mach-O file: every section of every LC_SEGMENT_64 command.
 */
public class MachParser {
    private static final int MH_MAGIC_64 = 0xfeedfacf;
    private static final int LC_SEGMENT_64 = 0x19;
    private static final int MACH_HEADER_64_SIZE = 32;
    private static final int SEGMENT_COMMAND_64_SIZE = 72;
    private static final int SECTION_64_SIZE = 80;

    private final HashMap<String, Section> sectionTable = new HashMap<>();

    /**
     * machOffset is where the Mach-O header starts in the file (0 for a thin file); littleEndian
     * gives the byte order of its fields. Returns null when the file cannot be read or holds no
     * 64-bit Mach-O header there.
     */
    public static MachParser create(String fileName, int machOffset, boolean littleEndian) {
        try {
            byte[] data = Files.readAllBytes(Paths.get(fileName));
            ByteBuffer buffer = ByteBuffer.wrap(data).order(littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
            if (buffer.getInt(machOffset) != MH_MAGIC_64) {
                Log.error("Not a 64-bit Mach-O file: %s", fileName);
                return null;
            }
            MachParser parser = new MachParser();
            parser.parseLoadCommands(buffer, machOffset);
            return parser;
        } catch (IOException | IndexOutOfBoundsException e) {
            Log.error(e);
            return null;
        }
    }

    private void parseLoadCommands(ByteBuffer buffer, int machOffset) {
        int commandCount = buffer.getInt(machOffset + 16);
        int command = machOffset + MACH_HEADER_64_SIZE;
        for (int i = 0; i < commandCount; i++) {
            if (buffer.getInt(command) == LC_SEGMENT_64) {
                int sectionCount = buffer.getInt(command + 64);
                for (int j = 0; j < sectionCount; j++) {
                    Section section = parseSection(buffer, command + SEGMENT_COMMAND_64_SIZE + j * SECTION_64_SIZE);
                    // the ordinal keeps two sections of the same names apart
                    sectionTable.put(section.getSegmentName() + "," + section.getSectionName() + "#" + sectionTable.size(), section);
                }
            }
            command += buffer.getInt(command + 4);
        }
    }

    private static Section parseSection(ByteBuffer buffer, int header) {
        Section section = new Section();
        String sectionName = name(buffer, header);
        section.setName(sectionName);
        section.setHeaderOffset(header);
        section.setAddress(buffer.getLong(header + 32));
        section.setSize(buffer.getLong(header + 40));
        section.setOffset(Integer.toUnsignedLong(buffer.getInt(header + 48)));
        section.setOtherValue(sectionName,
                name(buffer, header + 16),
                buffer.getInt(header + 52),
                buffer.getInt(header + 56),
                buffer.getInt(header + 60),
                buffer.getInt(header + 64),
                buffer.getInt(header + 68),
                buffer.getInt(header + 72),
                buffer.getInt(header + 76));
        return section;
    }

    /**
     * A 16-byte name field, up to its first zero byte.
     */
    private static String name(ByteBuffer buffer, int at) {
        int length = 0;
        while (length < 16 && buffer.get(at + length) != 0) {
            length++;
        }
        return new String(buffer.array(), at, length, StandardCharsets.US_ASCII);
    }

    public HashMap<String, Section> getSectionTable() {
        return sectionTable;
    }
}
