/*
 * Holds one row of the profile activity list: the fly-in data with its event and event category,
 * each with a plain getter and setter. ProfileFragment reads the event when a row is clicked, to
 * open that event's detail screen.
 */
package com.zenbetra.meetin.me;

import com.zenbetra.meetin.http.model.HDFlyinData;
import com.zenbetra.meetin.model.MEvent;
import com.zenbetra.meetin.model.MEventCategory;

public class UserFlyData {
    private HDFlyinData flyinData;
    private MEvent mEvent;
    private MEventCategory mEventCategory;

    public HDFlyinData getFlyinData() {
        return flyinData;
    }

    public void setFlyinData(HDFlyinData flyinData) {
        this.flyinData = flyinData;
    }

    public MEvent getmEvent() {
        return mEvent;
    }

    public void setmEvent(MEvent mEvent) {
        this.mEvent = mEvent;
    }

    public MEventCategory getmEventCategory() {
        return mEventCategory;
    }

    public void setmEventCategory(MEventCategory mEventCategory) {
        this.mEventCategory = mEventCategory;
    }
}
