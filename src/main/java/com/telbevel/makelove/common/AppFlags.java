package com.telbevel.makelove.common;

/**
 * Set when the detail screen has sent a request, so the opposite-sex list reloads once on its next
 * resume. Off by default and not persisted.
 */
public class AppFlags {
    public static boolean requestSent = false;
}
