/*
 * Plain holder of two int fields, with no behaviour.
 */
package com.dravovik.crashsight.symtabtool.pdb;

public class UniqueSrc {
    int id;
    int visited;
}
