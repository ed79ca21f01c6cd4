/*
 * Empty class with a private constructor; the package-private byte constructor lets
 * SingletonHolder create an instance.
 */
package com.CYNEREN.SABAH;

public final class Singleton {
    private Singleton() {
    }

    Singleton(byte b) {
        this();
    }
}
