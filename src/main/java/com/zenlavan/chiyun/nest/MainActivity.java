/*
 * Hosts the home screen, which lists the account's devices from the Ayla device manager in mData
 * and shows them through a DeviceListAdapter that is built on first use. The device-manager
 * listener, the delayed sort task and the synchronized helpers all lock on the activity, so
 * reloads, removals and sorting never interleave, and each listener update ends with a sort with
 * online devices first. After each listener update it deletes received shares whose device is no
 * longer listed. The screen also shows the date, a weather summary once location permission is
 * granted, and QR-code binding results. Its selection mode switches the chosen devices on or off
 * one at a time.
 */
package com.zenlavan.chiyun.nest;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.annimon.stream.Stream;
import com.aylanetworks.agilelink.framework.AMAPCore;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaDeviceManager;
import com.aylanetworks.aylasdk.AylaShare;
import com.aylanetworks.aylasdk.change.ListChange;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.util.EmptyListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.amap.AmapDeviceData;
import com.zenlavan.chiyun.amap.BaseDevice;
import com.zenlavan.chiyun.amap.BaseDeviceHolder;
import com.zenlavan.chiyun.amap.DeviceListAdapter;
import com.zenlavan.chiyun.amap.ResultListener;
import com.zenlavan.chiyun.base.MyBaseActivity;
import com.zenlavan.chiyun.beans.ShouldShortDeviceListEvent;
import com.zenlavan.chiyun.beans.WeatherBean;
import com.zenlavan.chiyun.nest.networksetting.BindScanActivity;
import com.zenlavan.chiyun.nest.networksetting.adddevice.AddDeviceActivity;
import com.zenlavan.chiyun.nest.networksetting.airkiss.AddDeviceStep1Activity;
import com.zenlavan.chiyun.nest.networksetting.softap.APAddDeviceStep1Activity;
import com.zenlavan.chiyun.net.MsgHelper;
import com.zenlavan.chiyun.util.AccountPhotoUtils;
import com.zenlavan.chiyun.util.BindScanUtils;
import com.zenlavan.chiyun.util.CDialogHelper;
import com.zenlavan.chiyun.util.CMImageUtils;
import com.zenlavan.chiyun.util.CMLog;
import com.zenlavan.chiyun.util.CMResourceUtils;
import com.zenlavan.chiyun.util.CMScreenUtils;
import com.zenlavan.chiyun.util.DeviceBitmapCache;
import com.zenlavan.chiyun.util.LogUtil;
import com.zenlavan.chiyun.util.permission.RationWatcher;
import com.zenlavan.chiyun.widget.EmptyRecyclerView;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the drawer's item listener so taps on drawer entries arrive in
 * onNavigationItemSelected; initView registers it.
 */
