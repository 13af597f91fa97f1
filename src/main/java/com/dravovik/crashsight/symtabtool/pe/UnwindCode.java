/*
 * Decodes one x64 unwind code from an array of two-byte code slots. It records the operation, the
 * register number, any size or offset, and whether a machine frame carries an error code. parse
 * reads the slot header and calls WORD_read or DW_read when the code has a 16- or 32-bit operand
 * in the following slots. It returns the index of the next code, so a caller can walk the whole
 * array. getName turns register numbers into names and is shared with UnwindInfo.
 */
package com.dravovik.crashsight.symtabtool.pe;

public class UnwindCode {
    public byte code_offset;
    public UnwindOperation operation;
    public byte Register;
    /**
     * Holds the byte count for Alloc or the save offset for SaveNonVolatile, already multiplied by
     * 8 where the encoding stores it divided by 8.
     */
    public int offset;
    public boolean is_error;
    /**
     * Set only by SaveNonVolatile codes and left null for the others.
     */
    public StackFrameOffset sfo;

    public int parse(byte[] data, int index, byte fr) {
        // The first slot byte is the prolog offset. The second byte holds the operation in its low
        // nibble and the info in its high nibble.
        code_offset = data[index++];
        byte unop = (byte) (data[index] & 0xF);
        // The & 0xF after the shift drops the sign bits of Java's signed byte, so a byte of 0xA1
        // gives opinfo 10 and not a negative value.
        byte opinfo = (byte) (data[index++] >> 4 & 0xF);
        switch (unop) {
            case 0:
                Register = opinfo;
                operation = UnwindOperation.PushNonVolatile;
                break;
            case 1:
                operation = UnwindOperation.Alloc;
                // With opinfo 0, one extra slot holds size/8, which WORD_read scales. With opinfo
                // 1, two extra slots hold the unscaled size. Any other opinfo reads no operand and
                // leaves offset at 0.
                if (opinfo == 0) {
                    index = WORD_read(data, index);
                } else if (opinfo == 1) {
                    index = DW_read(data, index);
                }
                break;
            case 2:
                operation = UnwindOperation.Alloc;
                // Small allocations are encoded in the info nibble, so opinfo 3 gives 8 + 24 = 32
                // bytes.
                offset = 8 + (opinfo * 8);
                break;
            case 3:
                operation = UnwindOperation.SetFPRegister;
                break;
            case 4:
                operation = UnwindOperation.SaveNonVolatile;
                Register = opinfo;
                index = WORD_read(data, index);
                // fr is the frame register number from UnwindInfo, and 0 means there is none, so
                // the offset is taken from rsp.
                if (fr == 0) {
                    sfo = StackFrameOffset.RSP;
                } else {
                    sfo = StackFrameOffset.FP;
                }
                break;
            case 5:
                operation = UnwindOperation.SaveNonVolatile;
                Register = opinfo;
                index = DW_read(data, index);
                if (fr == 0) {
                    sfo = StackFrameOffset.RSP;
                } else {
                    sfo = StackFrameOffset.FP;
                }
                break;
            // Codes 6 to 9 only skip their operand bytes and produce no rule: one extra slot for 6
            // and 8, two for 7 and 9.
            case 6:
                operation = UnwindOperation.Noop;
                index += 2;
                break;
            case 7:
                operation = UnwindOperation.Noop;
                index += 4;
                break;
            case 8:
                operation = UnwindOperation.Noop;
                index += 2;
                break;
            case 9:
                operation = UnwindOperation.Noop;
                index += 4;
                break;
            case 10:
                operation = UnwindOperation.PushMachineFrame;
                if (opinfo == 0) {
                    is_error = false;
                } else if (opinfo == 1) {
                    is_error = true;
                }
                break;
            // Any other code uses only its header slot.
            default:
                operation = UnwindOperation.Noop;
                break;
        }
        return index;
    }

    private int WORD_read(byte[] data, int index) {
        // Reads a little-endian 16-bit value and multiplies it by 8, so the bytes 10 00 give 128.
        // The index advances by 2.
        offset = ((0xFF & data[index++]) + (0xFF & data[index++]) * 256) * 8;
        return index;
    }

    private int DW_read(byte[] data, int index) {
        // Reads an unscaled little-endian 32-bit value. A top byte of 0x80 or more wraps to a
        // negative int.
        offset = (0xFF & data[index++]) + (0xFF & data[index++]) * 256 +
                (0xFF & data[index++]) * 256 * 256 +
                (0xFF & data[index++]) * 256 * 256 * 256;
        return index;
    }

    public String getRegisterName() {
        return getName(Register);
    }

    /**
     * Values 0–15 name the general registers, 16 names rip, and 17–32 name xmm0–xmm15. Any other
     * value gives an empty string.
     */
    static String getName(byte Register) {
        switch (Register) {
            case 0:
                return "$rax";
            case 1:
                return "$rcx";
            case 2:
                return "$rdx";
            case 3:
                return "$rbx";
            case 4:
                return "$rsp";
            case 5:
                return "$rbp";
            case 6:
                return "$rsi";
            case 7:
                return "$rdi";
            case 8:
                return "$r8";
            case 9:
                return "$r9";
            case 10:
                return "$r10";
            case 11:
                return "$r11";
            case 12:
                return "$r12";
            case 13:
                return "$r13";
            case 14:
                return "$r14";
            case 15:
                return "$r15";
            case 16:
                return "$rip";
            case 17:
                return "$xmm0";
            case 18:
                return "$xmm1";
            case 19:
                return "$xmm2";
            case 20:
                return "$xmm3";
            case 21:
                return "$xmm4";
            case 22:
                return "$xmm5";
            case 23:
                return "$xmm6";
            case 24:
                return "$xmm7";
            case 25:
                return "$xmm8";
            case 26:
                return "$xmm9";
            case 27:
                return "$xmm10";
            case 28:
                return "$xmm11";
            case 29:
                return "$xmm12";
            case 30:
                return "$xmm13";
            case 31:
                return "$xmm14";
            case 32:
                return "$xmm15";
            default:
                return "";
        }
    }
}
