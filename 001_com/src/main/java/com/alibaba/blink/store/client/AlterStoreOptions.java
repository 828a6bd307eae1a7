/*
 * Carries the owner, description and parameter map for altering a store. Instances come only from
 * the nested Builder, whose build method rejects any of the three left unset with a
 * NullPointerException from Preconditions.
 */
package com.alibaba.blink.store.client;

import com.alibaba.blink.store.core.InterfaceAudience;

import java.util.Map;

import shaded.store.client.com.google.common.base.Preconditions;

@InterfaceAudience.Public
public class AlterStoreOptions {
  private String owner;
  private String description;
  private Map<String, String> params;

  /**
   * Private so the null checks in Builder.build cannot be bypassed. The params map is kept by
   * reference, so later changes to the caller's map show through getParams.
   */
  private AlterStoreOptions(String owner, String description, Map<String, String> params) {
    this.owner = owner;
    this.description = description;
    this.params = params;
  }

  public String getOwner() {
    return owner;
  }

  public String getDescription() {
    return description;
  }

  public Map<String, String> getParams() {
    return params;
  }

  /**
   * Each with-method overwrites any earlier value and returns this same builder, so calls chain in
   * any order before build.
   */
  public static class Builder {
    private String owner;
    private String description;
    private Map<String, String> params;

    public Builder() {
    }

    public Builder withOwner(String owner) {
      this.owner = owner;
      return this;
    }

    public Builder withDescription(String description) {
      this.description = description;
      return this;
    }

    public Builder withParams(Map<String, String> params) {
      this.params = params;
      return this;
    }

    public AlterStoreOptions build() {
      Preconditions.checkNotNull(owner, "owner should not be null");
      Preconditions.checkNotNull(description, "description should not be null");
      Preconditions.checkNotNull(params, "params should not be null");
      return new AlterStoreOptions(owner, description, params);
    }
  }
}
