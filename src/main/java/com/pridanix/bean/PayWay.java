/*
 * Describes one payment option by code, display name and type, and picks an icon name from the
 * type.
 */
package com.pridanix.bean;

public class PayWay {
  private String icon;

  private String name;

  private String payWayCode;

  private String type;

  public PayWay(String payWayCode, String name, String type) {
    this.payWayCode = payWayCode;
    this.name = name;
    this.type = type;
    // Only the types weixin and alipay set an icon; any other type leaves it null, and a null type
    // throws NullPointerException here.
    if (type.equals("weixin"))
      this.icon = "qg_pay_way_wechat";
    if (type.equals("alipay"))
      this.icon = "qg_pay_way_ali";
  }

  public String getIcon() {
    return this.icon;
  }

  public String getName() {
    return this.name;
  }

  public String getPayWay() {
    return this.payWayCode;
  }

  public String getType() {
    return this.type;
  }
}
