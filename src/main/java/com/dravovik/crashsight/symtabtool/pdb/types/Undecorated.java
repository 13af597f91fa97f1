/*
 * Holds one symbol name as a Lombok data object, set through its constructor.
 */
package com.dravovik.crashsight.symtabtool.pdb.types;

import lombok.Data;

/**
 * an undecorated symbol
 *
 */
@Data
public class Undecorated {
    String name;

    public Undecorated(String name) {
        this.name = name;
    }
}
