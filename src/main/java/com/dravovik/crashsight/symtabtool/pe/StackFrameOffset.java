/*
 * Says whether a saved register's offset counts from the stack pointer or from the frame register.
 */
package com.dravovik.crashsight.symtabtool.pe;

enum StackFrameOffset {
    RSP,
    FP,
}
