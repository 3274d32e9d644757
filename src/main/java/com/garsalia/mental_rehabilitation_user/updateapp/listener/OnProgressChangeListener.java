/*
 * Callback that reports progress as a current value against a maximum.
 */
package com.garsalia.mental_rehabilitation_user.updateapp.listener;

/**
 * 进度条改变监听
 */

public interface OnProgressChangeListener
{
	void progressChange(int progress, int maxProgress);
}
