package com.zenlavan.protocol.model;

/**
 * getTypeString sends each constant as its lowercase name, so adding a constant also requires a
 * case there.
 */
public enum Type {
	GET, /* get object current state */
	SET, /* set object content */
	PULL, /* query remote content */
	PUSH, /* push content to remote */
	PUT /* create object */
}
