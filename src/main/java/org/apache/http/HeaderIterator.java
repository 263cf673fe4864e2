/*
 * Iterator type for headers, adding nothing beyond Iterator.
 */
package org.apache.http;

import java.util.Iterator;

public interface HeaderIterator extends Iterator {
}
