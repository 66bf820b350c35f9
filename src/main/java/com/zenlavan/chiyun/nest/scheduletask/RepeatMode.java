/*
 * Holds a set of weekdays as bits of one int: Monday through Saturday are bits 0 to 5 and Sunday
 * is bit 6. The day getters test single bits, and the weekend, workDay, everyDay and once checks
 * compare all seven day bits at once. The chained setters set or clear one bit and return this, so
 * presets can be built in one expression. The int is the whole state: it is what gets parcelled,
 * compared in equals and hashed, so any bits beyond the seven days count there too.
 */
package com.zenlavan.chiyun.nest.scheduletask;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 重复模式 低16位有效
 **/
@SuppressWarnings("unused")
public class RepeatMode implements Parcelable, Cloneable {
    //依次为星期天 ~ 星期六 最高位为周日
    private static final int SUN = 1 << 6;
    /**
     * Sunday sits above Saturday, so a week running Monday to Sunday maps to bits 0 to 6 in order;
     * for example, Monday plus Sunday gives 0x41.
     */
    private static final int MON = 1 << 0;
    private static final int TUES = 1 << 1;
    private static final int WED = 1 << 2;
    private static final int THUR = 1 << 3;
    private static final int FRI = 1 << 4;
    private static final int SAT = 1 << 5;

    /**
     * setValue stores any int unchanged, including bits above bit 6, which the day getters ignore
     * but equals and hashCode still see.
     */
    private int value;

    public int value() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * True only when every bit of location is set; with the single-bit day constants this is a
     * plain bit test.
     */
    private boolean isSelect(int location) {
        return (this.value & location) == location;
    }

    public boolean sun() {
        return isSelect(SUN);
    }

    public boolean mon() {
        return isSelect(MON);
    }

    public boolean tues() {
        return isSelect(TUES);
    }

    public boolean wed() {
        return isSelect(WED);
    }

    public boolean thur() {
        return isSelect(THUR);
    }

    public boolean fri() {
        return isSelect(FRI);
    }

    public boolean sat() {
        return isSelect(SAT);
    }

    /**
     * Exact pattern over the seven day bits: Saturday, Sunday and Monday together is neither
     * weekend nor everyDay. Bits above Sunday are not looked at.
     */
    public boolean weekend() {
        return sun() && sat() && !mon() && !tues() && !wed() && !thur() && !fri();
    }

    public boolean workDay() {
        return !sun() && !sat() && mon() && tues() && wed() && thur() && fri();
    }

    public boolean everyDay() {
        return sun() && sat() && mon() && tues() && wed() && thur() && fri();
    }

    /**
     * True when no day bit is set, so 0 counts as once, and so does a value with only bits 7 and
     * up.
     */
    public boolean once() {
        return !sun() && !sat() && !mon() && !tues() && !wed() && !thur() && !fri();
    }

    /**
     * Setting ORs the bit in and keeps every other bit. Clearing ANDs with location XOR 0xffff,
     * which also drops bits 16 and up: for value 0x10041 (bit 16, Sunday, Monday), clearing Monday
     * uses mask 0xfffe and leaves 0x40.
     */
    private RepeatMode select(int location, boolean isSelect) {
        if (isSelect) {
            this.value |= location;
        } else {
            //取消选择时同时清除低16位以外的位
            this.value &= (location ^ 0xffff);
        }
        return this;
    }

    public RepeatMode setSun(boolean isSelect) {
        return select(SUN, isSelect);
    }

    public RepeatMode setMon(boolean isSelect) {
        return select(MON, isSelect);
    }

    public RepeatMode setTues(boolean isSelect) {
        return select(TUES, isSelect);
    }

    public RepeatMode setWed(boolean isSelect) {
        return select(WED, isSelect);
    }

    public RepeatMode setThur(boolean isSelect) {
        return select(THUR, isSelect);
    }

    public RepeatMode setFri(boolean isSelect) {
        return select(FRI, isSelect);
    }

    public RepeatMode setSat(boolean isSelect) {
        return select(SAT, isSelect);
    }

    //周末
    public RepeatMode setWeekend() {
        // Writes all seven days; because at least one day is cleared, select also drops any bits
        // from 16 up.
        return setMon(false)
                .setTues(false)
                .setWed(false)
                .setThur(false)
                .setFri(false)
                .setSat(true)
                .setSun(true);
    }

    //工作日
    public RepeatMode setWorkday() {
        return setMon(true)
                .setTues(true)
                .setWed(true)
                .setThur(true)
                .setFri(true)
                .setSat(false)
                .setSun(false);
    }

    //每天
    public RepeatMode setEveryday() {
        // Only sets bits, so bits outside the seven days already in value stay as they were,
        // unlike the other presets, which clear at least one day.
        return setMon(true)
                .setTues(true)
                .setWed(true)
                .setThur(true)
                .setFri(true)
                .setSat(true)
                .setSun(true);
    }

    //仅一次
    public RepeatMode setOnce() {
        // Clears every day bit, and through select everything above bit 15, leaving only bits 7 to
        // 15 if any were set.
        return setMon(false)
                .setTues(false)
                .setWed(false)
                .setThur(false)
                .setFri(false)
                .setSat(false)
                .setSun(false);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole state is one int, read back in the same order by the Parcel constructor.
        dest.writeInt(this.value);
    }

    public RepeatMode() {
    }

    protected RepeatMode(Parcel in) {
        this.value = in.readInt();
    }

    public static final Parcelable.Creator<RepeatMode> CREATOR = new Parcelable.Creator<RepeatMode>() {
        @Override
        public RepeatMode createFromParcel(Parcel source) {
            return new RepeatMode(source);
        }

        @Override
        public RepeatMode[] newArray(int size) {
            return new RepeatMode[size];
        }
    };

    /**
     * Object.clone gives a new instance holding the same int. Because the class implements
     * Cloneable, the catch branch and the null return are not reached.
     */
    public RepeatMode copy() {
        try {
            return (RepeatMode) clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RepeatMode repeatMode = (RepeatMode) o;
        // Compares the full int, so two modes with the same days but different bits above Sunday
        // are not equal.
        return value == repeatMode.value;
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
