/*
 * Unlike the other responses here, this class does not extend TDDataBase. It keeps its own int
 * type, a more flag and one MSuggestFriAndLikeDatas payload.
 */
package com.zenbetra.meetin.tcp.model;

import com.zenbetra.meetin.model.MSuggestFriAndLikeDatas;

public class TDResSuggestFriAndLike {

    /**
     * Changed only through setType; nothing in this class ties the value to SyncFriendsAndLike.
     */
    private int type;
    private boolean more;
    private MSuggestFriAndLikeDatas datas;

    public MSuggestFriAndLikeDatas getDatas() {
        return datas;
    }

    public void setDatas(MSuggestFriAndLikeDatas datas) {
        this.datas = datas;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
