/*
 * Holds a Singleton created when this class is first initialized.
 */
package com.CYNEREN.SABAH;

final class SingletonHolder {
    public static final Singleton instance = new Singleton((byte) 0);
}
