/*
 * Holds a package-private static integer key array and a revision method that always returns 3.
 */
package com.branoro.map.decoder;

public class GlobalSettings {
    static int[] ConfusionKey = new int[] { /* CONFUSION_KEY_PLACEHOLDER */ };
    static int Revision() {
        return 3;
    }
}
