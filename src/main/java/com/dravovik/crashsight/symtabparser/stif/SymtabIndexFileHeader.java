/*
 * Holds the decoded header of an index file: version numbers, a 32/64 format value, symbol-table
 * entry count, load-segment values, an entry address range, and offset/size pairs for three
 * regions. Instances start with version 3.2 and 32 format and are filled through plain setters.
 * getHeaderLength derives the header's byte length from the version pair alone. equals, hashCode
 * and toString all cover the same seventeen fields, so two headers are equal exactly when every
 * stored value matches.
 */
package com.dravovik.crashsight.symtabparser.stif;

/**
 * STIF索引文件头信息.
 */
public class SymtabIndexFileHeader {
    /**
     * Byte lengths of the header for each version layout; getHeaderLength is the only shown code
     * that chooses among these four.
     */
    public static final int STIF_HEADER_LENGTH = 16;
    public static final int STIF_HEADER_LENGTH_V2 = 32;
    public static final int STIF_HEADER_LENGTH_V3 = 104;
    public static final int STIF_HEADER_LENGTH_V3_1 = 116;

    /**
     * Values the format field is meant to take; setFormat stores any int unchecked, so callers
     * must keep it to one of these.
     */
    public static final int FORMAT_32 = 32;
    public static final int FORMAT_64 = 64;

    private static final int STIF_INDEX_ENTRY_LENGTH_32 = 12;
    private static final int STIF_INDEX_ENTRY_LENGTH_64 = 24;


    /**
     * With these defaults a fresh header is version 3.2, so getHeaderLength reports 104 bytes
     * until the versions are set.
     */
    private int majorVersion = 3;        // 索引文件主版本号
    private int minorVersion = 2;        // 索引文件次版本号，默认 2

    private int format = FORMAT_32;             // 32/64

    private long symtabEntryNum = 0;     // 对应原始符号表entry数

    private long loadPvaddr = 0;         // 程序段加载虚拟地址
    private long loadPoffset = 0;        // 程序段在文件中的偏移
    private long align = 0;              // 内存中地址对齐值

    private int hasDwarfInfo = 0;            // 对应原始DWARF信息

    /**
     * These three start at 0 here; SymtabIndexFileInfoBean reseeds the start address to
     * Long.MAX_VALUE so a running minimum can only move down from it.
     */
    private long minEntryStartAddress = 0;
    private long maxEntryEndAddress = 0;
    private long maxEntryAddressSize = 0;


    /**
     * Three offset/size pairs locating regions of the index file; they are plain stored values
     * with no cross-checks against each other or the header length.
     */
    private long indexOffset = 0;
    private long indexSize = 0;
    private long offsetOffset = 0;
    private long offsetSize = 0;
    private long strOffset = 0;
    private long strSize = 0;

    /**
     * 获取 Header长度
     *
     * @return headerLength
     */
    public int getHeaderLength() {

        // The result depends only on the two version numbers: major 2 gives 32; major 3 with minor
        // 1 gives 116; major 3 with any other minor, including the default 2, gives 104; every
        // other major, such as 1 or 4, falls through to 16.
        if (majorVersion == 2) {
            return STIF_HEADER_LENGTH_V2;
        } else if (majorVersion == 3) {
            if (minorVersion == 1) {
                return STIF_HEADER_LENGTH_V3_1;
            }
            return STIF_HEADER_LENGTH_V3;
        }

        return STIF_HEADER_LENGTH;
    }

