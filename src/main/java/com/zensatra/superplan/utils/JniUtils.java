/*
 * Loads the EncryptKeyJni native library when the class is initialised and exposes two natively
 * implemented string getters.
 */
package com.zensatra.superplan.utils;

public class JniUtils {

    public native static String getEncryptKey();
    public native  static String getWXKey();

    static {
        System.loadLibrary("EncryptKeyJni");
    }
}
