// Stand-in for the push SDK's FPConstants (the SDK can't be had here).
// The SDK keeps AesUtils' cipher settings in its own native library, which is not here.
// They stay hidden: these methods are declared native and no library is loaded, so every
// call ends in UnsatisfiedLinkError and AesUtils cannot run in this build.
package com.belnovex.android;

public class FPConstants {

    private static final FPConstants NATIVE = new FPConstants();

    public static FPConstants getNative() {
        return NATIVE;
    }

    public native String eak();

    public native String eaa();

    public native String eaiv();

    public native String eaap();
}
