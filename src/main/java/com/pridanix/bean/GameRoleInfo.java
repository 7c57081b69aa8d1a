/*
 * Carries one game role's server, name, level, VIP, balance, party and uid values as nullable
 * strings, and lets Android pass it between components as a Parcelable. writeToParcel writes the
 * nine fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order, so the two lists must change together. Getters and setters only read
 * and assign fields, with no checks.
 */
package com.pridanix.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GameRoleInfo implements Parcelable {
  /**
   * Android uses this factory to rebuild instances from a Parcel and to allocate typed arrays of
   * them.
   */
  public static final Parcelable.Creator<GameRoleInfo> CREATOR = new Parcelable.Creator<GameRoleInfo>() {
    @Override
    public GameRoleInfo createFromParcel(Parcel parcel) {
      return new GameRoleInfo(parcel);
    }

    @Override
    public GameRoleInfo[] newArray(int size) {
      return new GameRoleInfo[size];
    }
  };

  /**
   * Fields are package-private, so code in this package can read and write them without the
   * accessors.
   */
  String serverId;

  String serverName;

  String gameRoleName;

  String gameUserLevel;

  String vipLevel;

  String gameBalance;

  String partyName;

  String gameRoleId;

  String uid;

  public GameRoleInfo() {}

  /**
   * Reads strings in the exact order writeToParcel wrote them; swapping two reads here would
   * silently put, for example, serverName into serverId.
   */
  protected GameRoleInfo(Parcel parcel) {
    this.serverId = parcel.readString();
    this.serverName = parcel.readString();
    this.gameRoleName = parcel.readString();
    this.gameUserLevel = parcel.readString();
    this.vipLevel = parcel.readString();
    this.gameBalance = parcel.readString();
    this.partyName = parcel.readString();
    this.gameRoleId = parcel.readString();
    this.uid = parcel.readString();
  }

  @Override
  public int describeContents() {
    // Zero means the parcel carries no file descriptors.
    return 0;
  }

  public String getGameBalance() {
    return this.gameBalance;
  }

  public String getGameRoleId() {
    return this.gameRoleId;
  }

  public String getGameRoleName() {
    return this.gameRoleName;
  }

  public String getGameUserLevel() {
    return this.gameUserLevel;
  }

  public String getPartyName() {
    return this.partyName;
  }

  public String getServerId() {
    return this.serverId;
  }

  public String getServerName() {
    return this.serverName;
  }

  public String getUid() {
    return this.uid;
  }

  public String getVipLevel() {
    return this.vipLevel;
  }

  public void setGameBalance(String gameBalance) {
    this.gameBalance = gameBalance;
  }

  public void setGameRoleId(String gameRoleId) {
    this.gameRoleId = gameRoleId;
  }

  public void setGameRoleName(String gameRoleName) {
    this.gameRoleName = gameRoleName;
  }

  public void setGameUserLevel(String gameUserLevel) {
    this.gameUserLevel = gameUserLevel;
  }

  public void setPartyName(String partyName) {
    this.partyName = partyName;
  }

  public void setServerId(String serverId) {
    this.serverId = serverId;
  }

  public void setServerName(String serverName) {
    this.serverName = serverName;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public void setVipLevel(String vipLevel) {
    this.vipLevel = vipLevel;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // A null field is written as a null string and reads back as null, so unset fields survive the
    // round trip.
    parcel.writeString(this.serverId);
    parcel.writeString(this.serverName);
    parcel.writeString(this.gameRoleName);
    parcel.writeString(this.gameUserLevel);
    parcel.writeString(this.vipLevel);
    parcel.writeString(this.gameBalance);
    parcel.writeString(this.partyName);
    parcel.writeString(this.gameRoleId);
    parcel.writeString(this.uid);
  }
}
