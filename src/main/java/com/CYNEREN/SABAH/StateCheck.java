/*
 * Declares one boolean query, isAvailable, for implementers to answer.
 */
package com.CYNEREN.SABAH;

public abstract interface StateCheck
{
  public abstract boolean isAvailable();
}
