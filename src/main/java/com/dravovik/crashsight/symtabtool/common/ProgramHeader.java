/*
 * Holds one ELF program header entry: segment type, flags, file offset, virtual and physical
 * address, size in the file and in memory, and alignment. setP_type turns the raw numeric type
 * into a p_type_enum constant; every other field is stored exactly as passed.
 */
package com.dravovik.crashsight.symtabtool.common;

public class ProgramHeader {

    /**
     * Null when the raw type matched none of the values listed in setP_type; the raw number itself
     * is not kept.
     */
    private p_type_enum p_type;
    /**
     * ELF segment permission bits (PF_X 1, PF_W 2, PF_R 4), stored without interpretation.
     */
    private long p_flags;
    private long p_offset;
    private long p_vaddr;
    private long p_paddr;
    /**
     * Per ELF, p_filesz counts bytes present in the file and p_memsz the bytes occupied in memory,
     * which may be larger, with the difference zero-filled.
     */
    private long p_filesz;
    private long p_memsz;
    /**
     * ELF alignment value; 0 or 1 mean no alignment constraint.
     */
    private long p_align;

    public p_type_enum getP_type() {
        return p_type;
    }

    /**
     * Only exact matches are mapped: a value inside the OS or processor ranges other than the
     * listed ones, such as 0x60000001, sets p_type to null instead of PT_LOOS or PT_LOPROC.
     */
    public void setP_type(long p_type) {
        if (p_type == 0) {
            this.p_type = p_type_enum.PT_NULL;  //0x0
        } else if (p_type == 1) {
            this.p_type = p_type_enum.PT_LOAD;  //0x1
        } else if (p_type == 2) {
            this.p_type = p_type_enum.PT_DYNAMIC;       //0x2
        } else if (p_type == 3) {
            this.p_type = p_type_enum.PT_INTERP;        //0x3
        } else if (p_type == 4) {
            this.p_type = p_type_enum.PT_NOTE;  //0x4
        } else if (p_type == 5) {
            this.p_type = p_type_enum.PT_SHLIB; //0x5
        } else if (p_type == 6) {
            this.p_type = p_type_enum.PT_PHDR;  //0x6
        } else if (p_type == 7) {
            this.p_type = p_type_enum.PT_TLS;   //0x7
        } else if (p_type == 8) {
            this.p_type = p_type_enum.PT_NUM;   //0x8
        } else if (p_type == 0x60000000) {
            this.p_type = p_type_enum.PT_LOOS;  //0x60000000
        } else if (p_type == 0x6474e550) {
            this.p_type = p_type_enum.PT_GNU_EH_FRAME;  //0x6474e550
        } else if (p_type == 0x6474e551) {
            this.p_type = p_type_enum.PT_GNU_STACK;     //0x6474e551
        } else if (p_type == 0x6474e552) {
            this.p_type = p_type_enum.PT_GNU_RELRO;     //0x6474e552
        } else if (p_type == 0x6ffffffa) {
            this.p_type = p_type_enum.PT_SUNWBSS;       //0x6ffffffa
        } else if (p_type == 0x6ffffffb) {
            this.p_type = p_type_enum.PT_SUNWSTACK;     //0x6ffffffb
        } else if (p_type == 0x6fffffff) {
            this.p_type = p_type_enum.PT_HIOS;  //0x6fffffff
        } else if (p_type == 0x70000000) {
            this.p_type = p_type_enum.PT_LOPROC;        //0x70000000
        } else if (p_type == 0x7fffffff) {
            this.p_type = p_type_enum.PT_HIPROC;        //0x7fffffff
        } else {
            this.p_type = null;
        }
    }

    public long getP_flags() {
        return p_flags;
    }

    public void setP_flags(long p_flags) {
        this.p_flags = p_flags;
    }

    public long getP_offset() {
        return p_offset;
    }

    public void setP_offset(long p_offset) {
        this.p_offset = p_offset;
    }

    public long getP_vaddr() {
        return p_vaddr;
    }

    public void setP_vaddr(long p_vaddr) {
        this.p_vaddr = p_vaddr;
    }

    public long getP_paddr() {
        return p_paddr;
    }

    public void setP_paddr(long p_paddr) {
        this.p_paddr = p_paddr;
    }

    public long getP_filesz() {
        return p_filesz;
    }

    public void setP_filesz(long p_filesz) {
        this.p_filesz = p_filesz;
    }

    public long getP_memsz() {
        return p_memsz;
    }

    public void setP_memsz(long p_memsz) {
        this.p_memsz = p_memsz;
    }

    public long getP_align() {
        return p_align;
    }

    public void setP_align(long p_align) {
        this.p_align = p_align;
    }

}
