/*
 * Overlay tab base that lets a web page's script read, write, register and reset properties held
 * in native code. The nested WebViewInterface forwards each script call to a static wrapper around
 * a native method, and turns a true result into "success" and a false one into null.
 */
package com.belrebex.framework.fragments;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Keep;

public abstract class FeralOverlay_FeralNet extends OverlayTab implements View.OnClickListener
{
	public class WebViewInterface extends WebViewClient
	{
		@JavascriptInterface
		@Keep
		public String getPropertyValue( String group, String key )
		{
			return getNativePropertyValue( group, key );
		}

		@JavascriptInterface
		@Keep
		public String setPropertyValue( String group, String key, String value )
		{
			if ( group.equals("HideOverlay") )
			{
				throw null;
			}

			// Script sees "success" on success and null otherwise, rather than a boolean.
			return setNativePropertyValue( group, key, value ) ? "success" : null;
		}

		@JavascriptInterface
		@Keep
		public String registerProperty( String group, String key, String value )
		{
			return registerNativeProperty( group, key, value ) ? "success" : null;
		}

		@JavascriptInterface
		@Keep
		public String log( String message )
		{
			return "success";
		}

		@JavascriptInterface
		@Keep
		public String resetPropertyList()
		{
			return resetNativePropertyList() ? "success" : null;
		}

		@Override
		public final void onReceivedError( WebView view, int errorCode, String description, String failingUrl )
		{
		}
	}

	//// NATIVE INTERFACE ////
	public static String getNativePropertyValue( String group, String key )
	{
		// The wrappers give the script bridge and other callers a public way into the private
		// native methods.
		return nativeGetPropertyValue( group, key );
	}

	public static boolean setNativePropertyValue( String group, String key, String value )
	{
		return nativeSetPropertyValue( group, key, value );
	}

	public static boolean registerNativeProperty( String group, String key, String value )
	{
		return nativeRegisterProperty( group, key, value );
	}

	public static boolean resetNativePropertyList()
	{
		return nativeResetPropertyList();
	}

	/**
	 * Native code provides these through JNI; calling one before its library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	private static native boolean nativeSetPropertyValue( String group, String key, String value );

	private static native String nativeGetPropertyValue( String group, String key );

	private static native boolean nativeRegisterProperty( String group, String key, String value );

	private static native boolean nativeResetPropertyList();
}
