/*
 * Exercises the eh_frame unwinding code on a real compiler-emitted CIE and FDE. The constructor
 * parses the CIE and leaves `input` positioned at the FDE. JUnit builds a new instance for every
 * test method, so each test starts from that state. Rows produced by running the call frame
 * instructions are rendered like readelf's interpreted frames and compared. Other tests cover
 * remember/restore state, context initialisation, encoded pointers and rejection of an undefined
 * opcode.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dravovik.crashsight.symtabtool.common.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class UnwindTableTest {
    /**
     * The first CIE and FDE of .eh_frame for this C, as gcc 12 emits them:
     * <pre>
     * extern int work(int *values, int count);
     * int caller(int a, int b, int c) {
     *     int values[32];
     *     values[0] = a;
     *     values[1] = b;
     *     int x = work(values, c);
     *     int y = work(values, x);
     *     return x + y + a + b;
     * }
     * </pre>
     * gcc -O2 -shared -nostdlib -fPIC -o cfi.so cfi.c; objcopy -O binary -j .eh_frame cfi.so cfi.eh
     * (.eh_frame at 0x2020, so the FDE's pc-relative start is 0x1020).
     */
    static final byte[] EH_FRAME = ByteReader.hex("14000000 00000000 017a5200 01781001 1b0c0708 90010000"
            + "34000000 1c000000 e0efffff 47000000 00420e10 8d02420e 188c0344 0e208604 450e2883 05470eb0"
            + "01650e28 430e2046 0e18420e 10420e08");

    /**
     * Every lookup of the unwind section returns this same reader over the fixture.
     */
    final Reader section = new ByteReader(EH_FRAME);
    final UnwindSection unwindSection = () -> section;
    final BaseAddresses bases = new BaseAddresses();
    CommonInformationEntry cie;
    /**
     * The constructor and tests walk this cursor forward, one entry at a time.
     */
    Reader input = section._clone();

    UnwindTableTest() {
        // With the section at 0x2020, the FDE's start field at offset 0x20 holds -0x1020, so
        // 0x2020 + 0x20 - 0x1020 gives 0x1020.
        bases.ehFrame.section = 0x2020L;
        // The CIE's initial length is 0x14, in 32-bit format.
        Pair<Long, Format> length = input.readInitialLength();
        // The 20-byte CIE body gets its own reader, and input moves on to the FDE that follows.
        Reader rest = input.split(length.getKey());
        // The CIE id field is read past here, because parseRest starts after it.
        rest.readU32();
        // Address size 8; the CIE bytes give data alignment -8, return address register 16 and
        // pointer encoding 0x1b.
        cie = CommonInformationEntry.parseRest(0L, length.getKey(), length.getValue(), rest, unwindSection, bases, (short) 8);
    }

    /**
     * A row as readelf --debug-dump=frames-interp prints it: location, CFA, then rbx, rbp, r12,
     * r13 and the return address.
     */
    private static String describe(UnwindTableRow row) {
        // The CFA is printed as an offset from rsp; registers 3, 6, 12, 13 and 16 are rbx, rbp,
        // r12, r13 and the return address in x86-64 DWARF numbering, printed as "c" plus the CFA
        // offset when the rule has one and "u" otherwise.
        StringBuilder text = new StringBuilder(String.format("%x rsp+%d", row.startAddress, row.cfa.registerAndOffset.offset));
        for (int register : new int[]{3, 6, 12, 13, 16}) {
            RegisterRule rule = row.registers.get(new Register(register));
            text.append(rule.offset != null ? " c" + rule.offset : " u");
        }
        return text.toString();
    }

    private List<String> rows(FrameDescriptionEntry fde) {
        List<String> rows = new ArrayList<>();
        UnwindTable table = fde.rows(unwindSection, bases, new UninitializedUnwindContext());
        // nextRow returns null once the FDE's address range is covered.
        for (UnwindTableRow row = table.nextRow(); row != null; row = table.nextRow()) {
            rows.add(describe(row) + " to " + Long.toHexString(row.endAddress));
        }
        return rows;
    }

    @Test
    void compilerFdeGivesTheRowsReadelfPrints() {
        Pair<Long, Format> length = input.readInitialLength();
        Reader rest = input.split(length.getKey());
        // The pointer holds 0x1c, its own section offset, so 0x1c minus it gives CIE offset 0,
        // which the map resolves to `cie`.
        long ciePointer = rest.readU32();
        FrameDescriptionEntry fde = FrameDescriptionEntry.parseRest(0x18L, length.getKey(), length.getValue(),
                0x1cL - ciePointer, rest, unwindSection, bases, Map.of(0L, cie));

        assertEquals(0x1020L, fde.initialAddress);
        // Each push adds 8 to the CFA and saves one register 8 below the last; 176 - 40 = 136
        // bytes of stack are then allocated, and the epilogue steps the CFA back down to 8.
        assertEquals(List.of(
                "1020 rsp+8 u u u u c-8 to 1022",
                "1022 rsp+16 u u u c-16 c-8 to 1024",
                "1024 rsp+24 u u c-24 c-16 c-8 to 1028",
                "1028 rsp+32 u c-32 c-24 c-16 c-8 to 102d",
                "102d rsp+40 c-40 c-32 c-24 c-16 c-8 to 1034",
                "1034 rsp+176 c-40 c-32 c-24 c-16 c-8 to 1059",
                "1059 rsp+40 c-40 c-32 c-24 c-16 c-8 to 105c",
                "105c rsp+32 c-40 c-32 c-24 c-16 c-8 to 1062",
                "1062 rsp+24 c-40 c-32 c-24 c-16 c-8 to 1064",
                "1064 rsp+16 c-40 c-32 c-24 c-16 c-8 to 1066",
                "1066 rsp+8 c-40 c-32 c-24 c-16 c-8 to 1067"), rows(fde));
        // No CIE is known at offset 4, so parsing gives null.
        assertNull(FrameDescriptionEntry.parseRest(0x18L, length.getKey(), length.getValue(), 4L, rest,
                unwindSection, bases, Map.of(0L, cie)));
    }

    @Test
    void contextIsInitialisedFromTheCie() {
        UninitializedUnwindContext ctx = new UninitializedUnwindContext();
        // Before initialize runs, no rule exists.
        assertNull(ctx.getInitialRule(new Register(16)));

        // Runs the CIE's initial instructions: def_cfa r7+8, and register 16 at factored offset 1,
        // which is 1 * -8 = -8.
        ctx.initialize(unwindSection, bases, cie);

        assertEquals(7, ctx.cfa().registerAndOffset.register.val);
        assertEquals(8, ctx.cfa().registerAndOffset.offset);
        assertEquals(-8L, ctx.getInitialRule(new Register(16)).offset);
        // The CIE says nothing about rbx, so its rule is not defined.
        assertFalse(ctx.getInitialRule(new Register(3)).isDefined());
    }

    @Test
    void rememberRestoreStateAndRestore() {
        // def_cfa_offset 16; offset r3 at cfa-16; undefined r16; remember_state; advance 4;
        // def_cfa_offset 32; offset r6 at cfa-24; restore r16; advance 8; restore_state
        Reader instructions = new ByteReader(ByteReader.hex("0e10 8302 0710 0a 44 0e20 8603 d0 48 0b"));
        // Built directly around the hand-written instructions; the rows show it covers 0x100 to
        // 0x110.
        FrameDescriptionEntry fde = new FrameDescriptionEntry(0L, 0L, Format.Dwarf32, cie, 0L, 0x100L, 0x10L, null,
                instructions);

        // Offsets are factored by -8, so 0x8302 saves r3 at -16. Restore puts r16 back to the
        // CIE's -8, and restore_state brings back the remembered CFA of 16, r3 at -16 and
        // undefined r16.
        assertEquals(List.of(
                "100 rsp+16 c-16 u u u u to 104",
                "104 rsp+32 c-16 c-24 u u c-8 to 10c",
                "10c rsp+16 c-16 u u u u to 110"), rows(fde));
    }

    @Test
    void pcRelativeAndDataRelativePointers() {
        // Offset 8 holds -16 as sdata4, and offset 12 holds 0x10.
        Reader bytes = new ByteReader(ByteReader.hex("00000000 00000000 f0ffffff 10000000"));
        SectionBaseAddresses base = new SectionBaseAddresses();
        base.section = 0x2000L;
        base.data = 0x5000L;
        PointerEncodingParameters parameters = new PointerEncodingParameters(base, null, (short) 8, bytes);
        Reader input = bytes._clone();
        input.skip(8L);

        // 0x1b is pc-relative sdata4: 0x2000 + 8 - 16 gives 0x1ff8.
        assertEquals(0x1ff8L, Augmentation.parseEncodedPointer(new DwEhPe(0x1b), parameters, input._clone()).into());
        // The 0x80 bit makes the same address an indirect pointer, so no direct value is set.
        Pointer indirect = Augmentation.parseEncodedPointer(new DwEhPe(0x9b), parameters, input._clone());
        assertEquals(0x1ff8L, indirect.indirect);
        assertNull(indirect.direct);
        input.skip(4L);
        // 0x33 is data-relative sdata4: 0x5000 + 0x10 gives 0x5010.
        assertEquals(0x5010L, Augmentation.parseEncodedPointer(new DwEhPe(0x33), parameters, input._clone()).into());

        base.section = null;
        // A pc-relative pointer cannot be resolved without a section base.
        assertThrows(RuntimeException.class, () -> Augmentation.parseEncodedPointer(new DwEhPe(0x1b), parameters, input));
    }

    @Test
    void undefinedOpcodeIsRefused() {
        // DW_CFA_GNU_negative_offset_extended r5, 2; then 0x20, which DWARF does not define
        CallFrameInstructionIter iter = new CallFrameInstructionIter(new ByteReader(ByteReader.hex("2f0502 20")), null, null);

        // Opcode 0x2f reads a register and an unsigned factored offset of 2, stored negated.
        OffsetExtendedSf negative = (OffsetExtendedSf) iter.next();
        assertEquals(5, negative.register.val);
        assertEquals(-2, negative.factoredOffset);
        assertThrows(UnknownCallFrameInstruction.class, iter::next);
    }
}
