/*
 * Steps through a sequence of debug subsections, each a DebugSubsectionHeader followed by a
 * payload of the stated length.
 */
package com.dravovik.crashsight.symtabtool.pdb.module.c13;

import com.dravovik.crashsight.symtabtool.pdb.module.DebugSubsectionHeader;
import com.dravovik.crashsight.symtabtool.pdb.stream.ParseBuffer;

public class DebugSubsectionIterator {
    ParseBuffer buffer;

    public DebugSubsectionIterator(ParseBuffer buffer) {
        // Wraps the backing array at the caller's position in a new ParseBuffer, so iterating does
        // not reposition the caller's buffer object.
        this.buffer = new ParseBuffer(buffer.getBuffer(), buffer.pos());
    }

    public DebugSubsection next() {

        if (this.buffer.isEmpty()) {
            return null;
        }

        DebugSubsectionHeader debugSubsectionHeader = DebugSubsectionHeader.parse(this.buffer);
        // A null header also ends iteration.
        if (debugSubsectionHeader == null) {

            return null;
        }
        DebugSubsectionKind kind = DebugSubsectionKind.fromInt((int) debugSubsectionHeader.getKind());
        ParseBuffer payload = this.buffer.take(debugSubsectionHeader.getLen());
        return new DebugSubsection(kind, payload);
    }

    /**
     * Performs a linear scan that consumes every subsection up to and including the match, so a
     * later next() continues after it; it returns null when no subsection matches.
     */
    public DebugSubsection find(DebugSubsectionKind debugSubsectionKind) {
        while (true) {
            DebugSubsection next = next();
            if (next == null) {
                return null;
            }
            if (next.getKind() == debugSubsectionKind) {
                return next;
            }
        }
    }
}
