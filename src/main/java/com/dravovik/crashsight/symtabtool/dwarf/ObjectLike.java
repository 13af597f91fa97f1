package com.dravovik.crashsight.symtabtool.dwarf;

/// A type that stores DWARF information.
interface ObjectLike {
    /// The format of the storage.
    Arch arch();
    /// The address for the loaded object.
    long loadAddress();
}
