/*
 * Hands out int ids from an AtomicInteger, returning the current value and then stepping it up or
 * down by one on each call.
 */
package com.zenlavan.chiyun.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * id产生器
 *
 */
public class CMIDGenerator {

	private boolean	inCrement	= true;

	private AtomicInteger id;

	public CMIDGenerator(int initialValue) {
		id = new AtomicInteger(initialValue);
	}

	public void setInCrement(boolean value) {
		inCrement = value;
	}

	/**
	 * 获取下一个有效的id
	 */
	public int next() {
		return inCrement ? id.getAndIncrement() : id.getAndDecrement();
	}

}
