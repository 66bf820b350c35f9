/*
 * Wraps an AylaDevice as a list view model for the app's climate devices. Raw device properties
 * are read through PropertyUtils and turned into app values: integer tenths of a degree, bit masks
 * of features and modes, and pipe-separated schedule strings. Changes go back through
 * setDatapoint, and each setter reports only success or failure to an optional ResultListener. The
 * constructor registers a change listener for this DSN. On a device change it posts a
 * ShouldShortDeviceListEvent when the online state flips, and it rebinds the holder that
 * bindViewHolder last stored in mViewHolder. Subclasses supply the type name, icon, details
 * activity and view type.
 */
package com.zenlavan.chiyun.amap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.aylanetworks.agilelink.framework.AMAPCore;
import com.aylanetworks.agilelink.framework.ViewModel;
import com.aylanetworks.aylasdk.AylaDatapoint;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.change.Change;
import com.aylanetworks.aylasdk.error.AylaError;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.beans.ShouldShortDeviceListEvent;
import com.zenlavan.chiyun.beans.TowelTrigger;
import com.zenlavan.chiyun.beans.Trigger;
import com.zenlavan.chiyun.nest.AppApplication;
import com.zenlavan.chiyun.nest.scheduletask.ScheduleTaskBean;
import com.zenlavan.chiyun.util.CMLog;
import com.zenlavan.chiyun.util.CMStringUtils;
import com.zenlavan.chiyun.util.DeviceBitmapCache;
import com.zenlavan.chiyun.util.LogUtil;
import com.zenlavan.chiyun.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Subclasses implement defaultDeviceTypeName, getDefaultIcon, getDetailsActivity and
 * getItemViewType. The property decoding and the card binding below are shared by all of them.
 */
public abstract class BaseDevice extends ViewModel {
    /**
     * Property names used both for PropertyUtils reads and for setDatapoint writes. The weekday
     * and weekend program properties hold schedule strings decoded by getTriggers, while prg_type
     * holds a plain integer.
     */
    public static final String PROPERTY_WEEKEND_PROGRAM = "prg_weekend";
    public static final String PROPERTY_WEEKDAY_PROGRAM = "prg_weekday";
    public static final String PROPERTY_WEEK_PROGRAM_TYPE = "prg_type";

    public static final String PROPERTY_SW_VERSION = "version";
    public static final String PROPERTY_FAULT_TYPE = "fault_type";
    /**
     * The relay time counters are read with a default of -1, which the consumption getters treat
     * as "no value" and answer with null.
     */
    public static final String PROPERTY_RELAY_ALL = "all_relay_time";
    public static final String PROPERTY_RELAY_DAY = "day_relay_time";
    /**
     * Read as a bit mask in getRelayState rather than as a single on/off value.
     */
    public static final String PROPERTY_RELAY_STATE = "relay_state";
    public static final String PROPERTY_MONTH_RELAY_TIME = "month_relay_time";
    public static final String PROPERTY_ONEDAY_PROGRAM = "prg_oneday";
    public static final String PROPERTY_RELAY_RECORD = "relay_record";
    public static final String PROPERTY_POWER_STATE = "power_state";
    public static final String PROPERTY_REMOTE_LOCK = "remote_lock";
    public static final String PROPERTY_CHILD_LOCK = "child_lock";
    /**
     * Stored as an integer in tenths of a degree, so a raw 215 means 21.5.
     */
    public static final String PROPERTY_TEMP_SET = "set_temp";
    public static final String PROPERTY_CARD_STATE = "card_state";
    public static final String PROPERTY_OEM_MFG_NAME = "oem_mfg_name";
    /**
     * 0 selects "℃" and any other value "℉" in getTempUnit.
     */
    public static final String PROPERTY_TEMP_UNIT = "temp_unit";
    public static final String PROPERTY_ABOUT_URL = "oem_info_link";

    public static final String PROPERTY_FAN_SPEED = "fan_speed";
    /**
     * Also compared raw against two integer resources in getFaultMsg, so a sensor fault can show
     * up through this value alone.
     */
    public static final String PROPERTY_TEMP = "room_temp";
    /**
     * Integer tenths of a degree, read with a default of 5, which gives a 0.5 step.
     */
    public static final String PROPERTY_TEMP_STEP = "temp_adjust_step";
    public static final String PROPERTY_POWER_SETTING = "power_unit";
    public static final String PROPERTY_FROST_PROTECTION = "frost_protection";
    public static final String PROPERTY_DEVICE_NICKNAME = "nickname";
    public static final String PROPERTY_MIN_TEMP_SET = "min_set_temp";
    public static final String PROPERTY_MAX_TEMP_SET = "max_set_temp";

    /**
     * Packs the supported-mode mask into the high 16 bits and the current mode into the low 16
     * bits.
     */
    public static final String PROPERTY_CTRL_MODE = "ctrl_mode";
    public static final String PROPERTY_MODE = "mode_type";
    public static final String PROPERTY_TUYERE_TEMP = "tuyere_temp";

    /**
     * Bit mask tested by the support* methods; a missing property reads as 0, so every bit-based
     * feature is then off.
     */
    public static final String PROPERTY_FEATURES = "support_features";
    public static final String PROPERTY_HUMIDITY = "humidity";
    /**
     * Only the low byte of this value chooses the type name in getDeviceTypeName.
     */
    private static final String PROPERTY_PRODUCT_TYPE = "product_type";

