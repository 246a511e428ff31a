/*
 * BaseAdapter over a list of HDSchool that can be replaced, drawing each school as a standard
 * single-line row.
 */
package com.zenbetra.meetin.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbetra.meetin.http.model.HDSchool;

import java.util.List;

/**
 * One row per school, showing its name.
 */
public class SchoolAdapter extends BaseAdapter {

    private Context context;

    private List<HDSchool> list;

    public SchoolAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null empties the list. The rows are refreshed at once.
     */
    public void setList(List<HDSchool> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public HDSchool getItem(int position) {
        // Throws on a null list or on a position out of range; callers go through getCount first.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids change meaning when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are reused. The root of this standard layout is a TextView, which the
            // cast below relies on.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getName());
        return convertView;
    }
}
