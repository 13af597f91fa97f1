package com.dravovik.crashsight.symtabtool.dwarf;

class SectionHeader {
    long shName;//节区名称，这里是字符串表section_string_table[]中的下标值
    long shType;//节区类型
    long shFlags;//节区属性
    long shAddr;//该节区被加载后在进程地址空间中的虚拟地址
    long shOffset;//该节区在文件中的位置
    long shSize;//节区长度（字节数）
    long shLink;//与该节区相联系的其他节区
    long shInfo;//个节区的附加信息
    long shaAddralign;//对齐方式
    long shEntsize;//表项的长度

    /**
     * ELF section type for sections holding program-defined contents.
     */
    public static final long SHT_PROGBITS = 1;

}