    public String toString() {
        // Counts and versions print in decimal, while addresses, offsets, sizes, alignment and the
        // DWARF flag print as hex, so a load address of 4096 shows as loadPvaddr=0x1000.
        return String.format(
                "majorVersion=%d,minorVersion=%d,format=%d,symtabEntryNum=%d,loadPvaddr=0x%x,loadPoffset=0x%x,hasDwarfInfo=0x%x,align=0x%x,minEntryStartAddress=0x%x,maxEntryEndAddress=0x%x,maxEntryAddressSize=0x%x,"
                        + "indexOffset=0x%x,indexSize=0x%x,offsetOffset=0x%x,offsetSize=0x%x,strOffset=0x%x,strSize=0x%x",
                majorVersion,
                minorVersion,
                format,
                symtabEntryNum,
                loadPvaddr,
                loadPoffset,
                hasDwarfInfo,
                align,
                minEntryStartAddress,
                maxEntryEndAddress,
                maxEntryAddressSize,
                indexOffset,
                indexSize,
                offsetOffset,
                offsetSize,
                strOffset,
                strSize);
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public int getFormat() {
        return format;
    }

    public long getSymtabEntryNum() {
        return symtabEntryNum;
    }

    public long getLoadPvaddr() {
        return loadPvaddr;
    }

    public long getLoadPoffset() {
        return loadPoffset;
    }

    public long getAlign() {
        return align;
    }

    public int getHasDwarfInfo() {
        return hasDwarfInfo;
    }

    public long getMinEntryStartAddress() {
        return minEntryStartAddress;
    }

    public long getMaxEntryEndAddress() {
        return maxEntryEndAddress;
    }

    public long getMaxEntryAddressSize() {
        return maxEntryAddressSize;
    }

    public long getIndexOffset() {
        return indexOffset;
    }

    public long getIndexSize() {
        return indexSize;
    }

    public long getOffsetOffset() {
        return offsetOffset;
    }

    public long getOffsetSize() {
        return offsetSize;
    }

    public long getStrOffset() {
        return strOffset;
    }

    public long getStrSize() {
        return strSize;
    }

    public void setMajorVersion(int majorVersion) {
        this.majorVersion = majorVersion;
    }

    public void setMinorVersion(int minorVersion) {
        this.minorVersion = minorVersion;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setSymtabEntryNum(long symtabEntryNum) {
        this.symtabEntryNum = symtabEntryNum;
    }

    public void setLoadPvaddr(long loadPvaddr) {
        this.loadPvaddr = loadPvaddr;
    }

    public void setLoadPoffset(long loadPoffset) {
        this.loadPoffset = loadPoffset;
    }

    public void setAlign(long align) {
        this.align = align;
    }

    public void setHasDwarfInfo(int hasDwarfInfo) {
        this.hasDwarfInfo = hasDwarfInfo;
    }

    public void setMinEntryStartAddress(long minEntryStartAddress) {
        this.minEntryStartAddress = minEntryStartAddress;
    }

    public void setMaxEntryEndAddress(long maxEntryEndAddress) {
        this.maxEntryEndAddress = maxEntryEndAddress;
    }

    public void setMaxEntryAddressSize(long maxEntryAddressSize) {
        this.maxEntryAddressSize = maxEntryAddressSize;
    }

    public void setIndexOffset(long indexOffset) {
        this.indexOffset = indexOffset;
    }

    public void setIndexSize(long indexSize) {
        this.indexSize = indexSize;
    }

    public void setOffsetOffset(long offsetOffset) {
        this.offsetOffset = offsetOffset;
    }

    public void setOffsetSize(long offsetSize) {
        this.offsetSize = offsetSize;
    }

    public void setStrOffset(long strOffset) {
        this.strOffset = strOffset;
    }

    public void setStrSize(long strSize) {
        this.strSize = strSize;
    }

    /**
     * Compares every one of the seventeen fields by value; header objects have no references to
     * follow, so this is a flat field-by-field check.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SymtabIndexFileHeader)) {
            return false;
        }
        final SymtabIndexFileHeader other = (SymtabIndexFileHeader) o;
        // Asking the other object's canEqual keeps equality symmetric: a subclass that overrides
        // canEqual to reject plain headers will not be judged equal from either side.
        if (!other.canEqual(this)) {
            return false;
        }
        if (this.getMajorVersion() != other.getMajorVersion()) {
            return false;
        }
        if (this.getMinorVersion() != other.getMinorVersion()) {
            return false;
        }
        if (this.getFormat() != other.getFormat()) {
            return false;
        }
        if (this.getSymtabEntryNum() != other.getSymtabEntryNum()) {
            return false;
        }
        if (this.getLoadPvaddr() != other.getLoadPvaddr()) {
            return false;
        }
        if (this.getLoadPoffset() != other.getLoadPoffset()) {
            return false;
        }
        if (this.getAlign() != other.getAlign()) {
            return false;
        }
        if (this.getHasDwarfInfo() != other.getHasDwarfInfo()) {
            return false;
        }
        if (this.getMinEntryStartAddress() != other.getMinEntryStartAddress()) {
            return false;
        }
        if (this.getMaxEntryEndAddress() != other.getMaxEntryEndAddress()) {
            return false;
        }
        if (this.getMaxEntryAddressSize() != other.getMaxEntryAddressSize()) {
            return false;
        }
        if (this.getIndexOffset() != other.getIndexOffset()) {
            return false;
        }
        if (this.getIndexSize() != other.getIndexSize()) {
            return false;
        }
        if (this.getOffsetOffset() != other.getOffsetOffset()) {
            return false;
        }
        if (this.getOffsetSize() != other.getOffsetSize()) {
            return false;
        }
        if (this.getStrOffset() != other.getStrOffset()) {
            return false;
        }
        if (this.getStrSize() != other.getStrSize()) {
            return false;
        }
        return true;
    }

    /**
     * Subclasses that add fields should override this together with equals so they do not compare
     * equal to a base header.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof SymtabIndexFileHeader;
    }

    /**
     * Mixes fields in the same order equals checks them, with multiplier 59 starting from 1, so
     * headers that are equal always produce the same hash.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getMajorVersion();
        result = result * PRIME + this.getMinorVersion();
        result = result * PRIME + this.getFormat();
        final long symtabEntryNum = this.getSymtabEntryNum();
        // Each long is folded to an int by XORing its high half into its low half; for example
        // 0x100000002 gives 1 ^ 0x100000002 = 0x100000003, which casts to 3.
        result = result * PRIME + (int) (symtabEntryNum >>> 32 ^ symtabEntryNum);
        final long loadPvaddr = this.getLoadPvaddr();
        result = result * PRIME + (int) (loadPvaddr >>> 32 ^ loadPvaddr);
        final long loadPoffset = this.getLoadPoffset();
        result = result * PRIME + (int) (loadPoffset >>> 32 ^ loadPoffset);
        final long align = this.getAlign();
        result = result * PRIME + (int) (align >>> 32 ^ align);
        result = result * PRIME + this.getHasDwarfInfo();
        final long minEntryStartAddress = this.getMinEntryStartAddress();
        result = result * PRIME + (int) (minEntryStartAddress >>> 32 ^ minEntryStartAddress);
        final long maxEntryEndAddress = this.getMaxEntryEndAddress();
        result = result * PRIME + (int) (maxEntryEndAddress >>> 32 ^ maxEntryEndAddress);
        final long maxEntryAddressSize = this.getMaxEntryAddressSize();
        result = result * PRIME + (int) (maxEntryAddressSize >>> 32 ^ maxEntryAddressSize);
        final long indexOffset = this.getIndexOffset();
        result = result * PRIME + (int) (indexOffset >>> 32 ^ indexOffset);
        final long indexSize = this.getIndexSize();
        result = result * PRIME + (int) (indexSize >>> 32 ^ indexSize);
        final long offsetOffset = this.getOffsetOffset();
        result = result * PRIME + (int) (offsetOffset >>> 32 ^ offsetOffset);
        final long offsetSize = this.getOffsetSize();
        result = result * PRIME + (int) (offsetSize >>> 32 ^ offsetSize);
        final long strOffset = this.getStrOffset();
        result = result * PRIME + (int) (strOffset >>> 32 ^ strOffset);
        final long strSize = this.getStrSize();
        result = result * PRIME + (int) (strSize >>> 32 ^ strSize);
        return result;
    }
}
