/*
 * Holds one shared identifier string for notices as a compile-time constant.
 */
package com.branoro.ess.tools;

public class EssConstants {

    public final static String NOTICE_IDENTIFIER = "com.branoro.ess.notice";
}
