/*
 * Wraps a boolean check as a Callable whose call returns the result and keeps its inverse in
 * lastResult.
 */
package com.belrebex.framework;

import java.util.concurrent.Callable;

public abstract class InvertingTask implements Callable
{
  public abstract boolean evaluate();

  // Holds the inverse of the last evaluation
  public boolean lastResult;

  public InvertingTask() {
    lastResult = false;
  }

  @Override
  public final Object call() {
    boolean result = evaluate();

    lastResult = !result;
    return result;
  }
}
