package com.dravovik.crashsight.symtabtool.common.utils;

/**
 * One line per message on standard error. Arguments go through String.format; a message without
 * arguments is printed as it is.
 */
public class Log {

    private static void print(String level, String message, Object... args) {
        System.err.println(level + " " + (args.length == 0 ? message : String.format(message, args)));
    }

    public static void debug(String message) {
        print("DEBUG", message);
    }

    public static void info(String message, Object... args) {
        print("INFO", message, args);
    }

    public static void warn(String message) {
        print("WARN", message);
    }

    public static void error(String message, Object... args) {
        print("ERROR", message, args);
    }

    public static void error(Exception e) {
        print("ERROR", String.valueOf(e));
    }
}
