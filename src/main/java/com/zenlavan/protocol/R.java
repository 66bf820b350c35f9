package com.zenlavan.protocol;

public final class R {

	private R() {}
	
}
