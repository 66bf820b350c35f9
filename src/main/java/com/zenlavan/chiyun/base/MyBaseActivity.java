/*
 * Adds showPrivacy, which opens PrivacyActivity with an isNew extra through startActivityRILO.
 */
package com.zenlavan.chiyun.base;

import android.content.Intent;

import com.zenlavan.chiyun.nest.PrivacyActivity;

public abstract class MyBaseActivity extends CMActivity{
    protected void showPrivacy(boolean isNew) {
        Intent intent = new Intent(this,PrivacyActivity.class);
        intent.putExtra("isNew",isNew);
        startActivityRILO(intent);
    }
}
