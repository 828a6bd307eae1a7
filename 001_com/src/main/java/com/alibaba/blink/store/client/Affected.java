/*
 * Pairs the input of one operation with the Status that came back for it, so a caller can see
 * which input failed. Success and failure are both read from the status error code, where zero
 * means success.
 */
package com.alibaba.blink.store.client;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.rpc.RpcConstants;
import com.alibaba.blink.store.core.rpc.Status;

@InterfaceAudience.Public
public class Affected<T> {

  private Status status;
  private T input;

  public Affected(T input) {
    this.status = new Status();
    this.input = input;
  }

  public Affected(Status status, T input) {
    this.status = status;
    this.input = input;
  }

  public boolean isSuccess() {
    return status.getErrorCode() == 0;
  }

  public boolean isError() {
    return status.getErrorCode() != 0;
  }

  public Status getStatus() {
    return status;
  }

  /**
   * Maps the error-code test onto the two RpcConstants operation values rather than a row count.
   */
  public Integer getAffected() {
    return isSuccess() ? RpcConstants.OPERATION_SUCCESS : RpcConstants.OPERATION_FAIL;
  }

  public T getInput() {
    return input;
  }

}
