package com.telbevel.makelove.common;

/**
 * Process-wide switch that is off by default and is not persisted.
 */
public class AppFlags {
    public static boolean enabled = false;
}
