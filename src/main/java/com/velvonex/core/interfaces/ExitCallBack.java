/*
 * Receives the user's choice from the exit dialog: quit, or keep playing.
 */
package com.velvonex.core.interfaces;

/**
 * 退出弹窗的结果：确认退出，或继续游戏。
 */
public interface ExitCallBack {

    void onExit();

    void onContinueGame();
}
