package com.dravovik.crashsight.symtabtool.common;

/**
 * The code id of a module, as written in its INFO CODE_ID line.
 */
public class CodeId {
    private final String inner;

    public CodeId(String inner) {
        this.inner = inner;
    }

    public String getInner() {
        return inner;
    }
}
