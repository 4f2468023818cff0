package com.fenrolin.manyou.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenrolin.manyou.R;
import com.fenrolin.manyou.bean.PayBean;

import java.util.List;

/**
 * ListView adapter for PayBean options. Each row shows the name and the price prefixed with ￥. The
 * row at index select gets the guige_select background and the others get guige_normal. Row views
 * are recycled through a holder stored in the view's tag.
 */
public class PayGuiGeAdapter extends BaseAdapter {
    private Activity activity;
    private List<PayBean> data;
    /**
     * This starts at 0, so the first row is highlighted until setSelect is called; an index
     * outside the list highlights no row.
     */
    private int select;

    public PayGuiGeAdapter(Activity activity, List<PayBean> data) {
        this.activity = activity;
        this.data = data;
    }

    public void setSelect(int select) {
        // This only stores the index, and rows take the new colour the next time getView runs for
        // them.
        this.select = select;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_pay_guige, parent, false);
            holder = new ViewHolder();
            holder.lay = convertView.findViewById(R.id.guige_item_lay);
            holder.nameTv = convertView.findViewById(R.id.guige_item_name);
            holder.moneyTv = convertView.findViewById(R.id.guige_item_money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PayBean bean = data.get(position);
        holder.nameTv.setText(bean.getGuige_name());
        holder.moneyTv.setText("￥" + bean.getZhekou_money());
        // The colour is set on every bind, new or recycled, so a reused row never keeps the
        // previous row's highlight.
        holder.lay.setBackgroundColor(ContextCompat.getColor(activity, position == select ? R.color.guige_select : R.color.guige_normal));
        return convertView;
    }

    private static class ViewHolder {
        LinearLayout lay;
        TextView nameTv;
        TextView moneyTv;
    }
}
