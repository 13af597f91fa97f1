/*
 * Flattens the Lines subsections of a C13 buffer into one stream of LineInfo records by walking
 * three nested levels: subsections, the blocks inside each Lines subsection, and the line and
 * column entries inside each block. The four iterators are mutable state that is replaced as each
 * level runs out, so every next() call resumes where the previous one stopped. Iteration ends with
 * null once the subsection iterator is exhausted.
 */
package com.dravovik.crashsight.symtabtool.pdb.module.c13;

import com.dravovik.crashsight.symtabtool.pdb.module.source.LineInfo;

public class C13LineIterator {
    DebugSubsectionIterator sections;
    DebugLinesBlockIterator blocks;
    DebugLinesIterator lines;
    DebugColumnsIterator columns;

    public C13LineIterator(DebugSubsectionIterator sections, DebugLinesBlockIterator blocks, DebugLinesIterator lines, DebugColumnsIterator columns) {
        this.sections = sections;
        this.blocks = blocks;
        this.lines = lines;
        this.columns = columns;
    }

    public LineInfo next() {
        while (true) {
            LineEntry line = this.lines.next();
            if (line != null) {
                // The column is read before the mark check so the column stream stays in step with
                // the line stream even for skipped entries; it is null when the block carries no
                // column data.
                ColumnNumberEntry column = this.columns.next();
                // entries carrying a mark are skipped
                if (line.mark != null) {
                    continue;
                }
                LineNumberEntry entry = line.number;
                // header is the Lines subsection header shared by all its blocks; blockHeader
                // belongs to the current block only.
                DebugLinesHeader header = this.blocks.header;
                DebugLinesBlockHeader blockHeader = this.lines.block;
                LineInfo lineInfo = new LineInfo();
                // Address is the subsection's base section offset plus the entry's offset relative
                // to it.
                lineInfo.setOffset(header.offset.add(entry.getOffset()));
                lineInfo.setLength(0);
                lineInfo.setFileIndex(blockHeader.getFileIndex());
                lineInfo.setLineStart(entry.getStartLine());
                lineInfo.setLineEnd(entry.getEndLine());

                if (column != null) {
                    lineInfo.setColumnStart(column.startColumn);
                    lineInfo.setColumnEnd(column.endColumn);
                }
                lineInfo.setKind(entry.getKind());

                return lineInfo;
            }
            // The block's lines are exhausted, so move to the next block, or to the next
            // subsection when blocks run out; a subsection of any other kind, including an
            // unrecognized one with a null kind, leaves the block iterator exhausted, so the loop
            // simply reads another subsection.
            DebugLinesBlock block = this.blocks.next();
            if (block != null) {
                this.lines = block.getLines();
                this.columns = block.getColumns();
            } else {
                DebugSubsection subsection = this.sections.next();
                if (subsection == null) {
                    return null;
                }
                if (subsection.kind == DebugSubsectionKind.Lines) {
                    this.blocks = DebugLinesSubsection.parse(subsection.buffer).getBlocks();
                }
            }
        }
    }
}
