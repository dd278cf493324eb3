/*
 * Groups six named long constants with hexadecimal values 1 to 4, 8 and 9, each name mapped to one
 * distinct value.
 */
package com.telbevel.makelove.bean;

public class SerialIDDef {
    public static final long UserBean = 0X01;
    public static final long UserInof = 0X02;
    public static final long HJFlow = 0X03;
    public static final long JJFlow = 0X04;
    public static final long EvaluateID = 0X08;
    public static final long EvaluateProductID = 0X09;
}
