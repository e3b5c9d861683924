/*
 * Single-method callback interface that hands its implementer one String tag.
 */
package com.lorvomex.utils;

public interface WebViewJavaScriptFunction {
	
	void onJsFunctionCalled(String tag);

}
