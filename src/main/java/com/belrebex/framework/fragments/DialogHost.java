/*
 * Declares an empty interface; holders of a DialogHost cast it to HostActivity to use it.
 */
package com.belrebex.framework.fragments;

public interface DialogHost
{

}
