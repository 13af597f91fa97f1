package com.dravovik.crashsight.symtabtool.pdb;

import java.nio.ByteBuffer;

/**
 * Fixed part of a 32-bit procedure symbol, without its name.
 */
public class ProcSym32 {
    int parent; // pointer to the parent
    int end;	// pointer to this blocks end
    int next;	// pointer to next symbol
    int len;	// Proc length
    int dbgStart; // Debug start offset
    int dbgEnd;   // Debug end offset
    int typind;	// Type index or ID
    int off;
    short seg;
    byte flags; // Proc flags

    /// read proc32 symbol info
    ///
    /// Proc32/21 s_proc_32/21
    /// pub unsafe struct PROCSYM32
    /// {
    ///     pub short: usize,
    ///     pub rectyp: SymbolRecordKind,
    ///     /// pointer to the parent
    ///     pub parent: u32,
    ///     /// pointer to this blocks end
    ///     pub end: u32,
    ///     /// pointer to next symbol
    ///     pub next: u32,
    ///     /// Proc length
    ///     pub len: u32,
    ///     /// Debug start offset
    ///     pub dbg_start: u32,
    ///     /// Debug end offset
    ///     pub dbg_end: u32,
    ///     /// Type index or ID
    ///     pub typind: TypeIndex,
    ///     pub off: u32,
    ///     pub seg: u16,
    ///     /// Proc flags
    ///     pub flags: CV_PROCFLAGS,
    ///     /// Length-prefixed name
    ///     pub name: [u8; 1],
    /// }
    public static ProcSym32 read(ByteBuffer reader) {
        // The reader must sit just past the length and kind fields. This reads 35 bytes (eight
        // ints, a short and a byte) in the buffer's byte order and stops at the name, which is not
        // read.
        ProcSym32 sym = new ProcSym32();

        sym.parent = reader.getInt();
        sym.end = reader.getInt();
        sym.next = reader.getInt();
        sym.len = reader.getInt();
        sym.dbgStart = reader.getInt();
        sym.dbgEnd = reader.getInt();
        sym.typind = reader.getInt();
        sym.off = reader.getInt();
        sym.seg = reader.getShort();
        sym.flags = reader.get();

        return sym;
    }
}
