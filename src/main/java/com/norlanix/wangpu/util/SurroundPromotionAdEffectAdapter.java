/*
 * Shows one row per surround promotion ad with the site name and four totals (click, pay, pull,
 * view) read from the entry at that position. Rows are inflated once, their TextViews cached in a
 * ViewHolder kept as the row's tag, and reused rows are rebound through that holder.
 */
package com.norlanix.wangpu.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlanix.wangpu.R;
import com.norlanix.wangpu.model.RemoteService;

import java.util.List;

public class SurroundPromotionAdEffectAdapter extends BaseAdapter
{
    /**
     * Stored from the constructor; getView takes its inflater from the parent's context instead.
     */
    private Context ctx;

    private List<RemoteService.SurroundPromotionAd> source;

    public SurroundPromotionAdEffectAdapter(Context ctx,
            List<RemoteService.SurroundPromotionAd> data)
    {
        this.ctx = ctx;
        this.source = data;
    }

    @Override
    public int getCount()
    {
        return source.size();
    }

    /**
     * Returns null for every position; getView reads entries from source directly.
     */
    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater layoutInflate = (LayoutInflater) (parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // The holder made here is only kept for a fresh row; on reuse it is replaced by the one in
        // the row's tag.
        ViewHolder viewHolder = new ViewHolder();
        if (null == convertView)
        {
            convertView = layoutInflate.inflate(
                    R.layout.item_surround_promotion_ad, null);
            viewHolder.title = (TextView) convertView
                    .findViewById(R.id.title_id);
            viewHolder.clickTotal = (TextView) convertView
                    .findViewById(R.id.click_id);
            viewHolder.payTotal = (TextView) convertView
                    .findViewById(R.id.pay_id);
            viewHolder.pullTotal = (TextView) convertView
                    .findViewById(R.id.pull_id);
            viewHolder.viewTotal = (TextView) convertView
                    .findViewById(R.id.view_id);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // All five texts are written on every bind, so a recycled row never shows another ad's
        // figures.
        viewHolder.title.setText(source.get(position).site_cn);
        viewHolder.clickTotal.setText(source.get(position).clickT);
        viewHolder.payTotal.setText(source.get(position).payT);
        viewHolder.pullTotal.setText(source.get(position).pullT);
        viewHolder.viewTotal.setText(source.get(position).viewT);
        return convertView;
    }

    /**
     * Caches the five TextViews of an inflated row.
     */
    public class ViewHolder
    {
        public TextView title;
        public TextView clickTotal;
        public TextView payTotal;
        public TextView pullTotal;
        public TextView viewTotal;
    }
}
