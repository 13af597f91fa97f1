/*
 * Defines a cursor over section bytes whose reads consume input; the default methods build
 * fixed-size addresses, null-terminated slices and initial lengths from the abstract primitive
 * reads.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

import com.dravovik.crashsight.symtabtool.common.Pair;
import com.dravovik.crashsight.symtabtool.common.utils.Log;

interface Reader {
    /**
     * Only sizes 1, 2, 4 and 8 are accepted; any other size, such as 3, throws rather than picking
     * a width.
     */
    public default long readAddress(short size) {
        switch (size) {
            case 1:
                return readU8() ;
            case 2:
                return readU16();
            case 4:
                return readU32();
            case 8:
                return readU64();
            default:
                throw new RuntimeException("UnsupportedAddressSize");
        }
    }
    public Endianity endian();
    public Long len();
    public void skip(Long len);
    public void empty();
    public Reader split(Long len);
    public short readU8();
    public int readU16();
    public long readU32();
    public long readU64();
    public short readI16();
    public int readI32();
    public long readI64();
    public default boolean isEmpty() {
        return len() == 0;
    }
    public Long offsetId();
    public Long offsetFrom(Reader other);
    public Reader _clone();
    public void readSlice(byte[] buf);
    public long readULeb128();
    public long readSLeb128();
    public Long find(byte needle);
    /**
     * Splits off as many bytes as find reports and then skips one more byte, the terminator, so
     * this reader ends up just past it.
     */
    public default Reader readNullTerminatedSlice() {
        byte ch = 0;
        Reader result = this.split(this.find(ch));
        // skip the terminating null byte
        this.skip(1L);
        return result;
    }

    /**
     * Parses an initial length field, returning the length together with
     * the DWARF format it implies.
     */
    public default Pair<Long, Format> readInitialLength() {
        long reservedStart = 0xfffffff0L;
        long reservedEscape = 0xffffffffL;
        // Example: a first word of 0x10 gives length 16 in Dwarf32; 0xffffffff means the length is
        // read from the next eight bytes as Dwarf64; 0xfffffff0 to 0xfffffffe log an error and
        // return null, which callers must check.
        long length = this.readU32();
        if (length < reservedStart) {
            return new Pair<Long, Format>(length, Format.Dwarf32);
        }

        if (length == reservedEscape) {
            return new Pair<>(this.readU64(), Format.Dwarf64);
        }
        Log.error("UnknownReservedLength");
        return null;
    }
}
