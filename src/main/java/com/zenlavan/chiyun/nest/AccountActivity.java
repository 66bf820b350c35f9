/*
 * Account screen with an avatar selector and a nickname field. onCreate only inflates the layout,
 * sets up the action bar and looks up the two views, without attaching any behaviour to them.
 */
package com.zenlavan.chiyun.nest;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenlavan.chiyun.R;

/**
 * 账户管理
 */
public class AccountActivity extends BaseActivity {

    private ImageView mSelectIcon;
    private EditText mNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("sadda");
        mSelectIcon = findViewById(R.id.iv_icon_select);
        mNickName = findViewById(R.id.et_nick_name);
    }
}
