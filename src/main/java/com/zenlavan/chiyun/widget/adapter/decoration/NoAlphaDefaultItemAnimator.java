package com.zenlavan.chiyun.widget.adapter.decoration;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * DefaultItemAnimator without the cross-fade on item changes, so an updated row does not flash.
 */
public class NoAlphaDefaultItemAnimator extends DefaultItemAnimator {

    public NoAlphaDefaultItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