public class MainActivity extends MyBaseActivity implements
        NavigationView.OnNavigationItemSelectedListener {
    private static final long REPEAT_TIME = 3000;
    private static final String TAG = "MainActivity";
    protected static final int UNKNOW_TEMP = 1000;
    public static final String GUEST = "guest";
    private DeviceListAdapter mAdapter;
    /**
     * Receives device-manager callbacks and mirrors them into mData; only init-complete and
     * list-changed do work, the other callbacks are ignored.
     */
    private AylaDeviceManager.DeviceManagerListener deviceManagerListener = new AylaDeviceManager.DeviceManagerListener() {

        // Makes the init-complete handling run once, whether it is triggered by initDevices or
        // later by the device manager itself.
        private boolean init;

        @Override
        public void deviceManagerInitComplete(Map<String, AylaError> initResults) {
            // Locks on the activity, the same monitor used by addDevices, shortDevices, getAdapter
            // and shortDeviceListTask, so a reload cannot overlap a sort or a list swap.
            synchronized (MainActivity.this) {
                LogUtil.e("deviceManagerInitComplete 1");
                if (!init) {
                    init = true;
                    List<AylaDevice> devices = AMAPCore.sharedInstance().getDeviceManager().getDevices();
                    // Clearing first makes this a full reload from the manager's current list
                    // rather than a merge.
                    mData.clear();
                    addDevices(devices);
                    shortDevices();
                    getAdapter().notifyDataSetChanged();
                    // Stops the spinner that initDevices started, ending the loading state.
                    mRefreshView.setRefreshing(false);
                    // Runs only after mData holds the full list, because the share cleanup
                    // compares share resource ids against the DSNs in mData.
                    removeUselessShare();
                }
            }
        }

        @Override
        public void deviceManagerInitFailure(AylaError error, AylaDeviceManager.DeviceManagerState deviceManagerState) {

        }

        @Override
        public void deviceManagerError(AylaError error) {

        }

        @Override
        public void deviceManagerStateChanged(AylaDeviceManager.DeviceManagerState oldState, AylaDeviceManager.DeviceManagerState newState) {

        }

        @Override
        public void deviceListChanged(ListChange listChange) {
            synchronized (MainActivity.this) {
                LogUtil.e("deviceListChanged 1");
                // A null change is treated as "unknown delta", so the list is rebuilt from
                // scratch; otherwise only the reported additions and removals are applied.
                if (listChange == null) {
                    LogUtil.e("deviceListChanged 1-2");
                    List<AylaDevice> devices = AMAPCore.sharedInstance().getDeviceManager().getDevices();
                    mData.clear();
                    addDevices(devices);
                } else {
                    LogUtil.e("deviceListChanged 2");
                    List<AylaDevice> addedDevices = listChange.getAddedItems();
                    Set<String> listChangeRemovedIdentifiers = listChange.getRemovedIdentifiers();
                    // Additions go through addDevices, which skips entries equal to ones already
                    // in mData, so a device reported twice is not listed twice.
                    addDevices(addedDevices);
                    LogUtil.e("deviceListChanged 3 : " + mData.size());
                    if (listChangeRemovedIdentifiers != null && !listChangeRemovedIdentifiers.isEmpty()) {
                        // Removes by DSN through the iterator; removing from mData directly inside
                        // a for-each loop would throw ConcurrentModificationException.
                        for (Iterator<AmapDeviceData> it = mData.iterator(); it.hasNext(); ) {
                            AmapDeviceData data = it.next();
                            if (listChangeRemovedIdentifiers.contains(data.getViewModel().getDevice().getDsn())) {
                                it.remove();
                            }
                        }
                    }
                }
                // Re-sorts after every change so newly added devices still land in the
                // online-first order.
                shortDevices();
                LogUtil.e("deviceListChanged 4 : " + mData.size());
                getAdapter().notifyDataSetChanged();
                // The floating add button is shown only when no device is left, giving an empty
                // account a direct way to add one.
                if (mData.isEmpty()) {
                    mFloatButton.show();
                } else {
                    mFloatButton.hide();
                }
                removeUselessShare();
            }
        }
    };
    private FloatingActionButton mFloatButton;
    /**
     * Backing list shared by reference with the adapter, so changes here appear after
     * notifyDataSetChanged; created in initView before any listener can fire.
     */
    private List<AmapDeviceData> mData;
    private EmptyRecyclerView mRecyclerView;
    private MsgHelper mMsgHelper;
    private ImageView mAccountIcon;
    private TextView mAccount;
    private TextView mAccountTag;
    private ViewGroup mPowerLy;
    private TextView mSelectAllBtn;
    /**
     * Holds the argument the next tap on mSelectAllBtn passes to mAdapter.selectAll, and the
     * button label is kept in step with it: true shows device_select_all, false shows
     * device_select_none.
     */
    private boolean selectAll;
    private TextView dayTv;
    private TextView weekTv;
    private TextView monthTv;
    private TextView cityTv;
    private TextView weatherTv;
    private TextView tempratureTv;
    private TextView humidityTv;
    private TextView windTv;
    private FrameLayout emptyView;
    private Dialog mBindDeviceSuccessDialog;
    /**
     * Used only as a loading spinner: pull-to-refresh is disabled in initView, and the spinner is
     * set by initDevices and cleared on init complete.
     */
    private SwipeRefreshLayout mRefreshView;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initView must run before initDevices: it creates mData and finds mRefreshView, both of
        // which initDevices and the listener use straight away.
        initView();
        intiWeather();
        initDevices();
        // Registered here and unregistered in onMyDestroy, so sort events are received for the
        // whole life of the activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setMenu(R.menu.main);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation button to the drawer; syncState sets its icon
        // to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        setNavigation(R.drawable.ic_navigation_drawer_small);
        // Reuses the account photo as the navigation icon; it does nothing if initView has not yet
        // set mMsgHelper.
        updateAccountPhoto();
    }


    @Override
    protected void onMyResume() {
        super.onMyResume();
        // Rebinds all rows on return from other screens, such as the details activity, so any
        // state they changed is shown.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void intiWeather() {
        // Asks for both location permissions; the outcome arrives in onRequestPermissionGranted
        // or, when an explanation is needed, in onRequestPermissionRationale.
        requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    protected void onRequestPermissionGranted(int requestCode, List<String> permissions) {
        // The weather request is made only if fine location is among the granted permissions;
        // coarse alone leaves the "--" placeholders set by initView.
        if (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            MsgHelper.getInstance().getGenerator().getWeather(0f, 0f,
                    new Response.Listener<WeatherBean>() {
                        @Override
                        public void onResponse(WeatherBean weatherBean) {
                            // Fills the five placeholders from the response; no error listener is
                            // passed, so on failure they keep showing "--".
                            cityTv.setText(weatherBean.getCity());
                            weatherTv.setText(weatherBean.getDescription());
                            tempratureTv.setText(weatherBean.getTemp());
                            humidityTv.setText(weatherBean.getHumidity());
                            windTv.setText(weatherBean.getWindPower());
                        }
                    });
        }
    }

    @Override
    protected void onRequestPermissionRationale(int requestCode, RationWatcher rationWatcher) {
        // Explains why location is needed; the dialog closes itself on either button.
        getDialogHelper().getDialogBuilder().content(R.string.permission_weather_tips)
                .autoDismiss(true)
                .negativeText(R.string.permission_cancel)
                .onNegative((d, w) -> {
                    // Cancelling drops the pending request for this code from permissionMap before
                    // telling the watcher, so it is not resumed later.
                    if (permissionMap != null) {
                        permissionMap.remove(requestCode);
                    }
                    rationWatcher.onRationCancel();
                })
                .positiveText(R.string.permission_resume)
                .onPositive((d, w) -> rationWatcher.onRationConfirm())
                .show();
    }

    /**
     * Opens the zxing scanner with BindScanActivity as the capture screen; the scanned text comes
     * back through onActivityResult.
     */
    private void gotoBind() {
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.setBeepEnabled(true);
        intentIntegrator.setCaptureActivity(BindScanActivity.class);
        intentIntegrator.initiateScan();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null or empty contents when the result is not a scan, so
        // those results fall through to the normal handling and onResult.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result == null || result.getContents() == null) {
            super.onActivityResult(requestCode, resultCode, data);
            onResult(requestCode, resultCode, data);
        } else {
            BindScanUtils.QRResult qrResult =
                    BindScanUtils.parseQRCode(result.getContents());
            if (qrResult != null) {
                LogUtil.d(qrResult.toString());
            }
            // Unparseable QR text and unknown onboarding types both end in the same "illegal QR"
            // toast.
            if (qrResult == null) {
                Toast.makeText(this, R.string.device_qr_illegal, Toast.LENGTH_LONG).show();
            } else {
                // The QR's onboarding type picks the flow: direct bind with DSN and setup token,
                // the soft-AP setup wizard, or the AirKiss wizard for both AirKiss types.
                if (qrResult.onboardingType == BindScanUtils.QRResult.TYPE_QR_BIND) {
                    bindDevice(qrResult);
                } else if (qrResult.onboardingType == BindScanUtils.QRResult.TYPE_AP) {
                    APAddDeviceStep1Activity.enter(this);
                } else if (qrResult.onboardingType == BindScanUtils.QRResult.TYPE_AIRKISS || qrResult.onboardingType == BindScanUtils.QRResult.TYPE_AIRKISS_AP) {
                    AddDeviceStep1Activity.enter(this);
                } else {
                    Toast.makeText(this, R.string.device_qr_illegal, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void bindDevice(BindScanUtils.QRResult qrResult) {
        // The progress dialog stays up until one of the two callbacks dismisses it.
        final Dialog dialog = CDialogHelper.getProgressDialog(this, 0, 0, R.string.action_binding, 0, 0,
                getResources().getDrawable(R.drawable.progress_bar_drawable), null);
        dialog.show();
        CMLog.i("tester", qrResult.dsn);
        MsgHelper.getInstance().getGenerator().bind(null,
                qrResult.dsn, qrResult.setupToken, false,
                new Response.Listener<AylaDevice>() {
                    @Override
                    public void onResponse(AylaDevice response) {
                        dialog.dismiss();
                        LogUtil.d("绑定设备：onResponse code = " + response);
                        // Success moves on to the dialog that offers to set a nickname for the
                        // newly bound DSN.
                        showBindDeviceSuccessDialog(qrResult);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        dialog.dismiss();
                        LogUtil.e(error.getMessage());
                        Toast.makeText(MainActivity.this, R.string.configure_fail, Toast.LENGTH_SHORT).show();
                        LogUtil.d("绑定设备：" + " : onErrorResponse code = " + error);
                    }
                });

    }

    private void showBindDeviceSuccessDialog(BindScanUtils.QRResult qrResult) {
        // A new dialog is built when none exists or the last one is hidden, so its message and the
        // DSN used for the nickname screen come from this QRResult.
        if (mBindDeviceSuccessDialog == null || !mBindDeviceSuccessDialog.isShowing()) {
            mBindDeviceSuccessDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_title_bind_success))
                    .setMessage(getString(R.string.dialog_content_bind_success_message, qrResult.dsn))
                    .setCancelable(false)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(MainActivity.this, SetNickNameActivity.class);
                            intent.putExtra("set_nickname_type", 2);
                            intent.putExtra("device_id", qrResult.dsn);
                            startActivity(intent);
                        }
                    }).create();
        }
        // If a dialog from an earlier bind is still showing, it is kept as is and the new QRResult
        // is not shown.
        if (!mBindDeviceSuccessDialog.isShowing()) {
            mBindDeviceSuccessDialog.show();
        }
    }

    private void onResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so backing out of the account screen does not reload the
        // photo.
        if (resultCode == RESULT_CANCELED) return;
        switch (requestCode) {
            // Code 1 comes from the account manager launched from the drawer header; code 0 comes
            // from the device details screen and needs no action.
            case 1:
                updateAccountPhoto();
                break;
            case 0:
            default:
                break;
        }

    }

    @Override
    protected void onMyPause() {
        super.onMyPause();
        // Cancels requests queued in MsgHelper under this activity's tag so their callbacks do not
        // update the screen while it is paused.
        mMsgHelper.cancel(TAG);
    }

    @Override
    protected void onMyDestroy() {
        super.onMyDestroy();
        DeviceBitmapCache.destroy();
        // The listener is removed only when a device manager exists; the guard keeps teardown from
        // failing after the session has ended.
        if (AMAPCore.sharedInstance().getDeviceManager() != null) {
            AMAPCore.sharedInstance().getDeviceManager().
                    removeListener(deviceManagerListener);
        }
        // A dialog still showing when the activity goes would leak its window, so it is dismissed
        // here.
        if (mBindDeviceSuccessDialog != null && mBindDeviceSuccessDialog.isShowing()) {
            mBindDeviceSuccessDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean handlerBackPressed() {
        DrawerLayout layout = findViewById(R.id.drawer_layout);
        // Back closes the drawer first, then leaves selection mode, and only then falls back to
        // the base behaviour, so one press undoes one layer.
        if (layout.isDrawerOpen(GravityCompat.START)) {
            layout.closeDrawer(GravityCompat.START);
            return true;
        } else if (mAdapter != null && mAdapter.isSelectable()) {
            mAdapter.setSelectable(false);
            mPowerLy.setVisibility(View.GONE);
            return true;
        } else return super.handlerBackPressed();
    }

    @Override
    protected void onActivityFinishByBackPress() {
        super.onActivityFinishByBackPress();
        // Leaving the app by Back shuts down the Ayla session; the same EmptyListener serves as
        // success and error listener, so the result is ignored.
        EmptyListener<AylaAPIRequest.EmptyResponse> emptyListener = new EmptyListener<>();
        AMAPCore.sharedInstance().getSessionManager().shutDown(emptyListener, emptyListener);
    }

    @Override
    protected boolean onMenuItemClick(int itemId) {
        if (itemId == R.id.action_add) {
            AddDeviceActivity.enter(this);
            return true;
        } else if (itemId == R.id.action_oprt) {
            // The operate item toggles selection mode; it is entered only when mData has devices,
            // and leaving it hides the power bar again.
            if (this.mAdapter != null) {
                if (mAdapter.isSelectable()) {
                    mAdapter.setSelectable(false);
                    mPowerLy.setVisibility(View.GONE);
                } else {
                    if (!mData.isEmpty()) {
                        mPowerLy.setVisibility(View.VISIBLE);
                        mAdapter.setSelectable(true);
                        // Starting with false makes the button show device_select_none and makes
                        // the first tap call selectAll(false).
                        selectAll = false;
                        mSelectAllBtn.setText(selectAll ? R.string.device_select_all :
                                R.string.device_select_none);
                    }
                }

            }
            return true;
        }
        return super.onMenuItemClick(itemId);

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_share_device) {
            Intent intent = new Intent(this, ShareDeviceActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_qrcode) {
            Intent intent = new Intent(this, MyQRCodeActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_about) {
            startActivity(new Intent(this, AboutActivity.class));
        }
        // Every drawer tap closes the drawer and reports it as handled, including ids that open
        // nothing.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void updateAccountPhoto() {
        // mMsgHelper is set in initView; until then there is no active account to find a photo
        // for.
        if (mMsgHelper == null) {
            return;
        }
        // A null Uri means there is no cropped photo for the account, and the default icons stay.
        Uri fileUri = AccountPhotoUtils.generateTempCroppedImageUri(this, mMsgHelper.getActiveAccount());
        if (fileUri != null) {
            Bitmap photo = null;
            try {
                photo = AccountPhotoUtils.getBitmapFromUri(this, fileUri);
                mAccountIcon.setImageBitmap(photo);
                // The header gets the full bitmap, while the toolbar icon is scaled to a 32dp
                // square and cut round to fit the navigation button.
                int target = CMScreenUtils.dp2px(32f);
                photo = CMImageUtils.scale(photo, target, target);
                photo = CMImageUtils.toRound(photo);
                setNavigation(photo);
            } catch (FileNotFoundException e) {
                Log.d(TAG, "get photo from uri :" + fileUri + " failed Exception:" + e);
            }
        }
    }

    private synchronized DeviceListAdapter getAdapter() {
        if (mAdapter == null) {
            // The anonymous subclass turns a row click into the details screen of that device,
            // looked up by the DSN held in the row's holder tag.
            mAdapter = new DeviceListAdapter(mData) {
                @Override
                public void onClick(View v) {
                    Object obj = v.getTag();
                    if (obj instanceof BaseDeviceHolder) {
                        BaseDeviceHolder baseVH = (BaseDeviceHolder) obj;
                        // BaseDevice.getDeviceByDsn chooses which details activity opens; the DSN
                        // is also passed on as "device_id".
                        BaseDevice device = BaseDevice.getDeviceByDsn(baseVH.mId);
                        Intent details = new Intent(MainActivity.this, device.getDetailsActivity());
                        details.putExtra("device_id", baseVH.mId);
                        // Request code 0 matches the branch in onResult that takes no action.
                        startActivityForResult(details, 0);
                    }
                }
            };
            mAdapter.setSelectChangedListener(new DeviceListAdapter.SelectChangedListener() {
                @Override
                public void onSelectChanged() {
                    // After any selection change the next select-all tap becomes the opposite of
                    // the adapter's "all selected" state, so with all rows selected it passes
                    // false.
                    selectAll = !mAdapter.isAllSelected();
                    mSelectAllBtn.setText(selectAll ? R.string.device_select_all :
                            R.string.device_select_none);
                }
            });
            // mAdapter is already assigned, so this nested call returns it at once; the lock is
            // reentrant, so calling back into getAdapter does not block.
            mRecyclerView.setAdapter(getAdapter());
            mRecyclerView.setEmptyView(emptyView);
        }
        return mAdapter;
    }

    private void initView() {
        mFloatButton = findViewById(R.id.fab);
        mFloatButton.hide();
        mFloatButton.setOnClickListener((v) -> AddDeviceActivity.enter(MainActivity.this));
        dayTv = findViewById(R.id.tv_day);
        weekTv = findViewById(R.id.tv_week);
        monthTv = findViewById(R.id.tv_date);
        // The pattern yields three space-separated tokens, day of month, month/year and weekday
        // name, which are split and sent to three views.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MM/yyyy E", Locale.getDefault());
        String currentTime = dateFormat.format(new Date(System.currentTimeMillis()));
        String[] times = currentTime.split(" ");
        dayTv.setText(times[0]);
        monthTv.setText(times[1]);
        // Swaps one weekday prefix for a longer form; only weekday names that contain it are
        // changed.
        weekTv.setText(times[2].replace("周", "星期"));
        cityTv = findViewById(R.id.tv_location);
        weatherTv = findViewById(R.id.tv_weather);
        tempratureTv = findViewById(R.id.tv_temp_now);
        humidityTv = findViewById(R.id.tv_humidity_now);
        windTv = findViewById(R.id.tv_wind_now);
        cityTv.setText("--");
        weatherTv.setText("--");
        tempratureTv.setText("--");
        humidityTv.setText("--");
        windTv.setText("--");
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);
        // Obtain navigation header object
        View layout = navigationView.getHeaderView(0);
        mAccountIcon = layout.findViewById(R.id.iv_account_icon);
        mAccountTag = layout.findViewById(R.id.tv_account_tag);
        mAccount = layout.findViewById(R.id.tv_account);
        TextView privacyTv = navigationView.findViewById(R.id.tv_privacy);
        // The privacy link is shown only when the default locale's country equals that of
        // Locale.CHINA.
        privacyTv.setVisibility(Locale.CHINA.getCountry().equals(Locale.getDefault().getCountry()) ? View.VISIBLE : View.GONE);
        privacyTv.setOnClickListener((v) -> showPrivacy(false));
        mAccountIcon.setOnClickListener((v) -> {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            // Request code 1 makes onResult refresh the account photo when the account screen
            // returns with a result other than cancel.
            startActivityForResult(new Intent(MainActivity.this, AccountManagerActivity.class), 1);
        });
        mPowerLy = findViewById(R.id.ly_power);
        mPowerLy.setVisibility(View.GONE);
        // Both power buttons act on the adapter's current selection; openAll returns at once when
        // nothing is selected.
        findViewById(R.id.btn_all_off).setOnClickListener((v) -> openAll(mAdapter.getSelectedBaseDevice(), false));
        findViewById(R.id.btn_all_on).setOnClickListener((v) -> openAll(mAdapter.getSelectedBaseDevice(), true));
        mSelectAllBtn = findViewById(R.id.btn_select_all);
        // Applies the flag, then flips it and the label, so repeated taps alternate between the
        // two calls.
        mSelectAllBtn.setOnClickListener((v) -> {
            if (mAdapter != null) {
                LogUtil.e("selectAll:" + selectAll);
                mAdapter.selectAll(selectAll);
                selectAll = !selectAll;
                mSelectAllBtn.setText(selectAll ? R.string.device_select_all : R.string.device_select_none);
            }
        });
        mRefreshView = findViewById(R.id.sw_device);
        // Disabling the layout blocks the pull gesture while still letting setRefreshing show the
        // spinner.
        mRefreshView.setEnabled(false);
        emptyView = findViewById(R.id.empty_layout);
        // The empty-list layout comes from the theme attribute listEmptyLayout, falling back to
        // base_empty_view; a result of 0 leaves emptyView without content.
        int emptyLyId = CMResourceUtils.resolveResourceId(this, R.attr.listEmptyLayout, R.layout.base_empty_view);
        if (emptyLyId != 0) {
            View emptyLayout = getLayoutInflater().inflate(emptyLyId, null);
            TextView txtview = emptyLayout.findViewById(R.id.empty_tv);
            if (txtview != null) {
                txtview.setText(R.string.device_empty_tips);
            }
            emptyView.addView(emptyLayout);
        }
        mRecyclerView = findViewById(R.id.recycler_list);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Overriding the default params makes each row fill the list's width and wrap its height,
        // whatever the item layout asks for.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT
                );
            }
        });
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

        });

        mMsgHelper = MsgHelper.getInstance();
        // Created here, at the end of view setup, so it exists before initDevices registers the
        // listener that fills it.
        mData = new ArrayList<>();
        mAccount.setText(mMsgHelper.getActiveAccount());
        mAccountTag.setVisibility(View.GONE);
    }

    /**
     * Wraps each AylaDevice in an AmapDeviceData holding the session's view model for it; a null
     * list adds nothing.
     */
    private synchronized void addDevices(List<AylaDevice> devices) {
        if (devices == null) return;
        for (AylaDevice device : devices) {
            LogUtil.d("add device  : " + device.getDsn());
            AmapDeviceData data = new AmapDeviceData();
            data.setViewModel(AMAPCore.sharedInstance().getSessionParameters().
                    viewModelProvider.viewModelForDevice(device));
            // Relies on AmapDeviceData's equals to skip entries already present, which is what
            // makes re-adding reported devices harmless.
            if (!mData.contains(data))
                mData.add(data);
        }
    }

    // Online devices first
    private synchronized void shortDevices() {
        if (mData == null) return;
        // The comparator only separates Online from any other status, and Collections.sort is
        // stable, so [A offline, B online, C offline] becomes [B, A, C], keeping A before C.
        Collections.sort(mData, new Comparator<AmapDeviceData>() {
            @Override
            public int compare(AmapDeviceData lhs, AmapDeviceData rhs) {
                boolean result = lhs.getViewModel().getDevice().getConnectionStatus() == AylaDevice.ConnectionStatus.Online;
                boolean rhsResult = rhs.getViewModel().getDevice().getConnectionStatus() == AylaDevice.ConnectionStatus.Online;
                if (result == rhsResult) return 0;
                else return result ? -1 : 1;
            }
        });
        // Logs the DSNs in their sorted order.
        Stream.of(mData).forEach((data) -> {
            CMLog.i("DeviceList", data.getViewModel().getDevice().getDsn());
        });


    }

    private void initDevices() {
        // The spinner shows until deviceManagerInitComplete runs, which can happen right away
        // below or later from the manager.
        mRefreshView.setRefreshing(true);
        try {
            AMAPCore.sharedInstance().getDeviceManager().addListener(deviceManagerListener);
            // If the manager is already Ready it will not report init again, so the callback is
            // run by hand; its init flag stops a second run.
            if (AMAPCore.sharedInstance().getDeviceManager().getState() == AylaDeviceManager.DeviceManagerState.Ready)
                deviceManagerListener.deviceManagerInitComplete(null);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    // Deletes received shares whose device is not in the device list
    private void removeUselessShare() {
        LogUtil.d("---- start removeUselessShare ");
        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                LogUtil.e(error.getMessage());
            }
        };
        // Runs asynchronously; each received share's resource id is checked against the DSNs in
        // mData when the response arrives.
        AMAPCore.sharedInstance().getSessionManager().fetchReceivedShares(new Response.Listener<AylaShare[]>() {
            @Override
            public void onResponse(AylaShare[] response) {
                if (response != null) {
                    for (final AylaShare s : response) {
                        // A share is kept only if some listed device has a DSN equal to its
                        // resource id; an empty mData marks every received share for deletion.
                        boolean shouldRemove = true;
                        for (AmapDeviceData data : mData) {
                            if (data.getViewModel().getDevice().getDsn().equals(s.getResourceId())) {
                                shouldRemove = false;
                                break;
                            }
                        }
                        if (shouldRemove) {
                            AMAPCore.sharedInstance().getSessionManager().deleteShare(s.getId(), new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                                @Override
                                public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                    LogUtil.d("delete useless share success: " + s.getResourceId());
                                }
                            }, errorListener);
                        }
                    }
                }
            }
        }, errorListener);
    }

    // Switches the devices one after another, then reports the result
    private void openAll(List<BaseDevice> devices, final boolean open) {
        // Built before the empty check but shown only when there is at least one device to switch.
        final Dialog dialog = CDialogHelper.getProgressDialog(this, 0, 0, R.string.device_open_tips, 0, 0, getResources().getDrawable(R.drawable.progress_bar_drawable), null);
        final Queue<BaseDevice> deviceQueue = new LinkedList<>();
        // The queue is a copy, so removing devices as they are processed leaves the caller's list
        // intact.
        if (devices != null) deviceQueue.addAll(devices);
        if (deviceQueue.isEmpty()) {
            return;
        } else dialog.show();
        final int total = devices.size();
        final AtomicInteger successNum = new AtomicInteger(0);
        final ResultListener resultListener = new ResultListener() {
            @Override
            public void onResult(boolean result) {
                // Counts successes; every result, success or not, then moves on to the next queued
                // device.
                if (result) successNum.set(successNum.intValue() + 1);
                // When the queue is empty the last device has reported; with 3 devices and 2
                // successes the toast shows 2 and 1, and selection mode is left.
                if (deviceQueue.isEmpty()) {
                    int failNum = total - successNum.intValue();
                    AppApplication.getInstance().showToast(getString(R.string.device_open_all_result, successNum.intValue(), failNum));
                    dialog.dismiss();
                    getAdapter().setSelectable(false);
                    mPowerLy.setVisibility(View.GONE);
                } else {
                    // Passes this same listener on, so each device starts only after the previous
                    // one reports and the switching stays sequential.
                    deviceQueue.remove().setPowerState(open, this);
                }
            }
        };
        // Starts the chain with the first device; the rest are taken from the queue by the
        // listener.
        BaseDevice nextDevice = deviceQueue.remove();
        nextDevice.setPowerState(open, resultListener);
    }

    /**
     * Re-sorts and redraws under the activity lock, so it cannot run during a listener reload.
     */
    private Runnable shortDeviceListTask = () -> {
        synchronized (MainActivity.this) {
            CMLog.i(TAG, "shortDeviceListTask : Run");
            shortDevices();
            getAdapter().notifyDataSetChanged();
        }
    };
    /**
     * Created while the activity is constructed on the main thread, so delayed tasks run on the
     * main thread.
     */
    private Handler handler = new Handler();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShouldShortDeviceListEvent(ShouldShortDeviceListEvent event) {
        CMLog.i(TAG, "onShouldShortDeviceListEvent");
        // Removing the pending task before posting again merges bursts: five events in under a
        // second give one sort, run one second after the last event.
        handler.removeCallbacks(shortDeviceListTask);
        handler.postDelayed(shortDeviceListTask, 1000);
    }
}
