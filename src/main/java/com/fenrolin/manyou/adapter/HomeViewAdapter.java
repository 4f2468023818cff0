package com.fenrolin.manyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrolin.manyou.R;
import com.fenrolin.manyou.bean.JiejingBean;
import com.fenrolin.manyou.utils.imageutil.ImageUtil;

import java.util.List;

/**
 * RecyclerView adapter for JiejingBean rows. Each row shows an image loaded through ImageUtil, a
 * name and a zan count. Taps on a row and taps on its count both go to one OnItemClick listener as
 * the row's position, and what they do is left to that listener.
 */
public class HomeViewAdapter extends RecyclerView.Adapter<HomeViewAdapter.ViewHolder> {
    private Context context;
    private List<JiejingBean> dataList;
    private OnItemClick onItemClick;

    public HomeViewAdapter(Context context, List<JiejingBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        JiejingBean bean = dataList.get(position);
        ImageUtil.loadImg(context, bean.getImg_url(), holder.iv);
        holder.nameTv.setText(bean.getJiejing_name());
        // String.valueOf is needed because an int passed to setText would be read as a resource
        // id.
        holder.zanTv.setText(String.valueOf(bean.getZan_count()));
        // An is_shoucang of exactly 1 colours the count blue; 0 or any other value gives
        // gray_text.
        holder.zanTv.setTextColor(ContextCompat.getColor(context, bean.getIs_shoucang() == 1 ? R.color.blue : R.color.gray_text));
        // The listener field is read at click time, so a listener set after binding still receives
        // taps, and while it is null taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) onItemClick.onItemClick(position);
            }
        });
        holder.zanTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) onItemClick.onZanClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached with it.
        return dataList == null ? 0 : dataList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;
        TextView nameTv;
        TextView zanTv;

        ViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.home_item_iv);
            nameTv = itemView.findViewById(R.id.home_item_name);
            zanTv = itemView.findViewById(R.id.home_item_zan_tv);
        }
    }

    public interface OnItemClick {
        void onItemClick(int position);

        void onZanClick(int position);
    }
}
