package com.telbevel.makelove.util;

/**
 * MineFrag keeps an instance of this class but calls nothing on it.
 */
public class DataHelper {
}
