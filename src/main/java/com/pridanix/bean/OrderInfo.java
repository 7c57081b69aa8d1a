/*
 * Describes one purchase order (goods name and ID, count, amount, currencies, user money and extra
 * parameter text) as a Parcelable that Android can copy between components. writeToParcel and the
 * Parcel constructor walk the nine fields in one shared order of strings, an int and doubles, and
 * CREATOR calls that constructor. Accessors only read and assign, so amounts and counts are stored
 * unchecked, including zero or negative values.
 */
package com.pridanix.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderInfo implements Parcelable {
  public static final Parcelable.Creator<OrderInfo> CREATOR = new Parcelable.Creator<OrderInfo>() {
    @Override
    public OrderInfo createFromParcel(Parcel parcel) {
      return new OrderInfo(parcel);
    }

    @Override
    public OrderInfo[] newArray(int size) {
      return new OrderInfo[size];
    }
  };

  /**
   * Package-private fields; a new instance starts with null strings, a count of 0 and amounts of
   * 0.0.
   */
  String cpOrderInfo;

  String goodsName;

  int count;

  double amount;

  String goodsID;

  String extrasParams;

  String userCurrency;

  String currency;

  double userMoney;

  public OrderInfo() {}

  /**
   * Typed reads must match the writes exactly: if the goodsName read were skipped, readInt would
   * consume part of that string's bytes and every later field would come back wrong.
   */
  protected OrderInfo(Parcel parcel) {
    this.cpOrderInfo = parcel.readString();
    this.goodsName = parcel.readString();
    this.count = parcel.readInt();
    this.amount = parcel.readDouble();
    this.goodsID = parcel.readString();
    this.extrasParams = parcel.readString();
    this.userCurrency = parcel.readString();
    this.currency = parcel.readString();
    this.userMoney = parcel.readDouble();
  }

  @Override
  public int describeContents() {
    // Returns zero because no file descriptors are written.
    return 0;
  }

  public double getAmount() {
    return this.amount;
  }

  public int getCount() {
    return this.count;
  }

  public String getCpOrderInfo() {
    return this.cpOrderInfo;
  }

  public String getCurrency() {
    return this.currency;
  }

  public String getExtrasParams() {
    return this.extrasParams;
  }

  public String getGoodsID() {
    return this.goodsID;
  }

  public String getGoodsName() {
    return this.goodsName;
  }

  public String getUserCurrency() {
    return this.userCurrency;
  }

  public double getUserMoney() {
    return this.userMoney;
  }

  public void setAmount(double amount) {
    this.amount = amount;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setCpOrderInfo(String cpOrderInfo) {
    this.cpOrderInfo = cpOrderInfo;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public void setExtrasParams(String extrasParams) {
    this.extrasParams = extrasParams;
  }

  public void setGoodsID(String goodsID) {
    this.goodsID = goodsID;
  }

  public void setGoodsName(String goodsName) {
    this.goodsName = goodsName;
  }

  public void setUserCurrency(String userCurrency) {
    this.userCurrency = userCurrency;
  }

  public void setUserMoney(double userMoney) {
    this.userMoney = userMoney;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(this.cpOrderInfo);
    parcel.writeString(this.goodsName);
    // count is written as an int and both amounts as doubles, so a value like 9.99 travels without
    // conversion to text.
    parcel.writeInt(this.count);
    parcel.writeDouble(this.amount);
    parcel.writeString(this.goodsID);
    parcel.writeString(this.extrasParams);
    parcel.writeString(this.userCurrency);
    parcel.writeString(this.currency);
    parcel.writeDouble(this.userMoney);
  }
}