    /**
     * Timer switch support depends on this property being present, not on its value.
     */
    private static final String PROPERTY_SUPPORT_TIMER_SWITCH = "support_timer_switch";
    public static final String PROPERTY_TOWEL_WEEKDAY_PROGRAM = "towel_weekday";
    public static final String PROPERTY_TOWEL_WEEKEND_PROGRAM = "towel_weekend";
    /**
     * Holds ScheduleTaskBean values joined with "|".
     */
    private static final String PROPERTY_TIMER_SCHEDULE_TASK = "schedule";

    // fan speed
    public static final int FAN_AUTO = 0;
    /**
     * getFanSpeed returns these values as stored, and setFanSpeed writes the given int without
     * checking it against them.
     */
    public static final int FAN_LOW = 1;
    public static final int FAN_MID = 2;
    public static final int FAN_HIGH = 3;
    public static final int FAN_OFF = 4;

    // ctrl mode
    public static final int MODE_COOL = 0;
    /**
     * Each value matches the bit it comes from in the high half of ctrl_mode: 0x1 gives COOL (0),
     * 0x2 FAN (1), 0x4 HEAT (2), 0x8 FLOOR_HEAT (3) and 0x10 HEAT_FLOOR_HEAT (4).
     */
    public static final int MODE_FAN = 1;
    public static final int MODE_HEAT = 2;
    public static final int MODE_FLOOR_HEAT=3;
    public static final int MODE_HEAT_FLOOR_HEAT =4;

    /**
     * Default for getControlMode; 0xFF is below 0xFFFF, so it comes through the mask unchanged.
     */
    public static final int MODE_AUTO=0xFF;

    // Format for temperature
    private static final String FORMAT_TEMP = "%1$.1f %2$s";



    /**
     * The last holder bound to this model. The change listener rebinds it only while its mId still
     * equals this DSN, because a recycled holder may now show another device.
     */
    private BaseDeviceHolder mViewHolder;
    /**
     * Kept on the model rather than the holder, so a rebind inside the 3000 ms display window
     * keeps the warning text visible.
     */
    private boolean showWarnText;
    /**
     * Loaded from app resources once per instance. Each format takes a single string argument: the
     * fault message or formatted temperature, or the set-point text.
     */
    private String mTemperateFormat=AppApplication.getInstance().getString(R.string.temperate_format_unit);
    private String mTemperateSetFormat =AppApplication.getInstance().getString(R.string.temperate_set_format_unit);

    /**
     * Returns the appropriate ViewModel subclass for the device with the given DSN.
     *
     * @param deviceDsn DSN of the device to look up
     * @return The appropriate viewModel subclass for this device
     */
    @SuppressWarnings("unchecked")
    public static <T extends ViewModel> T getDeviceByDsn(String deviceDsn) {
        // The cast to T is unchecked, so a caller expecting the wrong subclass gets a
        // ClassCastException where the result is assigned.
        AylaDevice device = AMAPCore.sharedInstance().getDeviceManager().deviceWithDSN(deviceDsn);
        return (T) AMAPCore.sharedInstance().getSessionParameters().viewModelProvider.viewModelForDevice(device);
    }

    public String getDsn() {
        return getDevice().getDsn();
    }

    /**
     * The listener added here stays on the device for as long as the device holds it, and it
     * refers back to this model's mViewHolder and lastOnline.
     */
    public BaseDevice(final AylaDevice device) {
        super(device);

        // Set up a listener to handle changes if they occur
        device.addListener(new SimpleDeviceChangeListener() {
            @Override
            public void deviceChanged(final AylaDevice aylaDevice, final Change change) {
                CMLog.i("BaseDevice", "deviceChanged:" + change+" : "+aylaDevice.getDsn());
                // The comparison against this model's DSN limits the reaction to changes on its
                // own device.
                if(aylaDevice.getDsn().equals(getDsn())) {
                    CMLog.i("BaseDevice",aylaDevice.getDsn() + " lastOnline:" + lastOnline+"  isOnline : "+isOnline());
                    // The list event is posted only on a real online/offline transition, not on
                    // every property change.
                    if (lastOnline != isOnline()) {

                        CMLog.i("BaseDevice", aylaDevice.getDsn() + " deviceOnlineChanged!");
                        lastOnline = isOnline();
                        // Other code subscribes on the default EventBus to reorder the device
                        // list.
                        EventBus.getDefault().post(new ShouldShortDeviceListEvent());
                    }
                    // A rebind happens only if a holder has been bound and it has not since been
                    // recycled for another device.
                    if (mViewHolder != null && getDsn().equals(mViewHolder.mId)) {
                        bindViewHolder(mViewHolder);
                    }
                }
            }
        });
    }

    protected String getDefaultDeviceNickName() {
        return getDeviceTypeName();
    }

    public abstract String defaultDeviceTypeName();

    /**
     * Holds false until the first bind, so a change event arriving before any bind on an online
     * device counts as a transition.
     */
    private boolean lastOnline;

