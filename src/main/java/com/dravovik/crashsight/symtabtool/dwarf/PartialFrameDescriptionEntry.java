/*
 * Holds the header fields of a frame description entry together with a reader over its
 * still-unparsed remainder, so decoding can wait until the map of common information entries
 * exists.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

import java.util.Map;

class PartialFrameDescriptionEntry {
    Long offset;
    Long length;
    Format format;
    Long cieOffset;
    Reader rest;
    UnwindSection section;
    BaseAddresses bases;
    /**
     * All stored fields and the given map go to FrameDescriptionEntry.parseRest, which does the
     * actual decoding.
     */
    public FrameDescriptionEntry parse(Map<Long, CommonInformationEntry> cies) {
        return FrameDescriptionEntry.parseRest(offset, length, format, cieOffset, rest, section, bases, cies);
    }

    public PartialFrameDescriptionEntry(Long offset, Long length, Format format, Long cieOffset, Reader rest, UnwindSection section, BaseAddresses bases) {
        this.offset = offset;
        this.length = length;
        this.format = format;
        this.cieOffset = cieOffset;
        this.rest = rest;
        this.section = section;
        this.bases = bases;
    }
}
