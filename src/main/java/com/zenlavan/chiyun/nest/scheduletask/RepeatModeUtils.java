/*
 * Converts between RepeatMode bits and the forms the UI uses: seven-element boolean arrays,
 * position lists ordered Monday to Sunday, and the index of a preset in the repeat mode option
 * list. Display text comes from two string array resources whose order must match these indices:
 * presets at 0 to 2 of the mode list, and day names at 0 to 6 of the week list. Every conversion
 * goes through repeatModeToArray or the day getters, so only the seven day bits matter here.
 */
package com.zenlavan.chiyun.nest.scheduletask;

import android.content.Context;

import com.zenlavan.chiyun.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RepeatModeUtils {

    /**
     * Preset patterns, Monday first and Sunday last, compared with Arrays.equals against the
     * output of repeatModeToArray.
     */
    public static final boolean[] REPEAT_MODE_EVERY_DAY = new boolean[]{true, true, true, true, true, true, true};
    public static final boolean[] REPEAT_MODE_WEEKEND = new boolean[]{false, false, false, false, false, true, true};
    public static final boolean[] REPEAT_MODE_MON_TO_FRI = new boolean[]{true, true, true, true, true, false, false};
    public static final boolean[] REPEAT_MODE_ONCE = new boolean[]{false, false, false, false, false, false, false};

    //自定义项索引
    public static final int INDEX_CUSTOM = 3;

    /**
     * Positions of the presets in the repeat mode option list; the custom entry follows them at
     * INDEX_CUSTOM.
     */
    private static final int INDEX_MON_TO_FRI = 0;
    private static final int INDEX_WEEKEND = 1;
    private static final int INDEX_EVERY_DAY = 2;

    /**
     * Positions in the Monday-first arrays and position lists; they must follow the order of the
     * week name resource.
     */
    private static final int INDEX_MON = 0;
    private static final int INDEX_TUES = 1;
    private static final int INDEX_WED = 2;
    private static final int INDEX_THUR = 3;
    private static final int INDEX_FRI = 4;
    private static final int INDEX_SAT = 5;
    private static final int INDEX_SUN = 6;

    public static List<String> getRepeatModeDisplayTextList(Context context) {
        String[] repeatModeTextList = context.getResources().getStringArray(R.array.repeat_mode_display_default);
        // Arrays.asList wraps the resource array as a fixed-size list, so adding or removing items
        // throws.
        return Arrays.asList(repeatModeTextList);
    }

    public static String[] getRepeatWeekDisplayTextArray(Context context) {
        return context.getResources().getStringArray(R.array.repeat_week_display_default);
    }

    /**
     * Checks the presets in a fixed order and falls back to INDEX_CUSTOM. A mode with no days, or
     * a partial set such as Monday and Wednesday, maps to the custom entry.
     */
    public static int getIndex(RepeatMode repeatMode) {
        boolean[] result = repeatModeToArray(repeatMode);
        if (Arrays.equals(result, REPEAT_MODE_EVERY_DAY)) {
            return INDEX_EVERY_DAY;
        } else if (Arrays.equals(result, REPEAT_MODE_WEEKEND)) {
            return INDEX_WEEKEND;
        } else if (Arrays.equals(result, REPEAT_MODE_MON_TO_FRI)) {
            return INDEX_MON_TO_FRI;
        }
        return INDEX_CUSTOM;
    }

    /**
     * 根据索引获取重复模式
     *
     * @param index 索引
     * @return 重复模式
     */
    public static RepeatMode getRepeatModeByIndex(int index) {
        // Any index other than the three presets, INDEX_CUSTOM included, yields a mode with no
        // days selected.
        switch (index) {
            case INDEX_MON_TO_FRI: {
                return arrayToRepeatMode(REPEAT_MODE_MON_TO_FRI);
            }
            case INDEX_WEEKEND: {
                return arrayToRepeatMode(REPEAT_MODE_WEEKEND);
            }
            case INDEX_EVERY_DAY: {
                return arrayToRepeatMode(REPEAT_MODE_EVERY_DAY);
            }
            default:
                return arrayToRepeatMode(REPEAT_MODE_ONCE);
        }
    }


    /**
     * 重复模式显示文本
     *
     * @param context    context
     * @param repeatMode 重复的模式
     * @return 显示的文本
     */
    public static String getRepeatModeDisplayText(Context context, RepeatMode repeatMode) {
        String[] repeatModeTextList = context.getResources().getStringArray(R.array.repeat_mode_display_default);
        String displayText;
        boolean[] result = repeatModeToArray(repeatMode);
        //根据不同的索引写入不同的文本
        if (Arrays.equals(result, REPEAT_MODE_EVERY_DAY)) {
            displayText = repeatModeTextList[INDEX_EVERY_DAY];
        } else if (Arrays.equals(result, REPEAT_MODE_WEEKEND)) {
            displayText = repeatModeTextList[INDEX_WEEKEND];
        } else if (Arrays.equals(result, REPEAT_MODE_MON_TO_FRI)) {
            displayText = repeatModeTextList[INDEX_MON_TO_FRI];
        } else {
            // A custom set lists day names Monday first, separated by single spaces; Monday and
            // Wednesday give week[0], a space, then week[2].
            String[] repeatDayTextList = context.getResources().getStringArray(R.array.repeat_week_display_default);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < result.length; i++) {
                if (result[i]) {
                    builder.append(repeatDayTextList[i]).append(" ");
                }
            }
            displayText = builder.toString();
            // Drops the trailing space. With no days the builder is empty, lastIndexOf returns -1,
            // and the text stays an empty string.
            int lastSpace = displayText.lastIndexOf(" ");
            if (lastSpace >= 0) {
                displayText = displayText.substring(0, lastSpace);
            }
        }
        return displayText;
    }

    /**
     * 数组转换为重复模式
     *
     * @param array 数组 周一为第一个
     * @return 重复模式
     */
    public static RepeatMode arrayToRepeatMode(boolean[] array) {
        //数组周一为第一个，周日为最后一个
        return new RepeatMode()
                .setMon(array[INDEX_MON])
                .setTues(array[INDEX_TUES])
                .setWed(array[INDEX_WED])
                .setThur(array[INDEX_THUR])
                .setFri(array[INDEX_FRI])
                .setSat(array[INDEX_SAT])
                .setSun(array[INDEX_SUN]);
    }

    /**
     * 转换为数组，周一为第一个
     *
     * @param repeatMode 重复的模式
     * @return boolean[]
     */
    public static boolean[] repeatModeToArray(RepeatMode repeatMode) {
        // Reads only the seven day bits, so bits above Sunday are lost when the array is turned
        // back into a mode.
        return new boolean[]{
                repeatMode.mon(),
                repeatMode.tues(),
                repeatMode.wed(),
                repeatMode.thur(),
                repeatMode.fri(),
                repeatMode.sat(),
                repeatMode.sun()};
    }

    /**
     * 重复模式转为选择项索引集合
     *
     * @param repeatMode 重复模式
     * @return 选择项索引集合，周一为0
     */
    public static ArrayList<Integer> repeatModeToSelectPositionList(RepeatMode repeatMode) {
        // These local positions equal the INDEX_ day constants, so the list round-trips through
        // selectPositionListToRepeatMode.
        final int MON = 0;
        final int TUES = 1;
        final int WED = 2;
        final int THUR = 3;
        final int FRI = 4;
        final int SAT = 5;
        final int SUN = 6;

        // Positions are added in ascending order, Monday first; an empty list means no days.
        ArrayList<Integer> temp = new ArrayList<>();
        if (repeatMode.mon()) {
            temp.add(MON);
        }
        if (repeatMode.tues()) {
            temp.add(TUES);
        }
        if (repeatMode.wed()) {
            temp.add(WED);
        }
        if (repeatMode.thur()) {
            temp.add(THUR);
        }
        if (repeatMode.fri()) {
            temp.add(FRI);
        }
        if (repeatMode.sat()) {
            temp.add(SAT);
        }
        if (repeatMode.sun()) {
            temp.add(SUN);
        }
        return temp;
    }

    /**
     * 选择项索引集合转为重复模式
     *
     * @param positionList 选择项索引集合
     * @return 重复模式
     */
    public static RepeatMode selectPositionListToRepeatMode(ArrayList<Integer> positionList) {
        // Membership test on boxed Integers: duplicates add nothing, values outside 0 to 6 are
        // ignored, and a null list throws.
        return new RepeatMode()
                .setMon(positionList.contains(INDEX_MON))
                .setTues(positionList.contains(INDEX_TUES))
                .setWed(positionList.contains(INDEX_WED))
                .setThur(positionList.contains(INDEX_THUR))
                .setFri(positionList.contains(INDEX_FRI))
                .setSat(positionList.contains(INDEX_SAT))
                .setSun(positionList.contains(INDEX_SUN));
    }
}
