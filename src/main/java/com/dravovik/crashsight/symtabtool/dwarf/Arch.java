package com.dravovik.crashsight.symtabtool.dwarf;

/**
 * The architecture of an object, and the CPU family it belongs to.
 */
enum Arch {
    Unknown(CpuFamily.Unknown),
    X86(CpuFamily.Intel32),
    Amd64(CpuFamily.Amd64),
    Arm(CpuFamily.Arm32),
    Arm64(CpuFamily.Arm64);

    enum CpuFamily {
        Unknown(null),
        Intel32(4L),
        Amd64(8L),
        Arm32(4L),
        Arm64(8L);

        private final Long pointerSize;

        CpuFamily(Long pointerSize) {
            this.pointerSize = pointerSize;
        }

        /**
         * The size of a pointer in bytes, null for an unknown family.
         */
        public Long pointerSize() {
            return pointerSize;
        }
    }

    private final CpuFamily cpuFamily;

    Arch(CpuFamily cpuFamily) {
        this.cpuFamily = cpuFamily;
    }

    public CpuFamily cpuFamily() {
        return cpuFamily;
    }
}
