/*
 * Holds binding property ids; only the catch-all id zero is defined.
 */
package com.evtaro.infotech.romanticphotoeditor;

public class BR {
    public static final int _all = 0;
}
