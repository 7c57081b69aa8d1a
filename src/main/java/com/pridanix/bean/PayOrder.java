/*
 * Holds an SDK order number, a CP order number, an amount and a parameter map, all set once by the
 * constructor and afterwards only read.
 */
package com.pridanix.bean;

import java.util.Map;

public class PayOrder {
  private double amount;

  private String cpOrderNo;

  private Map<String, Object> paramsMap;

  private String sdkOrderNo;

  public PayOrder(String sdkOrderNo, String cpOrderNo, double amount, Map<String, Object> paramsMap) {
    this.sdkOrderNo = sdkOrderNo;
    this.cpOrderNo = cpOrderNo;
    // The map is stored as passed, not copied, so later changes by the caller show through
    // getParamsMap.
    this.paramsMap = paramsMap;
    this.amount = amount;
  }

  public double getAmount() {
    return this.amount;
  }

  public String getCpOrderNo() {
    return this.cpOrderNo;
  }

  public Map<String, Object> getParamsMap() {
    return this.paramsMap;
  }

  public String getSdkOrderNo() {
    return this.sdkOrderNo;
  }
}
