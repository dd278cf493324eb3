/*
 * Prints messages to standard output while the static enabled switch is on.
 */
package com.telbevel.makelove.common;

public class Logger {
    public static boolean enabled = true;
    public static void log(String msg){
        if (enabled) {
            System.out.println(msg);
        }
    }
}
