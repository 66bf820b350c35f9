/*
 * Models one schedule task: a minute of the day, a repeat mode, an enabled flag and an on/off
 * action. It converts to and from a "time,flags" string in which the low 7 bits hold the repeat
 * value, bit 0b10000000 holds the action and bit 0b100000000 holds the enable flag. It is
 * Parcelable so it can travel in intents. equals and hashCode cover all four fields, while
 * compareTo orders by time alone.
 */
package com.zenlavan.chiyun.nest.scheduletask;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.Objects;

public class ScheduleTaskBean implements Parcelable, Cloneable, Comparable<ScheduleTaskBean> {

    public static final int ACTION_OFF = 0;
    public static final int ACTION_ON = 1;

    /**
     * 动作类型位在第8位
     */
    private static final int BIT_ACTION = 0b10000000;
    /**
     * 定时任务开关位在第9位
     */
    private static final int BIT_ENABLE = 0b100000000;

    /**
     * 24小时的分钟数 -> [0,1439]
     */
    private int time;
    /**
     * 重复类型
     */
    private RepeatMode repeat;
    /**
     * 是否打开
     */
    private boolean enable;
    /**
     * 动作类型 ： 开闭
     */
    private int actionType;


    public ScheduleTaskBean() {
    }

    /**
     * 从 "时间,标志位" 格式的字符串解析
     *
     * @param value
     */
    public ScheduleTaskBean(String value) throws IllegalArgumentException, NumberFormatException {
        super();
        if (value == null) {
            return;
        }
        // A null value, or a value that does not split into exactly two parts, leaves the
        // defaults: time 0, repeat null, enable false and actionType ACTION_OFF. For example,
        // "480,415" gives time 480, repeat 415 & 0x7f = 31, enable true (415 & 256 = 256) and
        // ACTION_ON (415 & 128 = 128). Non-numeric parts throw NumberFormatException.
        String[] vals = value.split(",");
        if (vals.length == 2) {
            time = Integer.parseInt(vals[0]);
            // Only the upper bound is checked here.
            if (time >= 1440) {
                throw new IllegalArgumentException("时间超过1440");
            }
            int repeatValue = Integer.parseInt(vals[1]);
            repeat = new RepeatMode();
            repeat.setValue(repeatValue & 0x7f); //只保留低7位
            // A repeat mode that reports once() is rejected with IllegalArgumentException rather
            // than stored.
            if(repeat.once()){
                throw new IllegalArgumentException("不支持仅一次设置");
            }
            enable = ((repeatValue & BIT_ENABLE) == BIT_ENABLE);
            actionType = (repeatValue & BIT_ACTION) == BIT_ACTION ? ACTION_ON : ACTION_OFF;
        }
    }

    public ScheduleTaskBean(int time, RepeatMode repeat, boolean enable, int actionType) {
        this.time = time;
        this.repeat = repeat;
        this.enable = enable;
        this.actionType = actionType;
    }

    /**
     * Packs the flags in the same layout the string constructor reads. For example, time 480,
     * repeat 31, enabled and ACTION_ON give 31 | 256 | 128 = 415, so the result is "480,415".
     */
    public String getValue() {
        int val = repeat.value() & 0x7f; //只保留低7位
        if (enable) {
            val = val | BIT_ENABLE;
        }
        if (actionType == ACTION_ON) {
            val = val | BIT_ACTION;
        }
        // Locale.US keeps the digits plain ASCII whatever the device locale.
        return String.format(Locale.US, "%d,%d", time, val);
    }

    /**
     * 深复制对象
     *
     * @return
     */
    public ScheduleTaskBean copy() {
        // The repeat mode is copied too, so editing the copy's repeat does not change this bean.
        return new ScheduleTaskBean(time, repeat.copy(), enable, actionType);
    }

    /**
     * 匹配是否冲突，时间相同 且 重复方式冲突
     *
     * @param taskBean
     * @return true 冲突
     */
    public boolean isConflict(ScheduleTaskBean taskBean) {
        // An argument with no repeat mode never conflicts.
        if (taskBean == null || taskBean.repeat == null) {
            return false;
        } else {
            if (time == taskBean.time)
            {
                int value = repeat.value();
                // A conflict needs the same time and at least one shared bit in the low 7 repeat
                // bits. For example, 3 & 6 = 2 conflicts, while 1 & 2 = 0 does not.
                return (taskBean.repeat.value() & value & 0x7f) != 0;
            }else{
                return false;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ScheduleTaskBean that = (ScheduleTaskBean) o;
        // Every field takes part, so a bean differing only in enable or action is not equal. This
        // affects deleteScheduleTask's list removal.
        return time == that.time &&
                enable == that.enable &&
                actionType == that.actionType &&
                Objects.equals(repeat, that.repeat);
    }

    @Override
    public int hashCode() {
        return Objects.hash(time, repeat, enable, actionType);
    }

    @Override
    public int compareTo(@NonNull ScheduleTaskBean o) {
        // Only time is compared, so two beans at the same minute with different flags compare as 0
        // even though equals returns false.
        if (time < o.time) {
            return -1;
        } else if (time > o.time) {
            return 1;
        } else {
            return 0;
        }
    }

    public static final Parcelable.Creator<ScheduleTaskBean> CREATOR = new Parcelable.Creator<ScheduleTaskBean>() {
        // The Parcel constructor reads the fields back in the order writeToParcel writes them.
        public ScheduleTaskBean createFromParcel(Parcel source) {
            return new ScheduleTaskBean(source);
        }

        public ScheduleTaskBean[] newArray(int size) {
            return new ScheduleTaskBean[size];
        }
    };

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public RepeatMode getRepeat() {
        return repeat;
    }

    public void setRepeat(RepeatMode repeat) {
        this.repeat = repeat;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is time, actionType, repeat, enable, and the Parcel constructor must
        // keep that exact order.
        dest.writeInt(this.time);
        dest.writeInt(this.actionType);
        dest.writeParcelable(this.repeat, flags);
        dest.writeByte(this.enable ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in the same order writeToParcel wrote. RepeatMode's class loader is passed so the
     * nested Parcelable can be recreated.
     */
    protected ScheduleTaskBean(Parcel in) {
        this.time = in.readInt();
        this.actionType = in.readInt();
        this.repeat = in.readParcelable(RepeatMode.class.getClassLoader());
        this.enable = in.readByte() != 0;
    }
}
