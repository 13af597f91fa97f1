/*
 * Writes text lines to a file through a BufferedWriter, turning every IOException into a
 * RuntimeException.
 */
package com.dravovik.crashsight.symtabtool.dwarf;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

class OutputTest {

    private final BufferedWriter writer;

    OutputTest(String outputFile) {
        try {
            writer = new BufferedWriter(new FileWriter(outputFile));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    void writeLine(String line){
        try {
            // Each line gets a \n terminator; output stays buffered until flush or close is
            // called.
            writer.write(line + "\n");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    void flush(){
        try {
            writer.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * After close, further writes or flushes throw.
     */
    void close(){
        try {
            writer.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
