/*
 * Static state read and written by the gate screens, the tests and the game stub.
 */
package com.android.a;

/**
 * State shared by the gate screens and the game: the coin balance, and whether a gate let the
 * game start.
 */
public class b {
    public static int point;
    public static boolean GameCanRun;
}
