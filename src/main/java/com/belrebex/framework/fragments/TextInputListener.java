/*
 * Declares no members, so implementing it adds no methods.
 */
package com.belrebex.framework.fragments;

public interface TextInputListener {
}
