/*
 * Keeps session and configuration values for the whole process in static fields, so every caller
 * reads and writes one shared copy without creating an instance. Each value has a plain static
 * getter and setter with no checks or locking; a getter returns whatever the last setter stored,
 * or the Java default before that: 0 for ints, null for strings and false for booleans. Three
 * ints, agreement, showGift and enableCustom, are also public and can be assigned directly. The
 * pay-way list is the only field given an initial object.
 */
package com.pridanix.bean;

import java.util.ArrayList;

public class UserParam {

  /**
   * Int fields such as cash, enableCharge and isGuest hold whatever number a caller sets; nothing
   * here limits them to 0 or 1.
   */
  private static int cash;

  private static String channel;

  private static int enableCharge;

  private static int enableRegist;

  private static String game;

  private static int heartbeat;

  /**
   * id, token, uid and userName are separate strings with no link between them; setting one does
   * not clear the others when the account changes.
   */
  private static String id;

  private static int isGuest;

  private static String token;

  private static String uid;

  private static String userName;

  private static String identity;

  private static String openid;

  /**
   * Public, so writes through setAgreement and direct assignment change the same value.
   */
  public static int agreement;

  private static int floatOffset;

  private static String position;

  private static String pushId;

  private static int showCustomer;

  /**
   * Public like agreement; getShowGift returns the field as last written by either route.
   */
  public static int showGift;

  private static int toutiao;

  private static int gdt;

  private static String gdtSourceId;

  private static String gdtKey;

  /**
   * Created once when the class loads and never replaced, so it is never null; callers fill it
   * through the list returned by getPayWays.
   */
  private static ArrayList<PayWay> payWaysArrayList = new ArrayList<PayWay>();

  /**
   * These booleans read false until their setters are called.
   */
  private static boolean hasRealIdentified;

  private static boolean isH5Game;

  private static int needIdentify;

  private static int vipLevel;

  private static String productCode;

  private static String productKey;

  private static int roleLevel;

  /**
   * serverId is an int here, while GameRoleInfo keeps its server ID as a string, so a caller
   * copying between them must convert.
   */
  private static int serverId;

  private static String roleName;

  private static String guestTips;

  private static String source;

  private static int guestTime;

  private static String oaid;

  private static int ttAppid;

  private static String ttAppname;

  private static int hw;

  /**
   * Also public and writable without setEnableCustom.
   */
  public static int enableCustom;

  public static int getAgreement() {
    return agreement;
  }

  public static int getCash() {
    return cash;
  }

  public static String getChannel() {
    return channel;
  }

  public static int getEnableCharge() {
    return enableCharge;
  }

  public static int getEnableCustom() {
    return enableCustom;
  }

  public static int getEnableRegist() {
    return enableRegist;
  }

  public static int getFloatOffset() {
    return floatOffset;
  }

  public static String getGame() {
    return game;
  }

  public static int getGdt() {
    return gdt;
  }

  public static String getGdtKey() {
    return gdtKey;
  }

  public static String getGdtSourceId() {
    return gdtSourceId;
  }

  public static int getGuestTime() {
    return guestTime;
  }

  public static String getGuestTips() {
    return guestTips;
  }

  public static int getHeartbeat() {
    return heartbeat;
  }

  public static int getHw() {
    return hw;
  }

  public static String getId() {
    return id;
  }

  public static String getIdentity() {
    return identity;
  }

  public static int getIsGuest() {
    return isGuest;
  }

  public static int getNeedIdentify() {
    return needIdentify;
  }

  public static String getOaid() {
    return oaid;
  }

  public static String getOpenid() {
    return openid;
  }

  /**
   * Returns the live list, not a copy: adding or clearing entries through the result changes what
   * every later caller sees.
   */
  public static ArrayList<PayWay> getPayWays() {
    return payWaysArrayList;
  }

  public static String getPosition() {
    return position;
  }

  public static String getProductCode() {
    return productCode;
  }

  public static String getProductKey() {
    return productKey;
  }

  public static String getPushId() {
    return pushId;
  }

  public static int getRoleLevel() {
    return roleLevel;
  }

  public static String getRoleName() {
    return roleName;
  }

  public static int getServerId() {
    return serverId;
  }

  public static int getShowCustomer() {
    return showCustomer;
  }

  public static int getShowGift() {
    return showGift;
  }

  public static String getSource() {
    return source;
  }

  public static String getToken() {
    return token;
  }

  public static int getToutiao() {
    return toutiao;
  }

  public static int getTtAppid() {
    return ttAppid;
  }

  public static String getTtAppname() {
    return ttAppname;
  }

  public static String getUid() {
    return uid;
  }

