/*
 * Checks DsymRebuilder on a Mach-O fixture. After a rebuild, the __DWARF sections lie back to back
 * in ascending size, from the lowest old offset and address, each with its bytes unchanged. The
 * file length, section names, __text offset and bytes before the __text header stay the same. A
 * file with no __DWARF segment name must come out byte for byte equal.
 */
package com.dravovik.crashsight.symtabtool.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravovik.crashsight.symtabtool.mach.MachParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DsymRebuilderTest {
    /**
     * The path is relative to the folder the tests run from.
     */
    private static final Path FIXTURE = Paths.get("src/test/resources/mach/fixture.dwarf");

    @TempDir
    Path dir;

    /**
     * parseSectionInfo runs before rebuildDebugSection. The result is read from the input path
     * with "_rebuild" appended.
     */
    private static Path rebuild(Path input) {
        DsymRebuilder rebuilder = new DsymRebuilder(input.toString());
        rebuilder.parseSectionInfo();
        rebuilder.rebuildDebugSection();
        return Paths.get(input + "_rebuild");
    }

    private static Map<String, Section> sections(Path file) {
        // Keyed by section name, so toMap throws if a name repeats.
        return MachParser.create(file.toString(), 0, true).getSectionTable().values().stream()
                .collect(Collectors.toMap(Section::getSectionName, s -> s));
    }

    @Test
    void dwarfSectionsAreLaidOutBySize() throws Exception {
        Path input = Files.copy(FIXTURE, dir.resolve("fixture.dwarf"));
        byte[] original = Files.readAllBytes(input);
        Map<String, Section> before = sections(input);

        byte[] rebuilt = Files.readAllBytes(rebuild(input));
        Map<String, Section> after = sections(dir.resolve("fixture.dwarf_rebuild"));

        assertEquals(original.length, rebuilt.length);
        assertEquals(before.keySet(), after.keySet());
        // Sorting by the new offset gives the order the sections are laid out in.
        List<Section> dwarf = after.values().stream().filter(s -> s.getSegmentName().equals("__DWARF"))
                .sorted(Comparator.comparingLong(Section::getOffset)).collect(Collectors.toList());
        assertTrue(dwarf.size() > 5);
        List<Section> old = before.values().stream().filter(s -> s.getSegmentName().equals("__DWARF"))
                .collect(Collectors.toList());
        // The packed run must start at the lowest offset and address that any old __DWARF section
        // had.
        long offset = old.stream().mapToLong(Section::getOffset).min().getAsLong();
        long address = old.stream().mapToLong(Section::getAddress).min().getAsLong();
        // Each section must start where the previous one ended. For example, a first section at O
        // with size 0x100 puts the next at O + 0x100. Its bytes must match the old bytes at the
        // old offset.
        for (Section section : dwarf) {
            Section was = before.get(section.getSectionName());
            assertEquals(offset, section.getOffset());
            assertEquals(address, section.getAddress());
            assertEquals(was.getSize(), section.getSize());
            assertArrayEquals(Arrays.copyOfRange(original, (int) was.getOffset(), (int) (was.getOffset() + was.getSize())),
                    Arrays.copyOfRange(rebuilt, (int) offset, (int) (offset + section.getSize())), section.getSectionName());
            offset += section.getSize();
            address += section.getSize();
        }
        // Sizes must not shrink along the layout.
        for (int i = 1; i < dwarf.size(); i++) {
            assertTrue(dwarf.get(i - 1).getSize() <= dwarf.get(i).getSize());
        }
        Section text = after.get("__text");
        assertEquals(before.get("__text").getOffset(), text.getOffset());
        // Everything before the __text section header is compared byte for byte.
        assertArrayEquals(Arrays.copyOf(original, (int) text.getHeaderOffset()), Arrays.copyOf(rebuilt, (int) text.getHeaderOffset()));
    }

    @Test
    void fileWithoutDwarfSectionsIsCopiedAsItIs() throws Exception {
        byte[] original = Files.readAllBytes(FIXTURE);
        // ISO_8859_1 maps each byte to one char and back. Since the replacement name has the same
        // 8 bytes of length, every other byte and the file length stay as they were.
        String text = new String(original, StandardCharsets.ISO_8859_1).replace("__DWARF\0", "__DWARX\0");
        Path input = dir.resolve("nodwarf");
        Files.write(input, text.getBytes(StandardCharsets.ISO_8859_1));

        assertArrayEquals(Files.readAllBytes(input), Files.readAllBytes(rebuild(input)));
    }
}
