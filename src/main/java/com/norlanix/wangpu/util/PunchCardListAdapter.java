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

/**
 * A flat list of punch-card entries in which isClassfity picks the form each row takes.
 */
public class PunchCardListAdapter extends BaseAdapter
{
    private List<RemoteService.PunchCard> source;

    /**
     * ctx is not stored; only the item list is kept.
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
        // The row position doubles as the ID, so IDs do not stay stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        LayoutInflater inflator = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolderSecond = null;
        if (convertView == null)
        {
            view = inflator.inflate(R.layout.item_punch_card_list, null);
            viewHolderSecond = new ViewHolder();
            viewHolderSecond.addImageIcon = (ImageView) view
                    .findViewById(R.id.add_image_id);
            viewHolderSecond.name = (TextView) view.findViewById(R.id.name_id);
            viewHolderSecond.phone = (TextView) view
                    .findViewById(R.id.phone_id);
            viewHolderSecond.date = (TextView) view.findViewById(R.id.date_id);
            viewHolderSecond.divideButtom = view
                    .findViewById(R.id.divide_bottom);
            viewHolderSecond.rightArrow = (ImageView) view
                    .findViewById(R.id.right_arrow_id);
            viewHolderSecond.classfityText = (TextView) view.findViewById(R.id.classfity_text);
            viewHolderSecond.divide = view.findViewById(R.id.divide);
            viewHolderSecond.divideTopView = view.findViewById(R.id.divide_top);
            // The holder is stored as the view's tag so that a recycled row can skip the
            // findViewById lookups.
            view.setTag(viewHolderSecond);
        }
        else
        {
            viewHolderSecond = (ViewHolder) view.getTag();
        }
        // Forms 0 and 1 are action rows with an icon and an arrow, and they differ only in the
        // icon and the bottom divider. Form 2 shows name, phone and date together with the header
        // text and dividers. Form 3 is the same as 2 without the header text or top dividers. Any
        // other value leaves the visibilities from the row's earlier binding.
        switch (source.get(position).isClassfity)
        {
            case 0:
                viewHolderSecond.classfityText.setVisibility(View.GONE);
                viewHolderSecond.divide.setVisibility(View.GONE);
                viewHolderSecond.divideTopView.setVisibility(View.GONE);
                viewHolderSecond.addImageIcon.setVisibility(View.VISIBLE);
                viewHolderSecond.divideButtom.setVisibility(View.VISIBLE);
                viewHolderSecond.addImageIcon
                        .setImageResource(R.drawable.add_employee);
                viewHolderSecond.name.setVisibility(View.VISIBLE);
                viewHolderSecond.phone.setVisibility(View.GONE);
                viewHolderSecond.date.setVisibility(View.GONE);
                viewHolderSecond.rightArrow.setVisibility(View.VISIBLE);
                break;
            case 1:
                viewHolderSecond.classfityText.setVisibility(View.GONE);
                viewHolderSecond.divide.setVisibility(View.GONE);
                viewHolderSecond.divideTopView.setVisibility(View.GONE);
                viewHolderSecond.addImageIcon.setVisibility(View.VISIBLE);
                viewHolderSecond.divideButtom.setVisibility(View.GONE);
                viewHolderSecond.addImageIcon
                        .setImageResource(R.drawable.add_from_addr);
                viewHolderSecond.name.setVisibility(View.VISIBLE);
                viewHolderSecond.phone.setVisibility(View.GONE);
                viewHolderSecond.date.setVisibility(View.GONE);
                viewHolderSecond.rightArrow.setVisibility(View.VISIBLE);
                break;
            case 2:
                viewHolderSecond.classfityText.setVisibility(View.VISIBLE);
                viewHolderSecond.divide.setVisibility(View.VISIBLE);
                viewHolderSecond.divideTopView.setVisibility(View.VISIBLE);
                viewHolderSecond.addImageIcon.setVisibility(View.GONE);
                viewHolderSecond.divideButtom.setVisibility(View.VISIBLE);
                viewHolderSecond.name.setVisibility(View.VISIBLE);
                viewHolderSecond.phone.setVisibility(View.VISIBLE);
                viewHolderSecond.date.setVisibility(View.VISIBLE);
                viewHolderSecond.rightArrow.setVisibility(View.GONE);
                break;
            case 3:
                viewHolderSecond.classfityText.setVisibility(View.GONE);
                viewHolderSecond.divideTopView.setVisibility(View.GONE);
                viewHolderSecond.divide.setVisibility(View.GONE);
                viewHolderSecond.addImageIcon.setVisibility(View.GONE);
                viewHolderSecond.divideButtom.setVisibility(View.VISIBLE);
                viewHolderSecond.name.setVisibility(View.VISIBLE);
                viewHolderSecond.phone.setVisibility(View.VISIBLE);
                viewHolderSecond.date.setVisibility(View.VISIBLE);
                viewHolderSecond.rightArrow.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Text is bound for every form, even when the view is hidden, so a recycled row that
        // changes form needs no separate rebinding.
        viewHolderSecond.name.setText(source.get(position).name);
        viewHolderSecond.phone.setText(source.get(position).mobile);
        viewHolderSecond.date.setText(source.get(position).checking_at);
        return view;
    }

    public class ViewHolder
    {
        public TextView classfityText;
        public View divide;
        public View divideTopView;
        public View divideButtom;
        public TextView name;
        public TextView phone;
        public TextView date;
        public ImageView rightArrow;
        public ImageView addImageIcon;
    }
}
