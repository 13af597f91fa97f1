/*
 * The unwind actions that UnwindCode assigns and that peStack switches on to build rules.
 */
package com.dravovik.crashsight.symtabtool.pe;

enum UnwindOperation {
    PushNonVolatile,
    Alloc,
    SetFPRegister,
    SaveNonVolatile,
    SaveXMM,
    Epilog,
    SaveXMM128,
    PushMachineFrame,
    Noop
}
