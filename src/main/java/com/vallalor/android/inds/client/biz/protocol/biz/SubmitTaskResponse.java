/*
 * Declares a response type with no fields or methods of its own.
 */
package com.vallalor.android.inds.client.biz.protocol.biz;

public class SubmitTaskResponse {
	
}
