/*
 * Four public mutable static strings shared across the program; each starts as null until some
 * code assigns it.
 */
package com.branoro.map.decoder;

public class KeyRes {
    public static String KEY;
    public static String KEY1;
    public static String KEY2;
    public static String KEY3;
}
