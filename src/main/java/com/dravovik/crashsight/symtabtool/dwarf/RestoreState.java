/*
 * An empty class whose only information is its type.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

class RestoreState {
}
