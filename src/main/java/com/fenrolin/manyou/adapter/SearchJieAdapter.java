package com.fenrolin.manyou.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.fenrolin.manyou.R;

import java.util.List;

/**
 * ListView adapter for AMap PoiItem search results, showing each item's title and snippet in a
 * recycled row. The list starts as null, so no rows show until setData supplies one.
 */
public class SearchJieAdapter extends BaseAdapter {
    private Activity activity;
    private List<PoiItem> data;

    public SearchJieAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<PoiItem> data) {
        // This only replaces the reference; rows change once notifyDataSetChanged runs or the list
        // rebinds. A null list shows no rows.
        this.data = data;
    }

    @Override
    public int getCount() {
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
        ViewHolder holder;
        // A new row view is inflated only when ListView has none to recycle, and the holder kept
        // in the tag saves the findViewById calls on reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_search_jie, parent, false);
            holder = new ViewHolder();
            holder.nameTv = convertView.findViewById(R.id.search_item_name);
            holder.addressTv = convertView.findViewById(R.id.search_item_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PoiItem item = data.get(position);
        holder.nameTv.setText(item.getTitle());
        holder.addressTv.setText(item.getSnippet());
        return convertView;
    }

    private static class ViewHolder {
        TextView nameTv;
        TextView addressTv;
    }
}
