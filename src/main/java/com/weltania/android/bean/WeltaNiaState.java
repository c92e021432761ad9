/*
 * Names each kind of channel call; results sent back to the game are tagged with it.
 */
package com.weltania.android.bean;

/**
 * 渠道调用的种类：渠道结果交给游戏时一起带上
 */
public enum WeltaNiaState {
    init, login, pay, upRole, logout, exit
}
