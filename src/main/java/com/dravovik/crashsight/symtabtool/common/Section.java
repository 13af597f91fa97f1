/*
 * A mutable record of one section's position and attributes. The Mach-O header fields are set
 * together through setOtherValue, the rest one by one through their setters. DsymRebuilder reads
 * them all, replaces offset and address, and saves the previous offset in oldOffset.
 */
package com.dravovik.crashsight.symtabtool.common;

/**
 * One section record shared by the ELF and Mach-O readers. sectionName through reserved3 mirror
 * Mach-O header fields. order and addrAlign are used for ELF.
 */
public class Section {

    /**
     * name and sectionName are separate fields; getName returns only name, while DsymRebuilder
     * writes sectionName.
     */
    private String name = null;
    /**
     * address and offset start at -1 to mark them as not yet read; size starts at 0.
     */
    private long address = -1;
    private long offset = -1;
    private long size = 0;
    private long entrySize = 0;
    /**
     * File position of this section's own header, which DsymRebuilder uses to locate the header
     * block.
     */
    private long headerOffset = 0;
    //mach
    private String sectionName;
    private String segmentName;
    private int align;
    private int relocationOffset;
    private int relocationEntryNumber;
    /**
     * Written both by setOtherValue and by setFlags; whichever runs last wins.
     */
    private int flags;
    private int reserved1;
    private int reserved2;
    /**
     * reserved3 only exists in the 64-bit Mach-O section header.
     */
    private int reserved3;
    //ELF
    private int order;
    /**
     * Set only by the rebuild, just before offset is overwritten, so it keeps the position of the
     * section data in the input.
     */
    private long oldOffset;
    /**
     * In ELF an alignment of 0 or 1 means no constraint.
     */
    private long addrAlign = 0;

    public void setOldOffset(long oldOffset) {
        this.oldOffset = oldOffset;
    }

    public void setOtherValue(String sectionName,
            String segmentName,
            int align,
            int relocationOffset,
            int relocationEntryNumber,
            int flags, int reserved1,
            int reserved2,
            int reserved3) {
        this.sectionName = sectionName;
        this.segmentName = segmentName;
        this.align = align;
        this.relocationOffset = relocationOffset;
        this.relocationEntryNumber = relocationEntryNumber;
        this.flags = flags;
        this.reserved1 = reserved1;
        this.reserved2 = reserved2;
        this.reserved3 = reserved3;
    }

    public String getName() {
        return name;
    }

    public long getAddress() {
        return address;
    }

    public long getOffset() {
        return offset;
    }

    public long getSize() {
        return size;
    }

    public long getEntrySize() {
        return entrySize;
    }

    public long getHeaderOffset() {
        return headerOffset;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getSegmentName() {
        return segmentName;
    }

    public int getAlign() {
        return align;
    }

    public int getRelocationOffset() {
        return relocationOffset;
    }

    public int getRelocationEntryNumber() {
        return relocationEntryNumber;
    }

    public int getFlags() {
        return flags;
    }

    public int getReserved1() {
        return reserved1;
    }

    public int getReserved2() {
        return reserved2;
    }

    public int getReserved3() {
        return reserved3;
    }

    public int getOrder() {
        return order;
    }

    public long getOldOffset() {
        return oldOffset;
    }

    public long getAddrAlign() {
        return addrAlign;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(long address) {
        this.address = address;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setEntrySize(long entrySize) {
        this.entrySize = entrySize;
    }

    public void setHeaderOffset(long headerOffset) {
        this.headerOffset = headerOffset;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setAddrAlign(long addrAlign) {
        this.addrAlign = addrAlign;
    }

}
