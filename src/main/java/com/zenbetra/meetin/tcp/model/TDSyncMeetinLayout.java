/*
 * Events section of TDResSync. All four fields are null or 0 until their setters run, and the
 * getters return the stored references as they are.
 */
package com.zenbetra.meetin.tcp.model;

import com.zenbetra.meetin.model.MEvent;
import com.zenbetra.meetin.model.MEventCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The events section of TDResSync: the event categories (types), the events (actives) and their
 * layout, with its version.
 */
public class TDSyncMeetinLayout {

    /**
     * Starts at 0 until set, like every other version field in these models.
     */
    private int version;
    private ArrayList<MEventCategory> types;
    private ArrayList<MEvent> actives;
    /**
     * A list of maps, each map going from an Integer key to an ArrayList of Integers. Nothing here
     * checks for a null list, an empty map or a missing key.
     */
    private List<Map<Integer, ArrayList<Integer>>> layout;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public ArrayList<MEventCategory> getTypes() {
        return types;
    }

    public void setTypes(ArrayList<MEventCategory> types) {
        this.types = types;
    }

    public ArrayList<MEvent> getActives() {
        return actives;
    }

    public void setActives(ArrayList<MEvent> actives) {
        this.actives = actives;
    }

    public List<Map<Integer, ArrayList<Integer>>> getLayout() {
        return layout;
    }

    public void setLayout(List<Map<Integer, ArrayList<Integer>>> layout) {
        this.layout = layout;
    }
}
