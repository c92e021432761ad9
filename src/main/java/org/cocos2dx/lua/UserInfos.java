/*
 * Static fields shared across the process, holding the logged-in account, the current role and the
 * zone. Any code can read or overwrite them, and they start as "" or 0 until set.
 */
package org.cocos2dx.lua;

/**
 * 当前玩家信息
 */
public class UserInfos {
	public static String mAccount = ""; // 用户账号
	public static String mToken = ""; // 用户TOKEN
	public static String mDistPlayerId = ""; // 渠道用户ID
	public static String mUniqueKey = ""; // 用户唯一标识

	public static String mSeedId = ""; // 角色SEED，不是角色ID
	public static String mSeedName = ""; // 角色ID
	public static String mRoleName = ""; // 角色名称
	public static int mRoleLevel = 0; // 角色等级
	public static long mRoleCreateTime = 0; // 角色创建时间
	public static long mRoleLvUpTime = 0; // 角色升级时间
	public static int mRoleVipLevel = 0; // VIP等级
	public static long mFight = 0; // 战力
	public static int mMoney = 0; // 游戏货币
	public static int mZsLevel = 0; // 转生等级
	public static String mJob = ""; // 角色职业
	public static String mGuildName = ""; // 帮派名称

	public static String mZoneId = ""; // 游戏区编号
	public static String mZoneIndex = ""; // 游戏区序号
	public static String mZoneName = ""; // 游戏区名
}
