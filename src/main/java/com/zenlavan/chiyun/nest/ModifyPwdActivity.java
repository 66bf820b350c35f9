/*
 * Lets the signed-in account change its password through a three-field form: old, new and
 * confirmation. Each field's text watcher first clears its cached copy (mPassword, mNewPassword,
 * mConfirmPassword), stores it again only when the text passes that field's check, and updates the
 * status icon and the confirm button from these copies. Tapping confirm sends the cached passwords
 * for mAccountName through MsgHelper's generator. On success the session is shut down, the login
 * status is reset and the login screen is opened while every activity is finished; on failure an
 * error toast is shown. MsgHelper work filed under TAG is cancelled whenever the screen pauses.
 */
package com.zenlavan.chiyun.nest;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.aylanetworks.agilelink.framework.AMAPCore;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.util.EmptyListener;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.amap.AmapErrorHandler;
import com.zenlavan.chiyun.base.MyBaseActivity;
import com.zenlavan.chiyun.net.MsgHelper;
import com.zenlavan.chiyun.util.LogUtil;
import com.zenlavan.chiyun.util.Utils;

public class ModifyPwdActivity extends MyBaseActivity {
	/**
	 * Passed to mMsgHelper.cancel in onMyPause; nothing else in this class uses it.
	 */
	private static final String TAG = "x.y.z.ModifyPwdActivity";

	private LinearLayout mRootView;
	private EditText mOldPasswordEt;
	private ImageView mOldPwdStatusIv;
	private EditText mNewPasswordEt;
	private ImageView mNewPwdStatusIv;
	private EditText mConfirmPasswordEt;
	private ImageView mConfirmPwdStatusIv;
	private TextView mConfirmTv;
	/**
	 * Each visibleN flag starts false, meaning its field masks the text, and is flipped by the
	 * click listener of the matching eye icon.
	 */
	private ImageView mVisibleIv1;
	private boolean visible1;
	private ImageView mVisibleIv2;
	private boolean visible2;
	private ImageView mVisibleIv3;
	private boolean visible3;

	/**
	 * Read once in onMyCreate and sent as the account name when the password is changed.
	 */
	private String mAccountName;
	/**
	 * A null cache means the field is empty or its text was not accepted, because each watcher
	 * sets its cache to null before checking the new text.
	 */
	private String mPassword;
	private String mNewPassword;
	private String mConfirmPassword;
	private MsgHelper mMsgHelper;

	@Override
	protected void onMyCreate( Bundle savedInstanceState ) {
		super.onMyCreate( savedInstanceState );
		setContentView( R.layout.activity_modify_password );
		mMsgHelper = MsgHelper.getInstance();
		// The account is fixed when the screen is created; switching accounts while this screen is
		// open does not change it.
		mAccountName = mMsgHelper.getActiveAccount();
		initViews();
	}

	@Override
	protected void onToolBarCreated( @NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState ) {
		super.onToolBarCreated( toolbar, savedInstanceState );
		setAppNavigationAsBack( R.drawable.ic_back_default );
		setTitle( R.string.modify_pwd );
	}

	@Override
	protected void onMyPause() {
		super.onMyPause();
		// Runs on every pause, not only when the screen is finishing.
		mMsgHelper.cancel( TAG );
	}

