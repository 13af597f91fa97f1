package com.dravovik.crashsight.symtabtool.dwarf;

/**
 * An FDE's augmentation data: its ULEB128 length, then the LSDA pointer when the CIE gives an LSDA
 * encoding.
 */
class AugmentationData {
    Pointer lsda;

    public static AugmentationData parse(Augmentation augmentation, PointerEncodingParameters parameters, Reader input) {
        Reader rest = input.split(input.readULeb128());
        AugmentationData data = new AugmentationData();
        if (augmentation.lsda != null) {
            data.lsda = Augmentation.parseEncodedPointer(augmentation.lsda, parameters, rest);
        }
        return data;
    }
}