  public static String getUserName() {
    return userName;
  }

  public static int getVipLevel() {
    return vipLevel;
  }

  public static boolean isHasRealIdentified() {
    return hasRealIdentified;
  }

  /**
   * Returns false until setIsH5Game(true) is called.
   */
  public static boolean isIsH5Game() {
    return isH5Game;
  }

  /**
   * Writing 1 here and then assigning UserParam.agreement = 0 directly leaves getAgreement
   * returning 0; the last write wins.
   */
  public static void setAgreement(int agreement) {
    UserParam.agreement = agreement;
  }

  public static void setCash(int cash) {
    UserParam.cash = cash;
  }

  public static void setChannel(String channel) {
    UserParam.channel = channel;
  }

  public static void setEnableCharge(int enableCharge) {
    UserParam.enableCharge = enableCharge;
  }

  public static void setEnableCustom(int enableCustom) {
    UserParam.enableCustom = enableCustom;
  }

  public static void setEnableRegist(int enableRegist) {
    UserParam.enableRegist = enableRegist;
  }

  public static void setFloatOffset(int floatOffset) {
    UserParam.floatOffset = floatOffset;
  }

  public static void setGame(String game) {
    UserParam.game = game;
  }

  public static void setGdt(int gdt) {
    UserParam.gdt = gdt;
  }

  public static void setGdtKey(String gdtKey) {
    UserParam.gdtKey = gdtKey;
  }

  public static void setGdtSourceId(String gdtSourceId) {
    UserParam.gdtSourceId = gdtSourceId;
  }

  public static void setGuestTime(int guestTime) {
    UserParam.guestTime = guestTime;
  }

  public static void setGuestTips(String guestTips) {
    UserParam.guestTips = guestTips;
  }

  public static void setHasRealIdentified(boolean hasRealIdentified) {
    UserParam.hasRealIdentified = hasRealIdentified;
  }

  public static void setHeartbeat(int heartbeat) {
    UserParam.heartbeat = heartbeat;
  }

  public static void setHw(int hw) {
    UserParam.hw = hw;
  }

  public static void setId(String id) {
    UserParam.id = id;
  }

  public static void setIdentity(String identity) {
    UserParam.identity = identity;
  }

  /**
   * isGuest is an int while hasRealIdentified and isH5Game are booleans, so callers compare it to
   * a number rather than test it as true or false.
   */
  public static void setIsGuest(int isGuest) {
    UserParam.isGuest = isGuest;
  }

  public static void setIsH5Game(boolean isH5Game) {
    UserParam.isH5Game = isH5Game;
  }

  public static void setNeedIdentify(int needIdentify) {
    UserParam.needIdentify = needIdentify;
  }

  public static void setOaid(String oaid) {
    UserParam.oaid = oaid;
  }

  public static void setOpenid(String openid) {
    UserParam.openid = openid;
  }

  public static void setPosition(String position) {
    UserParam.position = position;
  }

  public static void setProductCode(String productCode) {
    UserParam.productCode = productCode;
  }

  public static void setProductKey(String productKey) {
    UserParam.productKey = productKey;
  }

  public static void setPushId(String pushId) {
    UserParam.pushId = pushId;
  }

  /**
   * roleLevel, serverId and roleName keep only one role at a time; a second setter call replaces
   * the earlier value.
   */
  public static void setRoleLevel(int roleLevel) {
    UserParam.roleLevel = roleLevel;
  }

  public static void setRoleName(String roleName) {
    UserParam.roleName = roleName;
  }

  public static void setServerId(int serverId) {
    UserParam.serverId = serverId;
  }

  public static void setShowCustomer(int showCustomer) {
    UserParam.showCustomer = showCustomer;
  }

  public static void setShowGift(int showGift) {
    UserParam.showGift = showGift;
  }

  public static void setSource(String source) {
    UserParam.source = source;
  }

  /**
   * Replaces the one shared token seen by every caller; the last call to run wins.
   */
  public static void setToken(String token) {
    UserParam.token = token;
  }

  public static void setToutiao(int toutiao) {
    UserParam.toutiao = toutiao;
  }

  public static void setTtAppid(int ttAppid) {
    UserParam.ttAppid = ttAppid;
  }

  public static void setTtAppname(String ttAppname) {
    UserParam.ttAppname = ttAppname;
  }

  public static void setUid(String uid) {
    UserParam.uid = uid;
  }

  public static void setUserName(String userName) {
    UserParam.userName = userName;
  }

  /**
   * vipLevel here is an int, while GameRoleInfo stores its VIP level as a string.
   */
  public static void setVipLevel(int vipLevel) {
    UserParam.vipLevel = vipLevel;
  }
}
