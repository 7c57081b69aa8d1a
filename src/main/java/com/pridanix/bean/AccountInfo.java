/*
 * Mutable holder of one account's login fields, all public strings that start as null.
 */
package com.pridanix.bean;

public class AccountInfo {
  public String password;

  public String nickName;

  public String id;

  public String token;

  public String uid;

  public String userName;
}
