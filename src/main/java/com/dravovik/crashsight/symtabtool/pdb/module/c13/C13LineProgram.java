/*
 * Holds a module's C13 debug data and locates its FileChecksums subsection once at parse time,
 * then hands out fresh iterators over files and lines. When no checksum subsection exists, an
 * empty one is used so the file iterator and lookups see no entries instead of a null.
 */
package com.dravovik.crashsight.symtabtool.pdb.module.c13;

import com.dravovik.crashsight.symtabtool.pdb.module.source.FileInfo;
import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;
import lombok.Data;

@Data
public class C13LineProgram {
    ParseBuffer buffer;
    DebugFileChecksumsSubsection fileChecksums;

    public static C13LineProgram parse(ParseBuffer buffer) {
        C13LineProgram result = new C13LineProgram();
        DebugSubsectionIterator iterator = new DebugSubsectionIterator(buffer);
        // Scans forward and takes only the first FileChecksums subsection.
        DebugSubsection found = iterator.find(DebugSubsectionKind.FileChecksums);
        DebugFileChecksumsSubsection fileChecksums;
        if (found != null) {

            fileChecksums = new DebugFileChecksumsSubsection(found.getBuffer());


        } else {
            fileChecksums = DebugFileChecksumsSubsection.empty();
        }
        // The original buffer is kept so each getLines call can restart subsection iteration from
        // its position.
        result.buffer = buffer;
        result.fileChecksums = fileChecksums;
        return result;

    }

    public C13FileIterator getFiles() {
        return new C13FileIterator(this.fileChecksums.getEntries());
    }

    public C13LineIterator getLines() {
        // All inner iterators start empty, so the first next() call falls straight through to
        // reading the first subsection.
        return new C13LineIterator(
                new DebugSubsectionIterator(this.buffer),
                DebugLinesBlockIterator.empty(),
                DebugLinesIterator.empty(),
                DebugColumnsIterator.empty()
        );
    }

    public FileInfo getFileInfo(long offset) {
        // The offset is a byte position within the checksum data, and only the single entry found
        // there is read.
        DebugFileChecksumsIterator iterator = this.fileChecksums.getEntriesAtOffset(offset);
        FileChecksumEntry next = iterator.next();
        return new FileInfo(next.getName(), next.getChecksum());
    }
}
