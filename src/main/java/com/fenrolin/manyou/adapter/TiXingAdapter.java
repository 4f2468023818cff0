package com.fenrolin.manyou.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrolin.manyou.R;

import java.util.List;

/**
 * ListView adapter that shows each string of its list as one row of text, reusing row views
 * through their tag.
 */
public class TiXingAdapter extends BaseAdapter {
    private Activity activity;
    private List<String> data;

    public TiXingAdapter(Activity activity, List<String> data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list gives 0, so getView is never called for it.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_tixing, parent, false);
            tv = convertView.findViewById(R.id.tixing_item_tv);
            // The tag holds the TextView itself rather than a holder object, because a row has
            // only this one view to fill.
            convertView.setTag(tv);
        } else {
            tv = (TextView) convertView.getTag();
        }
        tv.setText(data.get(position));
        return convertView;
    }
}
