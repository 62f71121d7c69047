/*
 * Declares an empty class with no fields or methods.
 */
package com.vallalor.android.inds.client.common;

public class JNI {

}
