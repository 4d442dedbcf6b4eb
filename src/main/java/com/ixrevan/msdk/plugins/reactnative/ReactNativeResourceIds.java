/*
 * Defines two consecutive int constants in one nested holder class.
 */
package com.ixrevan.msdk.plugins.reactnative;

public final class ReactNativeResourceIds {


    public static final class ReactNativeIds {
        public static final int reactNativeId01 = 2131821022;
        public static final int reactNativeId02 = 2131821023;
    }
}