	private void initViews() {
		mRootView = findViewById( R.id.ll_account_reset_root );
		mOldPasswordEt = this.findViewById( R.id.et_account_old_pwd );
		mOldPwdStatusIv = this.findViewById( R.id.iv_account_old_pwd_status );
		mNewPasswordEt = this.findViewById( R.id.et_account_new_pwd );
		mNewPwdStatusIv = this.findViewById( R.id.iv_account_new_pwd_status );
		mConfirmPasswordEt = this.findViewById( R.id.et_account_confirm_pwd );
		mConfirmPwdStatusIv = this.findViewById( R.id.iv_account_confirm_pwd_status );
		mConfirmTv = this.findViewById( R.id.tv_confirm );
		// The button starts disabled and is enabled by a watcher once all three fields are
		// accepted.
		mConfirmTv.setEnabled( false );
		mVisibleIv1 = this.findViewById( R.id.iv_visible1 );
		mVisibleIv2 = this.findViewById( R.id.iv_visible2 );
		mVisibleIv3 = this.findViewById( R.id.iv_visible3 );

		mVisibleIv1.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// HideReturnsTransformationMethod shows the plain text and
				// PasswordTransformationMethod masks it. The cursor is moved back to the end so
				// that typing after the switch still appends.
				if ( !visible1 ) {
					mOldPasswordEt.setTransformationMethod( HideReturnsTransformationMethod.getInstance() );
					mOldPasswordEt.setSelection( mOldPasswordEt.getText().length() );
					mVisibleIv1.setImageResource( R.drawable.ic_visibility_black_24dp );
					visible1 = !visible1;
				} else {
					mOldPasswordEt.setTransformationMethod( PasswordTransformationMethod.getInstance() );
					mOldPasswordEt.setSelection( mOldPasswordEt.getText().length() );
					mVisibleIv1.setImageResource( R.drawable.ic_visibility_off_black_24dp );
					visible1 = !visible1;
				}
			}
		} );
		// Same show and hide toggle, applied to the new-password field with visible2.
		mVisibleIv2.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				if ( !visible2 ) {
					mNewPasswordEt.setTransformationMethod( HideReturnsTransformationMethod.getInstance() );
					mNewPasswordEt.setSelection( mNewPasswordEt.getText().length() );
					mVisibleIv2.setImageResource( R.drawable.ic_visibility_black_24dp );
					visible2 = !visible2;
				} else {
					mNewPasswordEt.setTransformationMethod( PasswordTransformationMethod.getInstance() );
					mNewPasswordEt.setSelection( mNewPasswordEt.getText().length() );
					mVisibleIv2.setImageResource( R.drawable.ic_visibility_off_black_24dp );
					visible2 = !visible2;
				}
			}
		} );
		// Same show and hide toggle, applied to the confirmation field with visible3.
		mVisibleIv3.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				if ( !visible3 ) {
					mConfirmPasswordEt.setTransformationMethod( HideReturnsTransformationMethod.getInstance() );
					mConfirmPasswordEt.setSelection( mConfirmPasswordEt.getText().length() );
					mVisibleIv3.setImageResource( R.drawable.ic_visibility_black_24dp );
					visible3 = !visible3;
				} else {
					mConfirmPasswordEt.setTransformationMethod( PasswordTransformationMethod.getInstance() );
					mConfirmPasswordEt.setSelection( mConfirmPasswordEt.getText().length() );
					mVisibleIv3.setImageResource( R.drawable.ic_visibility_off_black_24dp );
					visible3 = !visible3;
				}
			}
		} );

		mOldPasswordEt.addTextChangedListener( new TextWatcher() {
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
			}

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count ) {
			}

			@Override
			public void afterTextChanged( Editable s ) {
				// Any non-empty old password is accepted without a format check. Clearing it
				// disables the button; entering one enables it when the other two fields match.
				mPassword = null;
				String psw = s.toString();

				if ( psw == null || psw.length() == 0 ) {
					mOldPwdStatusIv.setVisibility( View.INVISIBLE );
					mConfirmTv.setEnabled( false );
				} else {
					mOldPwdStatusIv.setVisibility( View.VISIBLE );
					mPassword = s.toString();
					mOldPwdStatusIv.setImageResource( R.drawable.et_right );
					mConfirmTv.setEnabled( mNewPassword != null && mNewPassword.equals( mConfirmPassword ) );
				}
			}
		} );

		mNewPasswordEt.addTextChangedListener( new TextWatcher() {
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
			}

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count ) {
			}

			@Override
			public void afterTextChanged( Editable s ) {
				mNewPassword = null;
				String psw = s.toString();

				// An empty field hides the icon and disables the button, and mNewPassword stays
				// null.
				if ( psw == null || psw.length() == 0 ) {
					mNewPwdStatusIv.setVisibility( View.INVISIBLE );
					mConfirmTv.setEnabled( false );
				} else {
					mNewPwdStatusIv.setVisibility( View.VISIBLE );
					// Acceptance depends only on Utils.isValidPassword, whose rule is defined in
					// Utils.
					if ( Utils.isValidPassword( psw ) ) {
						mNewPassword = psw;
						mNewPwdStatusIv.setImageResource( R.drawable.et_right );

						// When the new password is edited after the other two fields are filled,
						// this re-enables the button once the new value again equals the stored
						// confirmation, and disables it while the two differ.
						if ( mPassword != null && mConfirmPassword != null ) {
							if ( mConfirmPassword.equals( mNewPassword ) ) {
								mConfirmTv.setEnabled( true );
							} else {
								mConfirmTv.setEnabled( false );
							}
						}
					} else {
						mNewPwdStatusIv.setImageResource( R.drawable.et_wrong );
						mConfirmTv.setEnabled( false );
					}
				}
			}
		} );

		mConfirmPasswordEt.addTextChangedListener( new TextWatcher() {
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
			}

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count ) {
			}

			@Override
			public void afterTextChanged( Editable s ) {
				mConfirmPassword = null;
				String psw = s.toString();
				if ( psw == null || psw.length() == 0 ) {
					mConfirmPwdStatusIv.setVisibility( View.INVISIBLE );
					mConfirmTv.setEnabled( false );
				} else {
					mConfirmPwdStatusIv.setVisibility( View.VISIBLE );
					// The confirmation is accepted only against a new password that already passed
					// validation. Example: with new "abc123", typing "abc12" shows the wrong icon
					// and disables the button. Typing "abc123" stores it and enables the button once
					// the old password is filled in too.
					// If mNewPassword is null, every confirmation is marked wrong.
					if ( mNewPassword != null && mNewPassword.equals( psw ) ) {
						mConfirmPwdStatusIv.setImageResource( R.drawable.et_right );
						mConfirmTv.setEnabled( mPassword != null );
						mConfirmPassword = psw;
					} else {
						mConfirmPwdStatusIv.setImageResource( R.drawable.et_wrong );
						mConfirmTv.setEnabled( false );
					}
				}
			}
		} );

		mConfirmTv.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				// Sends the cached values, which are whatever the watchers last stored.
				resetPwd( mAccountName, mPassword, mNewPassword );
			}
		} );
	}

	/**
	 * Shows a progress dialog and calls modifyPassword. Note the argument order: that call takes
	 * the new password before the old one, which is the reverse of this method's parameters. Both
	 * callbacks hide the progress dialog.
	 */
	private void resetPwd( String name, String password, String newPwd ) {
		// Captured as a final local so the success callback can use it for the toast.
		final AppApplication application = (AppApplication) getApplication();
		getDialogHelper().showProgress();
		mMsgHelper.getGenerator().modifyPassword( name, newPwd, password,
			new Response.Listener<Object>() {
				@Override
				public void onResponse( Object response ) {
					getDialogHelper().hideProgress();
					application.showToast( application.getString( R.string.modify_pwd_success ) );
					// After a successful change, the saved login state is set to
					// STATUS_KEEP_CLEAR, the session is shut down and the user is sent to sign in
					// again.
					application.setLoginStaus( AppApplication.LOGIN_STATUS.STATUS_KEEP_CLEAR );
					EmptyListener<AylaAPIRequest.EmptyResponse> listener = new EmptyListener<AylaAPIRequest.EmptyResponse>();
					// The same EmptyListener serves as both the success and the error listener, so
					// the outcome of the shutdown is ignored.
					AMAPCore.sharedInstance().getSessionManager().shutDown( listener, listener );
					Intent intent = new Intent( ModifyPwdActivity.this, LoginActivity.class );
					startActivity( intent );
					// Finishes all activities tracked by the application, which ends this screen
					// as well.
					application.finishAllActivity();
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse( AylaError error ) {
					getDialogHelper().hideProgress();
					LogUtil.d( error.getMessage() );
					// The error is turned into a toast by AmapErrorHandler, with modify_pwd_failed
					// as the fallback text. The form keeps its contents, so the user can retry.
					AmapErrorHandler.toastAccountError( error, getString( R.string.modify_pwd_failed ) );
				}
			} );

	}

}
