package com.dravovik.crashsight.symtabtool.pdb;

import java.nio.ByteBuffer;

public class ThunkSym32 {
    int parent; //parent pointer
    int end;	//block end
    int next;	//next symbol
    int off;
    short seg;
    short len; //length of thunk
    byte ord;  // THUNK_ORDINAL

    /// read ThunkSym32 symbol info
    ///
    /// ThunkSym32/21 T_32 s_thunk_32 T_N21 s_thunk_21
    /// pub unsafe struct THUNKSYM32
    /// {
    ///     pub short: usize,
    ///     pub rectyp: SymbolRecordKind,
    ///     pub parent: u32,
    ///     pub end: u32,
    ///     pub next: u32,
    ///     pub off: u32,
    ///     pub seg: u16,
    ///     pub len: u16,
    ///     pub ord: u8,
    /// // name: [u8]
    /// }
    public static ThunkSym32 read(ByteBuffer reader) {
        // The reader must sit just past the length and kind fields. This reads 21 bytes and stops
        // at the name, which is not read.
        ThunkSym32 sym = new ThunkSym32();

        sym.parent = reader.getInt();
        sym.end = reader.getInt();
        sym.next = reader.getInt();
        sym.off = reader.getInt();
        sym.seg = reader.getShort();
        sym.len = reader.getShort();
        sym.ord = reader.get();

        return sym;
    }
}
