/*
 * Holds one variable record: name, a raw byte block with hex and readable string forms, a section
 * offset and a size. Equality, hashing and toString cover all six fields, with the byte array
 * compared by content rather than identity. blockHex and readable are stored as given; nothing
 * here derives them from block.
 */
package com.dravovik.crashsight.symtabtool.common;

import java.util.Arrays;

public class VariableEntry {

    private String name;
    private byte[] block;
    private String blockHex;
    /**
     * -1 until set, which hashCode folds to 0.
     */
    private long sectionOffset = -1;
    private String readable;
    private long size;

    public String getName() {
        return name;
    }

    public byte[] getBlock() {
        return block;
    }

    public String getBlockHex() {
        return blockHex;
    }

    public long getSectionOffset() {
        return sectionOffset;
    }

    public String getReadable() {
        return readable;
    }

    public long getSize() {
        return size;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Keeps the caller's array itself; because equals and hashCode read its contents, the array
     * must not be changed while the entry is a key in a hashed collection.
     */
    public void setBlock(byte[] block) {
        this.block = block;
    }

    public void setBlockHex(String blockHex) {
        this.blockHex = blockHex;
    }

    public void setSectionOffset(long sectionOffset) {
        this.sectionOffset = sectionOffset;
    }

    public void setReadable(String readable) {
        this.readable = readable;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof VariableEntry)) {
            return false;
        }
        final VariableEntry other = (VariableEntry) o;
        if (!other.canEqual(this)) {
            return false;
        }
        // Primitive fields are compared first; Arrays.equals then treats two null blocks as equal
        // and compares non-null blocks byte by byte.
        if (this.getSectionOffset() != other.getSectionOffset()) {
            return false;
        }
        if (this.getSize() != other.getSize()) {
            return false;
        }
        final Object thisName = this.getName();
        final Object otherName = other.getName();
        if (thisName == null ? otherName != null : !thisName.equals(otherName)) {
            return false;
        }
        if (!Arrays.equals(this.getBlock(), other.getBlock())) {
            return false;
        }
        final Object thisBlockHex = this.getBlockHex();
        final Object otherBlockHex = other.getBlockHex();
        if (thisBlockHex == null ? otherBlockHex != null
                : !thisBlockHex.equals(otherBlockHex)) {
            return false;
        }
        final Object thisReadable = this.getReadable();
        final Object otherReadable = other.getReadable();
        if (thisReadable == null ? otherReadable != null
                : !thisReadable.equals(otherReadable)) {
            return false;
        }
        return true;
    }

    /**
     * Lets a subclass override canEqual to refuse equality with plain VariableEntry objects,
     * keeping equals symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof VariableEntry;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final long sectionOffset = this.getSectionOffset();
        // Folds a long into an int by XOR of its high and low halves (>>> binds tighter than ^):
        // for -1, 0x00000000FFFFFFFF ^ 0xFFFFFFFFFFFFFFFF is 0xFFFFFFFF00000000, whose low 32 bits
        // are 0.
        result = result * PRIME + (int) (sectionOffset >>> 32 ^ sectionOffset);
        final long size = this.getSize();
        result = result * PRIME + (int) (size >>> 32 ^ size);
        final Object name = this.getName();
        result = result * PRIME + (name == null ? 43 : name.hashCode());
        // Arrays.hashCode gives 0 for a null block and a content hash otherwise, consistent with
        // Arrays.equals in equals.
        result = result * PRIME + Arrays.hashCode(this.getBlock());
        final Object blockHex = this.getBlockHex();
        result = result * PRIME + (blockHex == null ? 43 : blockHex.hashCode());
        final Object readable = this.getReadable();
        result = result * PRIME + (readable == null ? 43 : readable.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the block as signed decimal bytes, or "null".
        return "VariableEntry(name=" + this.getName() + ", block="
                + Arrays.toString(this.getBlock()) + ", blockHex=" + this
                        .getBlockHex()
                + ", sectionOffset=" + this.getSectionOffset() + ", readable=" + this
                        .getReadable()
                + ", size=" + this.getSize() + ")";
    }
}
