/*
 * Binds punch-card entries to rows of one shared layout and uses each entry's isClassfity code to
 * decide which parts of the row appear. Codes 0 and 1 give an action row with an icon and arrow,
 * and codes 2 and 3 give a person row with phone and time, with code 2 also showing a heading
 * strip. getView inflates a row once, caches its views in a ViewHolder kept as the row's tag, and
 * rebinds visibility and text on each call. Name, mobile and checking_at are written to every row
 * whatever its code, so hidden fields still hold the entry's text.
 */
package com.norlanix.wangpu.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlanix.wangpu.R;
import com.norlanix.wangpu.model.RemoteService;

import java.util.List;

public class PunchCardListAdapter extends BaseAdapter
{
    /**
     * Entries bound by position, held by reference as passed to the constructor.
     */
    private List<RemoteService.PunchCard> source;

    /**
     * The context argument is not stored; inflation uses the parent view's context.
     */
    public PunchCardListAdapter(Context ctx, List<RemoteService.PunchCard> itemSource)
    {
        source = itemSource;
    }

    @Override
    public int getCount()
    {
        return source.size();
    }

    @Override
    public Object getItem(int position)
    {
        return source.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        LayoutInflater inflator = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder = null;
        // Only a fresh row runs the nine findViewById lookups; reused rows take the holder from
        // their tag.
        if (convertView == null)
        {
            view = inflator.inflate(R.layout.item_punch_card_list, null);
            viewHolder = new ViewHolder();
            viewHolder.addImageIcon = (ImageView) view
                    .findViewById(R.id.add_image_id);
            viewHolder.name = (TextView) view.findViewById(R.id.name_id);
            viewHolder.phone = (TextView) view
                    .findViewById(R.id.phone_id);
            viewHolder.date = (TextView) view.findViewById(R.id.date_id);
            viewHolder.divideBottom = view
                    .findViewById(R.id.divide_bottom);
            viewHolder.rightArrow = (ImageView) view
                    .findViewById(R.id.right_arrow_id);
            viewHolder.classfityText = (TextView) view.findViewById(R.id.classfity_text);
            viewHolder.divide = view.findViewById(R.id.divide);
            viewHolder.divideTopView = view.findViewById(R.id.divide_top);
            view.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Each handled code sets the visibility of all nine views, so a recycled row shows nothing
        // left over from its earlier entry. Any other code sets none, and the row keeps whatever
        // visibility its previous use left.
        switch (source.get(position).isClassfity)
        {
            // Code 0: action row with the add_employee icon and the bottom divider shown, phone
            // and date hidden.
            case 0:
                viewHolder.classfityText.setVisibility(View.GONE);
                viewHolder.divide.setVisibility(View.GONE);
                viewHolder.divideTopView.setVisibility(View.GONE);
                viewHolder.addImageIcon.setVisibility(View.VISIBLE);
                viewHolder.divideBottom.setVisibility(View.VISIBLE);
                viewHolder.addImageIcon
                        .setImageResource(R.drawable.add_employee);
                viewHolder.name.setVisibility(View.VISIBLE);
                viewHolder.phone.setVisibility(View.GONE);
                viewHolder.date.setVisibility(View.GONE);
                viewHolder.rightArrow.setVisibility(View.VISIBLE);
                break;
            // Code 1 matches code 0 except for the add_from_addr icon and a hidden bottom divider.
            case 1:
                viewHolder.classfityText.setVisibility(View.GONE);
                viewHolder.divide.setVisibility(View.GONE);
                viewHolder.divideTopView.setVisibility(View.GONE);
                viewHolder.addImageIcon.setVisibility(View.VISIBLE);
                viewHolder.divideBottom.setVisibility(View.GONE);
                viewHolder.addImageIcon
                        .setImageResource(R.drawable.add_from_addr);
                viewHolder.name.setVisibility(View.VISIBLE);
                viewHolder.phone.setVisibility(View.GONE);
                viewHolder.date.setVisibility(View.GONE);
                viewHolder.rightArrow.setVisibility(View.VISIBLE);
                break;
            // Code 2: person row with phone and time plus the heading text and both dividers above
            // it. The icon and arrow are hidden, so no image resource is set. classfityText keeps
            // whatever text its layout gives it, since this adapter never writes to it.
            case 2:
                viewHolder.classfityText.setVisibility(View.VISIBLE);
                viewHolder.divide.setVisibility(View.VISIBLE);
                viewHolder.divideTopView.setVisibility(View.VISIBLE);
                viewHolder.addImageIcon.setVisibility(View.GONE);
                viewHolder.divideBottom.setVisibility(View.VISIBLE);
                viewHolder.name.setVisibility(View.VISIBLE);
                viewHolder.phone.setVisibility(View.VISIBLE);
                viewHolder.date.setVisibility(View.VISIBLE);
                viewHolder.rightArrow.setVisibility(View.GONE);
                break;
            // Code 3: the same person row as code 2 but without the heading text and its two
            // dividers.
            case 3:
                viewHolder.classfityText.setVisibility(View.GONE);
                viewHolder.divideTopView.setVisibility(View.GONE);
                viewHolder.divide.setVisibility(View.GONE);
                viewHolder.addImageIcon.setVisibility(View.GONE);
                viewHolder.divideBottom.setVisibility(View.VISIBLE);
                viewHolder.name.setVisibility(View.VISIBLE);
                viewHolder.phone.setVisibility(View.VISIBLE);
                viewHolder.date.setVisibility(View.VISIBLE);
                viewHolder.rightArrow.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Texts are set after visibility for every code, the default branch included.
        viewHolder.name.setText(source.get(position).name);
        viewHolder.phone.setText(source.get(position).mobile);
        viewHolder.date.setText(source.get(position).checking_at);
        return view;
    }

    /**
     * Inner class caching the row's views; one is created per inflated row.
     */
    public class ViewHolder
    {
        public TextView classfityText;
        public View divide;
        public View divideTopView;
        public View divideBottom;
        public TextView name;
        public TextView phone;
        public TextView date;
        public ImageView rightArrow;
        public ImageView addImageIcon;
    }
}
