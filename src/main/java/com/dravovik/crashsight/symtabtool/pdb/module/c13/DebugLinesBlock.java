/*
 * Groups one block header with its already-split line and column data. getLines and getColumns
 * pass copy() of each slice rather than the stored buffer, and each iterator also receives the
 * header, which C13LineIterator reads for the file index.
 */
package com.dravovik.crashsight.symtabtool.pdb.module.c13;

import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;

public class DebugLinesBlock {
    DebugLinesBlockHeader header;
    ParseBuffer lineData;
    ParseBuffer columnData;

    public DebugLinesBlock(DebugLinesBlockHeader blockHeader, ParseBuffer lineData, ParseBuffer columnData) {
        this.header = blockHeader;
        this.lineData = lineData;
        this.columnData = columnData;
    }

    public long getFileIndex() {
        return this.header.getFileIndex();
    }

    public DebugLinesIterator getLines() {
        return new DebugLinesIterator(this.header, this.lineData.copy());
    }

    public DebugColumnsIterator getColumns() {
        return new DebugColumnsIterator(this.header, this.columnData.copy());
    }
}
