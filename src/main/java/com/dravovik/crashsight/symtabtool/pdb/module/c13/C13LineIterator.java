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

    /**
     * Walks three levels: subsections, then blocks in each Lines subsection, then line entries.
     * When an inner iterator runs dry, the next outer one refills it. Returns null only when the
     * subsections are exhausted.
     */
    public LineInfo next() {
        while (true) {
            LineEntry line = this.lines.next();
            if (line != null) {
                // A column entry is read for every line entry, including skipped ones, so lines
                // and columns stay paired by position.
                ColumnNumberEntry next = this.columns.next();
                // entries carrying a mark are skipped
                if (line.mark != null) {
                    continue;
                }
                LineNumberEntry entry = line.number;
                // header is the Lines subsection header shared by all its blocks; header2 belongs
                // to the current block only.
                DebugLinesHeader header = this.blocks.header;
                DebugLinesBlockHeader header2 = this.lines.block;
                LineInfo lineInfo = new LineInfo();
                // The address is the subsection's base offset plus the entry's relative offset.
                lineInfo.setOffset(header.offset.add(entry.getOffset()));
                lineInfo.setLength(0);
                lineInfo.setFileIndex(header2.getFileIndex());
                lineInfo.setLineStart(entry.getStartLine());
                lineInfo.setLineEnd(entry.getEndLine());

                // Blocks without column data leave the column fields at their defaults.
                if (next != null) {
                    lineInfo.setColumnStart(next.startColumn);
                    lineInfo.setColumnEnd(next.endColumn);
                }
                lineInfo.setKind(entry.getKind());

                return lineInfo;
            }
            DebugLinesBlock next2 = this.blocks.next();
            if (next2 != null) {
                this.lines = next2.getLines();
                this.columns = next2.getColumns();
            } else {
                DebugSubsection next3 = this.sections.next();
                if (next3 == null) {
                    return null;
                }
                // Other kinds are passed over. The exhausted blocks iterator then returns null
                // again, and the loop moves on to the next subsection.
                if (next3.kind == DebugSubsectionKind.Lines) {
                    this.blocks = DebugLinesSubsection.parse(next3.buffer).getBlocks();
                }
            }
        }
    }
}
