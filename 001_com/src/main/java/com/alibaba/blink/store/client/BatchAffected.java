/*
 * Holds the per-input results of a batch operation together with an error count supplied by the
 * caller. isSuccess and hasError read only that count, while getAllSuccess and getAllError filter
 * the list by each entry's own status.
 */
package com.alibaba.blink.store.client;

import com.alibaba.blink.store.core.InterfaceAudience;

import java.util.List;

import shaded.store.client.com.google.common.collect.Iterables;

@InterfaceAudience.Public
public class BatchAffected<T> {

  private int errorCount;
  private List<Affected<T>> allAffected;

  public BatchAffected(int errorCount, List<Affected<T>> allAffected) {
    this.errorCount = errorCount;
    this.allAffected = allAffected;
  }

  public int getErrorCount() {
    return errorCount;
  }

  public boolean isSuccess() {
    return errorCount == 0;
  }

  public boolean hasError() {
    return errorCount > 0;
  }

  public List<Affected<T>> getAllAffected() {
    return allAffected;
  }

  /**
   * Guava's filter returns a live view of the list rather than a copy.
   */
  public Iterable<Affected<T>> getAllSuccess() {
    return Iterables.filter(allAffected, Affected::isSuccess);
  }

  public Iterable<Affected<T>> getAllError() {
    return Iterables.filter(allAffected, Affected::isError);
  }
}
