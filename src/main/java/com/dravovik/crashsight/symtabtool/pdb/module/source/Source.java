package com.dravovik.crashsight.symtabtool.pdb.module.source;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * The lines of one function, in ascending RVA order once PDBInfo has read them all.
 */
@Data
public class Source {
    private final List<Line> lines = new ArrayList<>();
}
