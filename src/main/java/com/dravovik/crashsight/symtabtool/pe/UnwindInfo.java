/*
 * Decodes an x64 unwind info header and its code slots, either from a ParseBuffer at an offset or
 * from a byte array at an index. Both parse methods apply the same layout. The object keeps the
 * version, prolog size, frame register number and scaled offset, and the raw code bytes for
 * UnwindCode to decode. When the chained flag is set, it also keeps the parent RuntimeFunction. If
 * the version is not 1 or 2, parsing stops after the first byte, and on a fresh object code_bytes
 * stays null.
 */
package com.dravovik.crashsight.symtabtool.pe;

import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;

public class UnwindInfo {
	public byte version;
	public byte frame_register;
	public int frame_register_offset;
	public byte size_of_prolog;
	public byte[] code_bytes;
	public RuntimeFunction chained_info;

	public void parse(ParseBuffer data, long offset) {
		data.pos(offset);

		byte b = data.readBytes(1)[0];
		// The low three bits are the version and the high five are flags, so 0x21 gives version 1
		// with flag 4, the chained-info flag tested below.
		version = (byte) (b & 0x7);
		byte flags = (byte) (b >> 3 & 0x1F);

		if (version < 1 || version > 2)
			return;

		size_of_prolog = data.readBytes(1)[0];
		byte count_of_code_slots = data.readBytes(1)[0];

		b = data.readBytes(1)[0];
		frame_register = (byte) (b & 0xF);
		// The high nibble is multiplied by 16, so 0x35 gives register 5 with an offset of 48.
		frame_register_offset = (b >> 4 & 0xF) * 16;

		// The slot count is read unsigned, with two bytes per slot, so 3 slots copy 6 bytes.
		int num = (0xFF & count_of_code_slots) * 2;
		code_bytes = new byte[num];
		for (int i = 0; i < num; i++) {
			code_bytes[i] = data.readBytes(1)[0];
		}

		// skip the padding slot
		if (count_of_code_slots % 2 != 0) {
			data.readBytes(2);
		}

		// Cleared first so that reusing an object without the chained flag does not keep an old
		// chain.
		chained_info = null;

		if ((flags & 0x4) != 0) {
			chained_info = new RuntimeFunction();
			byte a1 = data.readBytes(1)[0];
			byte a2 = data.readBytes(1)[0];
			byte a3 = data.readBytes(1)[0];
			byte a4 = data.readBytes(1)[0];

			// Each of the three chained fields is a little-endian 32-bit value built byte by byte.
			chained_info.beginAddr = (0xFF & a1)
					+ (0xFF & a2) * 256
					+ (0xFF & a3) * 256 * 256
					+ (0xFF & a4) * 256 * 256 * 256;

			// end address
			a1 = data.readBytes(1)[0];
			a2 = data.readBytes(1)[0];
			a3 = data.readBytes(1)[0];
			a4 = data.readBytes(1)[0];
			chained_info.endAddr = (0xFF & a1)
					+ (0xFF & a2) * 256
					+ (0xFF & a3) * 256 * 256
					+ (0xFF & a4) * 256 * 256 * 256;

			// unwind address
			a1 = data.readBytes(1)[0];
			a2 = data.readBytes(1)[0];
			a3 = data.readBytes(1)[0];
			a4 = data.readBytes(1)[0];
			chained_info.unwind_info_addr = (0xFF & a1)
					+ (0xFF & a2) * 256
					+ (0xFF & a3) * 256 * 256
					+ (0xFF & a4) * 256 * 256 * 256;
		}
	}

	/**
	 * Uses the same layout as the ParseBuffer version. index is a local copy, so the caller's
	 * position does not move, and a short array throws ArrayIndexOutOfBoundsException.
	 */
	public void parse(byte[] data, int index) {
		byte b = data[index++];
		version = (byte) (b & 0x7);
		byte flags = (byte) (b >> 3 & 0x1F);

		if (version < 1 || version > 2)
			return;

		size_of_prolog = data[index++];
		byte count_of_code_slots = data[index++];

		b = data[index++];
		frame_register = (byte) (b & 0xF);
		frame_register_offset = (b >> 4 & 0xF) * 16;

		int num = (0xFF & count_of_code_slots) * 2;
		code_bytes = new byte[num];
		for (int i = 0; i < num; i++) {
			code_bytes[i] = data[index++];
		}

		// After an odd slot count comes one padding slot. The check also holds for counts above
		// 127, whose negative remainder is still nonzero.
		if (count_of_code_slots % 2 != 0) {
			index += 2;
		}

		chained_info = null;

		if ((flags & 0x4) != 0) {
			chained_info = new RuntimeFunction();
			byte a1 = data[index++];
			byte a2 = data[index++];
			byte a3 = data[index++];
			byte a4 = data[index++];

			chained_info.beginAddr = (0xFF & a1)
					+ (0xFF & a2) * 256
					+ (0xFF & a3) * 256 * 256
					+ (0xFF & a4) * 256 * 256 * 256;

			// end address
			a1 = data[index++];
			a2 = data[index++];
			a3 = data[index++];
			a4 = data[index++];
			chained_info.endAddr = (0xFF & a1)
					+ (0xFF & a2) * 256
					+ (0xFF & a3) * 256 * 256
					+ (0xFF & a4) * 256 * 256 * 256;

			// unwind address
			a1 = data[index++];
			a2 = data[index++];
			a3 = data[index++];
			a4 = data[index];
			chained_info.unwind_info_addr = (0xFF & a1)
					+ (0xFF & a2) * 256
					+ (0xFF & a3) * 256 * 256
					+ (0xFF & a4) * 256 * 256 * 256;
		}
	}

	public String getFrameRegisterName() {
		return UnwindCode.getName(frame_register);
	}
}
