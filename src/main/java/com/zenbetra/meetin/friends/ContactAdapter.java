/*
 * Draws contact rows from whatever list is currently set and groups them under initials. getView
 * compares each row's initial with its neighbours to decide whether to show a group letter above
 * it and a divider below it, and search mode turns the letters off. Clicks arrive from the
 * activity already corrected for header rows and open that contact's profile. The chosen-people
 * list starts empty and is exposed both as a list and as a comma-joined name string.
 */
package com.zenbetra.meetin.friends;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.database.model.FriendsModel;
import com.zenbetra.meetin.model.MUser;
import com.zenbetra.meetin.ui.MeetInHeadView;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class ContactAdapter extends BaseAdapter {

    /**
     * Set from outside and kept by reference; the activity swaps it between its full list and its
     * search results.
     */
    private List<FriendsModel> list;

    private List<FriendsModel> listChoose;

    private Context mContext;

    private boolean isInSearchMod = false;

    public ContactAdapter(Context mContext) {
        super();
        this.mContext = mContext;
        listChoose = new LinkedList<>();
    }

    public List<FriendsModel> getList() {
        return list;
    }

    public void setList(List<FriendsModel> list) {
        this.list = list;
    }

    public boolean isInSearchMod() {
        return isInSearchMod;
    }

    public void setInSearchMod(boolean isInSearchMod) {
        this.isInSearchMod = isInSearchMod;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when none is recycled; the holder kept in its tag saves the
        // lookups when it is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.list_contact_item, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.tvGroup = (TextView) convertView.findViewById(R.id.tvGroup);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.vLine = convertView.findViewById(R.id.vLine);
            holder.haadView = (MeetInHeadView) convertView.findViewById(R.id.headView);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        FriendsModel contactInfo = list.get(position);

        // A missing neighbour counts as " ", which getAlpha does not return, so the first row
        // starts a group and the last row draws no divider. For initials A, A, B: row 0 shows A
        // with a divider, row 1 no letter and no divider, row 2 shows B and no divider.
        String currentStr = getAlpha(contactInfo.getSortKey());
        String previousStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1).getSortKey()) : " ";
        String nextStr = (position + 1) < getCount() ? getAlpha(list.get(position + 1).getSortKey()) : " ";
        if (isInSearchMod) {
            holder.tvGroup.setVisibility(View.GONE);
        } else {
            // 如果目前拼音首字母与上一个汉语拼音首字母不同，或第一项
            if (!previousStr.equals(currentStr)) {
                holder.tvGroup.setVisibility(View.VISIBLE);
                holder.tvGroup.setText(currentStr);
            } else {
                holder.tvGroup.setVisibility(View.GONE);
            }
        }
        // 尾部区域
        if (!nextStr.equals(currentStr)) {
            holder.vLine.setVisibility(View.GONE);
        } else {
            holder.vLine.setVisibility(View.VISIBLE);
        }

        // 名字
        holder.tvName.setText(contactInfo.getNickName());
        holder.haadView.setHead(contactInfo.getHeadImgURL());
        holder.haadView.setGender(contactInfo.getGender());
        return convertView;
    }

    /**
     * Returns the upper-cased first non-space character when it is an ASCII letter, else "#": "
     * bob" gives "B", while null, blank or "3x" give "#".
     */
    private String getAlpha(String str) {
        String sortStr = null;
        if (str == null) {
            sortStr = "#";
        } else if (str.trim().length() == 0) {
            sortStr = "#";
        } else {
            char c = str.trim().charAt(0);
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            if (pattern.matcher(c + "").matches()) {
                sortStr = (c + "").toUpperCase();
            } else {
                sortStr = "#";
            }
        }
        return sortStr;
    }

    private class ViewHolder {

        public MeetInHeadView haadView;
        public TextView tvGroup;
        public TextView tvName;
        public View vLine;

    }

    /**
     * position must already exclude header rows, as the activity does before calling.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FriendsModel contactInfo = list.get(position);
        MUser mUser = new MUser(contactInfo);
        MeetInActivityNavigation.startOtherProfileActivity(mContext, mUser, contactInfo.getFly(), contactInfo);
    }

    public List<FriendsModel> getChoosePeople() {
        return listChoose;
    }

    /**
     * Each name is followed by a comma, the last included: Ann and Bo give "Ann,Bo,".
     */
    public String getChoosePeopleInString() {
        StringBuilder sb = new StringBuilder();
        for (FriendsModel contact : listChoose) {
            sb.append(contact.getNickName()).append(",");
        }
        return sb.toString();
    }
}
