/*
 * One heating period of a towel rail's program, start and end in minutes after midnight.
 */
package com.zenlavan.chiyun.beans;

public class TowelTrigger {

    private int start;
    private int end;

    public TowelTrigger(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