    @Override
    public void bindViewHolder(final RecyclerView.ViewHolder vh) {
        CMLog.i("BaseDevice", "bindViewHolder : " + getDsn());
        // Resets the baseline, so the listener compares later changes against the state shown at
        // this bind.
        lastOnline = isOnline();
        final BaseDeviceHolder viewHolder = (BaseDeviceHolder) vh;
        // Stored so the change listener can refresh this card without the adapter.
        mViewHolder = viewHolder;
        String nickname = getDeviceNick();
        // getDeviceNick falls back to the type name, so this branch is skipped only when that is
        // empty too. In that case the name and DSN views keep whatever text the holder already
        // had.
        if (!TextUtils.isEmpty(nickname)) {
            viewHolder.mNameTextView.setText(nickname);
            viewHolder.mIdTextView.setVisibility(View.VISIBLE);
            viewHolder.mIdTextView.setText(getDsn());

        }
        getControlMode();
        // The warning button appears only when a fault is set, the device is online and it is
        // powered on; otherwise the button and text are hidden.
        if (hasWarning() && isOnline() && getPowerState()) {
            viewHolder.mWarnBtn.setVisibility(View.VISIBLE);
            viewHolder.mWarn.setVisibility(showWarnText ? View.VISIBLE : View.GONE);
            // A click shows the text and hides it again after 3000 ms. A click while the text is
            // already visible does nothing.
            viewHolder.mWarnBtn.setOnClickListener(view -> {
                if (viewHolder.mWarn.getVisibility() == View.GONE) {
                    showWarnText = true;
                    viewHolder.mWarn.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(() -> {
                                viewHolder.mWarn.setVisibility(View.GONE);
                                showWarnText = false;
                            }
                        , 3000);
                }
            });

        } else {
            viewHolder.mWarnBtn.setVisibility(View.GONE);
            viewHolder.mWarn.setVisibility(View.GONE);
        }


        // This must match getDsn() for the change listener to rebind this holder.
        viewHolder.mId = getDsn();

        viewHolder.mType.setText(getDeviceTypeName());
        // A fault message replaces the room temperature; null means there is no fault, so the
        // formatted temperature is shown instead.
        String faultMsg = getFaultMsg();
        if(faultMsg==null){
            faultMsg= String.format(Locale.US, FORMAT_TEMP, getTemperature(),getTempUnit());
        }
        viewHolder.mTemperature.setText(String.format(Locale.US, mTemperateFormat, faultMsg));
        String tempText= String.format(Locale.US, FORMAT_TEMP, getTemperatureSet(),getTempUnit());
        // A set point below the minimum shows "OFF". For example, with min_set_temp 50 and
        // set_temp 45, 4.5 < 5.0 gives "OFF". When both properties are missing, 0.0 < 0.0 is false
        // and "0.0 ℃" is shown.
        if (getTemperatureSet()<getMinSetTemp()){
            tempText="OFF";
        }
        viewHolder.mTemperatureSet.setText(String.format(Locale.US, mTemperateSetFormat,tempText));

        //Set the switch listener to null while updating its state

        getPowerState();
        // Removing the listener first stops the setChecked call below from sending a power
        // datapoint back to the device.
        viewHolder.mSwitcher.setOnCheckedChangeListener(null);

        viewHolder.mSwitcher.setChecked(getPowerState());
        viewHolder.mSwitcher.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // With the remote lock on, the toggle is undone on screen and no datapoint is sent.
            if (isLocked()) {
                Toast.makeText(buttonView.getContext(), R.string.device_locked_tips, Toast.LENGTH_SHORT).show();
                viewHolder.mSwitcher.setChecked(!isChecked);
            } else {
                // The switch is not reverted if the write fails; a later device change will rebind
                // it.
                setPowerState(isChecked, null);
            }
        });
        viewHolder.mSwitcher.setTag(this);
        // Looks up a 360x360 bitmap keyed by DSN and falls back to the subclass's default icon
        // resource.
        Bitmap bmp = DeviceBitmapCache.getInstance(AppApplication.getInstance()).get(getDsn(), 360, 360);

        if (bmp != null) {
            viewHolder.mIcon.setImageBitmap(null);
            viewHolder.mIcon.setImageBitmap(bmp);
        } else {
            viewHolder.mIcon.setImageResource(getDefaultIcon());
        }

        // Online state enables or disables the holder's controls and picks the status icon; this
        // step runs only when mView still yields a card.
        CardView card = viewHolder.mView.get();
        if (card != null) {
            if (isOnline()) {
                viewHolder.enableAll(true);
                viewHolder.mStatusIcon.setImageResource(R.drawable.ic_online);
            } else {
                viewHolder.enableAll(false);
                viewHolder.mStatusIcon.setImageResource(R.drawable.ic_offline);
            }
        }
    }

    @Override
    public String getName(){
        return getDevice().getProductName();
    }

    /**
     * Returns the drawable for the default device icon.
     *
     * @param context for getting the drawable
     * @return The drawable for the default device icon
     */
    @Override
    public Drawable getDeviceDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.model_w1);
    }

    /**
     * A missing product type (-1) keeps the subclass default. For example, 0x0102 & 0xFF = 2 gives
     * the all-in-one name, and any low byte other than 0, 1 or 2 also keeps the default.
     */
    public String getDeviceTypeName() {
        int productType = getProductType();

        String type = defaultDeviceTypeName();
        if (productType != -1) {
            switch (productType&0xFF) {
                case 0: {
                    type = AppApplication.getInstance().getString(R.string.device_type_floor_temp);
                }
                break;
                case 1: {
                    type = AppApplication.getInstance().getString(R.string.device_type_air_condition);
                }
                break;
                case 2: {
                    type = AppApplication.getInstance().getString(R.string.device_type_all_in_one_device);
                }
                break;
            }
        }
        return type;
    }

    public int getProductType(){
        // -1 marks a device that does not report a product type.
        return PropertyUtils.getInt(this,  PROPERTY_PRODUCT_TYPE,-1);
    }

    /**
     * Order of lookup: the device's nickname property if present and non-null (an empty string is
     * returned as is), then the nickname saved locally for this DSN, then the default nickname.
     */
    public String getDeviceNick() {
        String nickFromDevice=null;
        if(PropertyUtils.hasProperty(this,BaseDevice.PROPERTY_DEVICE_NICKNAME)) {
            nickFromDevice = PropertyUtils.getString(this, BaseDevice.PROPERTY_DEVICE_NICKNAME);
            if (nickFromDevice != null) return nickFromDevice;
        }
        String nickname = Utils.getNickNameForDevice(AppApplication.getInstance(), getDevice().getDsn());

        return TextUtils.isEmpty(nickname) ? getDefaultDeviceNickName() : nickname;
    }


    /**
     * The local copy is saved first in every case. The device property is written only if the
     * device has it; otherwise the listener gets success at once.
     */
    public void setDeviceNick(final String nickName, final ResultListener listener) {
        Utils.saveNickNameForDevice(AppApplication.getInstance(), getDevice().getDsn(), nickName);

        if(PropertyUtils.hasProperty(this,BaseDevice.PROPERTY_DEVICE_NICKNAME)) {
            setDatapoint(BaseDevice.PROPERTY_DEVICE_NICKNAME, nickName,new SetDatapointListener(){
                @Override
                public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                    if(error == null){
                        LogUtil.e("setDeviceNick success");
                    }else{
                        LogUtil.e("setDeviceNick error : "+error.getMessage());
                    }
                    // The base listener runs before the caller's listener gets the boolean result;
                    // the same order holds in every setter below.
                    super.setDatapointComplete(datapoint, error);
                    if(listener!=null){
                        listener.onResult(error==null);
                    }
                }
            });
        }else{
            if(listener!=null){
                listener.onResult(true);
            }
        }
    }



    @DrawableRes
    public abstract int getDefaultIcon();

    /**
     * Reads and logs the property on each call, so each support* check reflects the current value.
     */
    protected int getFeatures(){
        int feature= PropertyUtils.getInt(this, PROPERTY_FEATURES,0);
        CMLog.e("features","features:"+feature);
        return feature;
    }
    /**
     * Feature bits: 0x01 week program, 0x02 one-day program, 0x04 towel program, 0x08 schedule
     * tasks, 0x10 power consumption, 0x20 unit change, 0x40 battery, 0x80 card, 0x100 frost, 0x200
     * tuyere temperature, 0x400 WiFi.
     */
    public boolean supportWeekProgram(){
        return (getFeatures() & 0x01)==0x01;
    }
    public boolean supportOneDayProgram(){
        return (getFeatures() & 0x02)==0x02;
    }
    public boolean supportTowelProgram(){
        return (getFeatures() & 0x04)==0x04;
    }
    public boolean supportScheduleTask(){
        return (getFeatures() & 0x08)==0x08;
    }
    /**
     * Unlike the bit tests above, this depends only on the property being present.
     */
    public boolean supportTimerSwitch(){
        return PropertyUtils.hasProperty(this, PROPERTY_SUPPORT_TIMER_SWITCH);
    }


    public boolean supportPowerConsumption(){
        return (getFeatures() &  0x10)==0x10;
    }
    public boolean supportChangeTempUnit(){
        return (getFeatures() &  0x20)==0x20;
    }
    public boolean supportBattery(){
        return (getFeatures() &  0x40)==0x40;
    }
    public boolean supportCard(){
        return (getFeatures() &  0x80)==0x80;
    }

    public boolean supportFrost(){
        return (getFeatures() &  0x100)==0x100;
    }
    public boolean supportTuyereTemp(){
        return (getFeatures() &  0x200)==0x200;
    }
    public boolean supportWiFi(){
        return (getFeatures() &  0x400)==0x400;
    }


    /**
     * Power setting support is the same as the power consumption bit 0x10.
     */
    public boolean supportPowerSetting() {
        return supportPowerConsumption();
    }

    /**
     * Child lock support depends on the property being present, not on its value.
     */
    public boolean supportChildLock() {
        return PropertyUtils.hasProperty(this, PROPERTY_CHILD_LOCK);
    }

    public boolean supportHumidity(){
        // A missing humidity reads as -1, which gives false; a reported humidity of 0 still counts
        // as supported.
        return PropertyUtils.getFloat(this,PROPERTY_HUMIDITY,-1)>=0;
    }

    public boolean supportOemInfoUrl(){
        // True only when the about-URL property is present and non-empty.
        return !CMStringUtils.isEmpty( PropertyUtils.getString(this,PROPERTY_ABOUT_URL,null));
    }
    public int getPowerSetting(){
        return  PropertyUtils.getInt(this, PROPERTY_POWER_SETTING,0);
    }

    /**
     * When power setting is not supported, nothing is sent and the listener is never called.
     */
    public void setPowerSetting(int powerSetting, final ResultListener resultListener){
        if(supportPowerSetting()){
            setDatapoint(PROPERTY_POWER_SETTING,powerSetting,new SetDatapointListener(){
                @Override
                public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                    if(error == null){
                        LogUtil.e("setPowerSetting success");
                    }else{
                        LogUtil.e("setPowerSetting error : "+error.getMessage());
                    }
                    super.setDatapointComplete(datapoint, error);
                    if(resultListener!=null){
                        resultListener.onResult(error==null);
                    }
                }
            });
        }
    }
    //Returns a detail activity class for the device
    public abstract Class<? extends Activity> getDetailsActivity();

    @Override
    public int getGridViewSpan() {
        return 1;
    }

    @Override
    public abstract int getItemViewType();

    //If you need to get special statuses, you can also retrieve those here
    public Drawable getStatusDrawable(){
        return null;
    }

    public float getTemperature(){
        // Raw tenths are divided by ten; 215 becomes 21.5 and a missing value becomes 0.0.
        return PropertyUtils.getInt(this, PROPERTY_TEMP,0)/10f;
    }

    public int getTemperatureX10(){
        return PropertyUtils.getInt(this, PROPERTY_TEMP,0);
    }

    public float getTemperatureSet(){
        return PropertyUtils.getInt(this, PROPERTY_TEMP_SET,0)/10f;
    }


    public void setTemperatureSet(float temperature, final ResultListener listener) {
        // The value is scaled to tenths and truncated toward zero: 22.5 sends 225, and 22.57 sends
        // 225 too.
        setDatapoint(PROPERTY_TEMP_SET, (int) (temperature * 10), new SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                if (error == null) {
                    LogUtil.e("setTemperatureSet success");
                } else {
                    LogUtil.e("setTemperatureSet error : " + error.getMessage());
                }
                super.setDatapointComplete(datapoint, error);
                if (listener != null) {
                    listener.onResult(error == null);
                }
            }
        });
    }

    public boolean getFrostState(){
        // Any nonzero raw value counts as enabled; the setter writes only 1 or 0.
        return  PropertyUtils.getInt(this, PROPERTY_FROST_PROTECTION,0)!=0;
    }

    public void setFrostState(boolean frostState, final ResultListener listener) {
        CMLog.i("123","setFrostState:"+frostState);
        setDatapoint(PROPERTY_FROST_PROTECTION, frostState?1:0, new SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                if (error == null) {
                    LogUtil.e("setFrostState success");
                } else {
                    LogUtil.e("setFrostState error : " + error.getMessage());
                }
                super.setDatapointComplete(datapoint, error);
                if (listener != null) {
                    listener.onResult(error == null);
                }
            }
        });
    }

    public boolean getPowerState(){
        // Any nonzero raw value counts as on; setPowerState writes 1 or 0.
        return PropertyUtils.getInt(this, PROPERTY_POWER_STATE,0)!=0;
    }

    public void setPowerState(boolean powerState, final ResultListener resultListener){
        setDatapoint(PROPERTY_POWER_STATE,powerState?1:0,new SetDatapointListener(){
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                if(error == null){
                    LogUtil.e("setPowerState success");
                }else{
                    LogUtil.e("setPowerState error : "+error.getMessage());
                }
                super.setDatapointComplete(datapoint, error);
                if(resultListener!=null){
                    resultListener.onResult(error==null);
                }
            }
        });
    }

    public boolean isAutoMode(){
        // Raw 0 or a missing property means auto; setMode writes 0 for auto and 1 otherwise.
        return PropertyUtils.getInt(this, PROPERTY_MODE,0)==0;
    }

    public void setMode(boolean isAuto, final ResultListener listener) {
        setDatapoint(PROPERTY_MODE, isAuto ? 0 : 1, new SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                if (error == null) {
                    LogUtil.e("setMode success");
                } else {
                    LogUtil.e("setMode error : " + error.getMessage());
                }
                super.setDatapointComplete(datapoint, error);
                if (listener != null) {
                    listener.onResult(error == null);
                }
            }
        });
    }

    public float getMaxSetTemp() {
        // The limits are in tenths as well; a missing limit reads as 0.0.
        return PropertyUtils.getInt(this, PROPERTY_MAX_TEMP_SET,0)/10f;
    }

    public float getMinSetTemp() {
        return PropertyUtils.getInt(this, PROPERTY_MIN_TEMP_SET,0)/10f;
    }

    public float getHumidity(){
        return PropertyUtils.getFloat(this,PROPERTY_HUMIDITY,0);
    }

    public boolean getRelayState() {
        int type = PropertyUtils.getInt(this, PROPERTY_RELAY_STATE,0);
        // True if any of the low three bits is set. For example, 0x2 gives true, while 0x8 alone
        // gives false.
        return ((type&0x1)==0x1)||((type&0x2)==0x2)||((type&0x4)==0x4);
    }

    @StringRes
    public int getRelayDescription(){
        return getRelayState()?R.string.device_relay_on:R.string.device_relay_off;
    }

    public Float getTuyereTemp(){
        int tuyereTemp= PropertyUtils.getInt(this, PROPERTY_TUYERE_TEMP, 0);
        // A raw value of 92*100 (9200) returns null and any other value is divided by ten, so 235
        // gives 23.5.
        if(tuyereTemp==92*100)
            return null;
        else
            return tuyereTemp/ 10f;
    }

    public String getAboutUrl(){
        return PropertyUtils.getString(this,PROPERTY_ABOUT_URL);
    }

    public String getDevSwVersion(){
        // Returns an empty string rather than null when no version is reported.
        return PropertyUtils.getString(this,PROPERTY_SW_VERSION,"");
    }

    public int getWeekProgramType() {
        return PropertyUtils.getInt(this, PROPERTY_WEEK_PROGRAM_TYPE,0);
    }

    public void setWeekProgramType(int value, final ResultListener listener) {
        setDatapoint(PROPERTY_WEEK_PROGRAM_TYPE, value, new SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                if (error == null) {
                    LogUtil.e("setWeekProgramType success");
                } else {
                    LogUtil.e("setWeekProgramType error : " + error.getMessage());
                }
                super.setDatapointComplete(datapoint, error);
                if (listener != null) {
                    listener.onResult(error == null);
                }
            }
        });
    }

    public List<Trigger> getWeekdayTempTriggers(){
        // A missing property yields an empty list, not null.
        return getTriggers(PropertyUtils.getString(this, PROPERTY_WEEKDAY_PROGRAM));
    }

    public void setWeekdayTempTriggers(List<Trigger> triggers, final ResultListener listener) {
        String triggerValue = getTriggerValue(triggers);
        CMLog.e("setWeekdayTempTriggers",triggerValue);
        setDatapoint(PROPERTY_WEEKDAY_PROGRAM, triggerValue, new SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                if (error == null) {
                    LogUtil.e("setWeekdayTempTriggers success");
                } else {
                    LogUtil.e("setWeekdayTempTriggers error : " + error.getMessage());
                }
                super.setDatapointComplete(datapoint, error);
                if (listener != null) {
                    listener.onResult(error == null);
                }
            }
        });
    }

    public List<Trigger> getWeekendTempTriggers(){
        return getTriggers(PropertyUtils.getString(this, PROPERTY_WEEKEND_PROGRAM));
    }

    public void setWeekendTempTriggers(List<Trigger> triggers, final ResultListener listener) {
        setDatapoint(PROPERTY_WEEKEND_PROGRAM, getTriggerValue(triggers), new SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                if (error == null) {
                    LogUtil.e("setWeekendTempTriggers success");
                } else {
                    LogUtil.e("setWeekendTempTriggers error : " + error.getMessage());
                }
                super.setDatapointComplete(datapoint, error);
                if (listener != null) {
                    listener.onResult(error == null);
                }
            }
        });
    }

    /**
     * Entries are split on "|" (escaped because split takes a regex) and each entry on ",". For
     * example, "360,215|720,180" gives (360, 21.5) and (720, 18.0). Entries without exactly two
     * parts, or with non-integer parts such as "360,21.5", are skipped. An empty string gives an
     * empty list.
     */
    private List<Trigger> getTriggers(String triggers){
        List<Trigger> triggerList=new ArrayList<>();
        if(triggers!=null) {
            String[] strings = triggers.split("\\|");
            for (int i = 0; i < strings.length; i++) {
                if (strings[i] != null) {
                    String[] items = strings[i].split(",");
                    if (items.length == 2) {
                        try {
                            int time = Integer.parseInt(items[0]);
                            float temperate = Integer.parseInt(items[1]) / 10f;
                            triggerList.add(new Trigger(time, temperate));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return triggerList;
    }

    /**
     * Reverses getTriggers: (360, 21.5) becomes "360,215", and the temperature is truncated to
     * whole tenths. The list must not be null; an empty list gives "".
     */
    public String getTriggerValue(List<Trigger> triggers) {
        StringBuffer str=new StringBuffer();
        for(int i=0;i<triggers.size();i++) {
            str.append(triggers.get(i).getTime());
            str.append(",");
            str.append((int)(triggers.get(i).getTemperature()*10));
            if(i<triggers.size()-1){
                str.append("|");
            }
        }
        return str.toString();
    }

    public List<TowelTrigger> getWeekdayTowelTriggers(){
        return getTowelTriggers(PropertyUtils.getString(this, PROPERTY_TOWEL_WEEKDAY_PROGRAM));
    }

    public void setWeekdayTowelTriggers(List<TowelTrigger> triggers, final ResultListener listener) {
        setDatapoint(PROPERTY_TOWEL_WEEKDAY_PROGRAM, getTowelTriggerValue(triggers), new SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                if (error == null) {
                    LogUtil.e("setWeekdayTowelTriggers success");
                } else {
                    LogUtil.e("setWeekdayTowelTriggers error : " + error.getMessage());
                }
                super.setDatapointComplete(datapoint, error);
                if (listener != null) {
                    listener.onResult(error == null);
                }
            }
        });
    }

    public List<TowelTrigger> getWeekendTowelTriggers(){
        return getTowelTriggers(PropertyUtils.getString(this, PROPERTY_TOWEL_WEEKEND_PROGRAM));
    }

    public void setWeekendTowelTriggers(List<TowelTrigger> triggers, final ResultListener listener) {
        setDatapoint(PROPERTY_TOWEL_WEEKEND_PROGRAM, getTowelTriggerValue(triggers), new SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                if (error == null) {
                    LogUtil.e("setWeekendTowelTriggers success");
                } else {
                    LogUtil.e("setWeekendTowelTriggers error : " + error.getMessage());
                }
                super.setDatapointComplete(datapoint, error);
                if (listener != null) {
                    listener.onResult(error == null);
                }
            }
        });
    }

    /**
     * Same format as getTriggers, but both fields are kept as integers: "480,540|1200,1260" gives
     * two TowelTriggers, and malformed entries are skipped.
     */
    private List<TowelTrigger> getTowelTriggers(String triggers){
        List<TowelTrigger> triggerList=new ArrayList<>();
        if(triggers!=null) {
            String[] strings = triggers.split("\\|");
            for (int i = 0; i < strings.length; i++) {
                if (strings[i] != null) {
                    String[] items = strings[i].split(",");
                    if (items.length == 2) {
                        try {
                            int start = Integer.parseInt(items[0]);
                            int end=Integer.parseInt(items[1]);
                            triggerList.add(new TowelTrigger(start, end));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return triggerList;
    }

    /**
     * Joins start,end pairs with "|" so that getTowelTriggers can read them back; an empty list
     * gives "".
     */
    private String getTowelTriggerValue(List<TowelTrigger> triggers) {
        StringBuffer str=new StringBuffer();
        for(int i=0;i<triggers.size();i++) {
            str.append(triggers.get(i).getStart());
            str.append(",");
            str.append(triggers.get(i).getEnd());
            if(i<triggers.size()-1){
                str.append("|");
            }
        }
        return str.toString();
    }


    /**
     * Each non-empty "|" segment is handed whole to the ScheduleTaskBean constructor, and a
     * segment whose parsing throws any exception is skipped.
     */
    public List<ScheduleTaskBean> getScheduleTaskList(){
        String value= PropertyUtils.getString(this, PROPERTY_TIMER_SCHEDULE_TASK);
        CMLog.e("ScheduleTaskBean","getScheduleTaskList:"+value);

        List<ScheduleTaskBean> timerTasks=new ArrayList<>();
        if(value!=null) {
            String[] strings = value.split("\\|");
            for (int i = 0; i < strings.length; i++) {
                if (!TextUtils.isEmpty(strings[i])) {
                    try {
                        ScheduleTaskBean timerTaskBean = new ScheduleTaskBean(strings[i]);
                        timerTasks.add(timerTaskBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Sorted by ScheduleTaskBean's own ordering, so the result does not follow the stored
        // order.
        Collections.sort(timerTasks);
        return timerTasks;
    }



    /**
     * Writes the tasks in list order, joined with "|", with no sorting; an empty list writes ""
     * and so clears all tasks.
     */
    public void setScheduleTaskList(List<ScheduleTaskBean>  timerTasks, final ResultListener listener){
        StringBuilder builder=new StringBuilder();
        for(int i=0;i<timerTasks.size();i++){
            builder.append(timerTasks.get(i).getValue());
            if(i<timerTasks.size()-1){
                builder.append("|");
            }
        }
        CMLog.e("ScheduleTaskBean","setScheduleTaskList:"+builder.toString());

        setDatapoint(PROPERTY_TIMER_SCHEDULE_TASK, builder.toString(), new SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                if (error == null) {
                    LogUtil.e("setScheduleTaskList success");
                } else {
                    LogUtil.e("setScheduleTaskList error : " + error.getMessage());
                }
                super.setDatapointComplete(datapoint, error);
                if (listener != null) {
                    listener.onResult(error == null);
                }
            }
        });
    }


    public boolean isLocked() {
        // Only a raw value of exactly 1 counts as locked, unlike the nonzero checks used for the
        // other flags.
        return PropertyUtils.getInt(this,PROPERTY_REMOTE_LOCK,0)==1;
    }

    public boolean getChildLock(){
        return PropertyUtils.getInt(this,PROPERTY_CHILD_LOCK,0)!=0;
    }

    public void setChildLock(boolean childLock, final ResultListener listener){
        setDatapoint(PROPERTY_CHILD_LOCK, childLock ? 1 : 0, new SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                if (error == null) {
                    LogUtil.e("setChildLock success");
                } else {
                    LogUtil.e("setChildLock error : " + error.getMessage());
                }
                super.setDatapointComplete(datapoint, error);
                if (listener != null) {
                    listener.onResult(error == null);
                }
            }
        });
    }

    public List<Integer> getControlModeList(){
        int control= PropertyUtils.getInt(this,PROPERTY_CTRL_MODE,0);
        // Keeps the high half as the supported-mode mask. For example, 0x00050002 gives mode 5,
        // whose bits 0x1 and 0x4 give [MODE_COOL, MODE_HEAT].
        int mode=control>>16;
        List<Integer> modeList=new ArrayList<>();
        if((mode&0x1)==0x1){
            modeList.add(MODE_COOL);
        }
        if((mode&0x2)==0x2){
            modeList.add(MODE_FAN);
        }
        if((mode&0x4)==0x4){
            modeList.add(MODE_HEAT);
        }
        if((mode&0x8)==0x8){
            modeList.add(MODE_FLOOR_HEAT);
        }
        if((mode&0x10)==0x10){
            modeList.add(MODE_HEAT_FLOOR_HEAT);
        }
        return modeList;
    }

    public int getControlMode() {
        // The default MODE_AUTO survives the mask, so a device with no ctrl_mode
        // property reads as auto. Only the low 16 bits are returned, and the supported-mode mask
        // is dropped.
        return PropertyUtils.getInt(this,PROPERTY_CTRL_MODE,MODE_AUTO)&0xFFFF;
    }

    public void setControlMode(int mode, final ResultListener listener) {
        // A missing property reads as 0 here, so the written value then has an empty
        // supported-mode half.
        int control=PropertyUtils.getInt(this,PROPERTY_CTRL_MODE,0);
        // The high half is kept so that changing the current mode does not change the
        // supported-mode mask.
        control=control&0xFFFF0000;
        // mode must fit in 16 bits, because higher bits would be OR-ed into the mask. Example:
        // 0x00050002 with mode 1 gives 0x00050001.
        control|=mode;

        setDatapoint(PROPERTY_CTRL_MODE, control, new SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                if (error == null) {
                    LogUtil.e("setControlMode success");
                } else {
                    LogUtil.e("setControlMode error : " + error.getMessage());
                }
                super.setDatapointComplete(datapoint, error);
                if (listener != null) {
                    listener.onResult(error == null);
                }
            }
        });
    }

    public boolean hasWarning() {
        // Any nonzero fault bit counts as a warning, including bits that getFaultMsg does not map
        // to a message.
        return PropertyUtils.getInt(this, PROPERTY_FAULT_TYPE, 0)!=0;
    }

    public String getFaultMsg(){
        // Checks run in priority order: bit 0x01 or the no-sensor temperature gives e0, then bit
        // 0x02 or the no-value temperature gives e1, then bit 0x04 gives e2. A fault of 0x06
        // therefore shows e1.
        int fault_type= PropertyUtils.getInt(this, PROPERTY_FAULT_TYPE,0);
        int tempX10=getTemperatureX10();
        if(((fault_type&0x01)==0x01)
                ||(tempX10==AppApplication.getInstance().getResources().getInteger(R.integer.temperature_value_no_sensor))){
            return AppApplication.getInstance().getString(R.string.e0);
        }else if(((fault_type&0x02)==0x02)
                ||(tempX10==AppApplication.getInstance().getResources().getInteger(R.integer.temperature_value_none))){
            return AppApplication.getInstance().getString(R.string.e1);
        }else if((fault_type&0x04)==0x04){
            return AppApplication.getInstance().getString(R.string.e2);
        }

        return null;
    }

    public int getFanSpeed(){
        // A missing fan speed defaults to FAN_LOW.
        return PropertyUtils.getInt(this, PROPERTY_FAN_SPEED,FAN_LOW);
    }

    public void setFanSpeed(int speed, final ResultListener listener) {
        setDatapoint(PROPERTY_FAN_SPEED, speed, new SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                if (error == null) {
                    LogUtil.e("setFanSpeed success");
                } else {
                    LogUtil.e("setFanSpeed error : " + error.getMessage());
                }
                super.setDatapointComplete(datapoint, error);
                if (listener != null) {
                    listener.onResult(error == null);
                }
            }
        });
    }



    /**
     * The relay time is multiplied by the power setting divided by 1000, then divided by 3600. For
     * example, power 2000 and relay 7200 give 2.0 * 7200 / 3600 = 4.0. A missing counter returns
     * null.
     */
    public Float getTotalConsumption(){
        int value = PropertyUtils.getInt(this, BaseDevice.PROPERTY_RELAY_ALL, -1);
        if(value>=0){
            int powerSetting = getPowerSetting();
            return (powerSetting / 1000f)*value/3600F;
        }else{
            return null;
        }
    }

    /**
     * Same formula as getTotalConsumption, applied to the daily relay counter.
     */
    public Float getDayConsumption(){
        int value = PropertyUtils.getInt(this, BaseDevice.PROPERTY_RELAY_DAY, -1);
        if(value>=0){
            int powerSetting = getPowerSetting();
            return (powerSetting / 1000f)*value/3600F;
        }else{
            return null;
        }
    }

    /**
     * Same formula as getTotalConsumption, applied to the monthly relay counter.
     */
    public Float getMonthConsumption(){
        int value = PropertyUtils.getInt(this, BaseDevice.PROPERTY_MONTH_RELAY_TIME, -1);
        if(value>=0){
            int powerSetting = getPowerSetting();
            return (powerSetting / 1000f)*value/3600F;
        }else{
            return null;
        }
    }

    public float getTempStep(){
        // A missing step defaults to 5 tenths, so the UI steps by 0.5.
        return PropertyUtils.getInt(this, PROPERTY_TEMP_STEP, 5) / 10f;
    }

    public String getTempUnit(){
        // Also appended to every formatted temperature shown on the card.
        return PropertyUtils.getInt(this, PROPERTY_TEMP_UNIT, 0)==0?"℃":"℉";
    }

}
