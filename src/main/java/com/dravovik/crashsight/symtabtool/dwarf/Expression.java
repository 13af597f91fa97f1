/*
 * Implements Reader without any backing bytes: endian, len, offsetFrom, find, split and offsetId
 * return null, every numeric read returns 0, and empty, readSlice and skip do nothing, so no call
 * ever moves or changes anything.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

class Expression implements Reader {

    @Override
    public Expression _clone() {
        // There is no state to carry over, so a clone is just a new instance.
        return new Expression();
    }

    @Override
    public Endianity endian() {
        return null;
    }

    @Override
    public Long len() {
        return null;
    }

    @Override
    public void empty() {

    }

    @Override
    public Long offsetFrom(Reader origin_range) {
        return null;
    }

    @Override
    public void readSlice(byte[] buf) {

    }

    @Override
    public short readU8() {
        return 0;
    }

    @Override
    public int readU16() {
        return 0;
    }

    @Override
    public long readU32() {
        return 0;
    }

    @Override
    public long readU64() {
        return 0;
    }

    @Override
    public short readI16() {
        return 0;
    }

    @Override
    public int readI32() {
        return 0;
    }

    @Override
    public long readI64() {
        return 0;
    }

    @Override
    public long readULeb128() {
        return 0;
    }

    @Override
    public long readSLeb128() {
        return 0;
    }

    @Override
    public Long find(byte u) {
        return null;
    }

    @Override
    public void skip(Long byte_count) {

    }

    @Override
    public Reader split(Long mid) {
        return null;
    }

    @Override
    public Long offsetId() {
        return null;
    }
}
