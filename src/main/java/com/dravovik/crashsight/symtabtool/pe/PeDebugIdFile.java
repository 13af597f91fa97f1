/*
 * Pairs a debug identifier string with a file as a Lombok data object.
 */
package com.dravovik.crashsight.symtabtool.pe;

import java.io.File;

import lombok.Data;

@Data
public class PeDebugIdFile {
    String debugId;
    File file;

    public PeDebugIdFile(String _debugId, File _file) {
        debugId = _debugId;
        file = _file;
    }
}
