/*
 * Single callback through which the game receives every channel result, tagged with its
 * WeltaNiaState.
 */
package com.weltania.android.event;

import com.weltania.android.bean.WeltaNiaState;

/**
 * 游戏接收渠道结果（在UI线程回调）
 */
public interface WeltaNiaListener {

    void onResult(WeltaNiaState state, boolean success, String msg);
}
