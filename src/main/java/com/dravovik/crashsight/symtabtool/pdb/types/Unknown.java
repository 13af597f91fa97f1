/*
 * Holds a symbol name and its parameter size as a Lombok data object, both set by the constructor.
 */
package com.dravovik.crashsight.symtabtool.pdb.types;

import lombok.Data;

/**
 * an unknown symbol
 *
 */
@Data
public class Unknown {
    String name;
    long paramSize;

    public Unknown(String name, long paramSize) {
        this.name = name;
        this.paramSize = paramSize;
    }
}
