/*
 * Pairs a size with a list of longs; the constructor leaves pageIndices null.
 */
package com.dravovik.crashsight.symtabtool.pdb;

import java.util.List;

public class StreamPair {
    public long size;
    public List<Long> pageIndices;

    public StreamPair(long size) {
        this.size = size;
    }
}
