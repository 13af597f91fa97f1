package com.dravovik.crashsight.symtabtool.common;

/**
 * ELF program header types, as ProgramHeader.setP_type maps them.
 */
public enum p_type_enum {
    PT_NULL,
    PT_LOAD,
    PT_DYNAMIC,
    PT_INTERP,
    PT_NOTE,
    PT_SHLIB,
    PT_PHDR,
    PT_TLS,
    PT_NUM,
    PT_LOOS,
    PT_GNU_EH_FRAME,
    PT_GNU_STACK,
    PT_GNU_RELRO,
    PT_SUNWBSS,
    PT_SUNWSTACK,
    PT_HIOS,
    PT_LOPROC,
    PT_HIPROC
}
