/*
 * Holds the two deduplication settings for late events, with defaults: drop late events, and a
 * lateness window of 24 × 3600 × 1000 = 86,400,000 ms, which is one day. The constructor takes
 * boxed values so that null picks the default. The Builder starts from the same defaults and
 * passes its values through that constructor.
 */
package com.alibaba.blink.store.core.meta;

import com.alibaba.blink.store.core.InterfaceAudience;

@InterfaceAudience.Public
public class DedupOptions {
  private static final boolean DEFAULT_DROP_LATE_EVENT = true;
  private static final long DEFAULT_LATE_EVENT_TIME_MILLISECONDS = 24L * 3600L * 1000;

  private boolean dropLateEvent;
  private long lateEventTimeMilliseconds;

  /**
   * Either argument may be null, and each null is replaced on its own by its default.
   */
  public DedupOptions(Boolean dropLateEvent, Long lateEventTimeMilliseconds) {
    this.dropLateEvent = dropLateEvent != null ? dropLateEvent : DEFAULT_DROP_LATE_EVENT;
    this.lateEventTimeMilliseconds = lateEventTimeMilliseconds != null ?
        lateEventTimeMilliseconds : DEFAULT_LATE_EVENT_TIME_MILLISECONDS;
  }

  public boolean getDropLateEvent() {
    return dropLateEvent;
  }

  public long getLateEventTimeMilliseconds() {
    return lateEventTimeMilliseconds;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o != null && getClass() == o.getClass()) {
      DedupOptions that = (DedupOptions) o;

      if (dropLateEvent != that.dropLateEvent) {
        return false;
      }
      return lateEventTimeMilliseconds == that.lateEventTimeMilliseconds;
    }

    return false;
  }

  @Override
  public int hashCode() {
    int result = (dropLateEvent ? 1 : 0);
    // Folds the 64-bit window into 32 bits by XOR of its upper and lower halves, the same way
    // Long.hashCode does.
    result = 31 * result + (int) (lateEventTimeMilliseconds ^ (lateEventTimeMilliseconds >>> 32));
    return result;
  }

  @Override
  public String toString() {
    return "DedupOptions{" +
        "dropLateEvent=" + dropLateEvent +
        ", lateEventTimeMilliseconds=" + lateEventTimeMilliseconds +
        '}';
  }

  /**
   * Fields start at the defaults, so build() with no setters equals new DedupOptions(null, null).
   */
  public static class Builder {
    private boolean dropLateEvent = DEFAULT_DROP_LATE_EVENT;
    private long lateEventTimeMilliseconds = DEFAULT_LATE_EVENT_TIME_MILLISECONDS;

    public Builder withDropLateEvent(boolean dropLateEvent) {
      this.dropLateEvent = dropLateEvent;
      return this;
    }

    public Builder withLateEventTimeMilliseconds(long lateEventTimeMilliseconds) {
      this.lateEventTimeMilliseconds = lateEventTimeMilliseconds;
      return this;
    }

    public DedupOptions build() {
      return new DedupOptions(dropLateEvent, lateEventTimeMilliseconds);
    }
  }
}
