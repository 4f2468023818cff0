package com.fenrolin.manyou.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrolin.manyou.R;
import com.fenrolin.manyou.bean.VideoListBean;

import java.util.List;

/**
 * ListView adapter for VideoListBean items that shows only each item's jingdian_name; url_video is
 * not read here.
 */
public class VideoDataAdapter extends BaseAdapter {
    private Activity activity;
    private List<VideoListBean> data;

    public VideoDataAdapter(Activity activity, List<VideoListBean> data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // This returns the whole bean, so callers can reach the fields the row does not display.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView nameTv;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_video, parent, false);
            nameTv = convertView.findViewById(R.id.video_item_name);
            // The TextView is stored directly as the tag, because it is the only view a row
            // updates.
            convertView.setTag(nameTv);
        } else {
            nameTv = (TextView) convertView.getTag();
        }
        nameTv.setText(data.get(position).getJingdian_name());
        return convertView;
    }
}
