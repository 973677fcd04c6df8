/*
 * Backs a list with pinned section headers. sections gives the order of section names and
 * customers maps each name to its punch-card entries, so item (section, position) is
 * customers.get(sections.get(section)).get(position). getItemView inflates the shared punch-card
 * row and reshapes it by the entry's isClassfity code, with code 3 turning it into a late-count
 * summary, and getSectionHeaderView shows the section name and the first entry's hour. Every bound
 * row gets click listeners on its three late-count views that open PunchCardLateDetailsActivity
 * with a Type extra of 1, 2 or 3, so the context must be an Activity for those clicks to work.
 */
package com.norlanix.wangpu.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlanix.wangpu.PunchCardLateDetailsActivity;
import com.norlanix.wangpu.R;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.views.TrendsItemView;

import java.util.List;
import java.util.Map;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class PunchCardViewAdapter extends SectionedBaseAdapter
{
    /**
     * Section names in display order; each one must be a key in customers, or the lookups that
     * chain get calls on the map result fail.
     */
    private List<String> sections;

    /**
     * Entries per section name; a section whose list is empty still gets a header.
     */
    private Map<String, List<RemoteService.PunchCard>> customers;

    /**
     * Context used to build the details Intent and, cast to Activity, to start it.
     */
    private Context ctx;

    public PunchCardViewAdapter(Context context, List<String> sections,
            Map<String, List<RemoteService.PunchCard>> customers)
    {
        this.sections = sections;
        this.customers = customers;
        ctx = context;
    }

    @Override
    public Object getItem(int section, int position)
    {
        return customers.get(sections.get(section)).get(position);
    }

    @Override
    public long getItemId(int section, int position)
    {
        return 0;
    }

    @Override
    public int getSectionCount()
    {
        return sections.size();
    }

    /**
     * Size of the list mapped to the section name at this index; e.g. sections ["a", "b"] with two
     * entries under "b" gives 2 for section 1.
     */
    @Override
    public int getCountForSection(int section)
    {
        return customers.get(sections.get(section)).size();
    }

    /**
     * Rows carry no holder, so each bind looks its views up with findViewById again.
     */
    @Override
    public View getItemView(int section, int position, View convertView,
            ViewGroup parent)
    {
        View layout;

        // Reuses convertView when given; otherwise inflates the same row layout the flat
        // punch-card list uses.
        if (convertView == null)
        {
            LayoutInflater inflator = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = inflator
                    .inflate(R.layout.item_punch_card_list, null);
        }
        else
        {
            layout = convertView;
        }
        RemoteService.PunchCard source = customers.get(sections.get(section)).get(position);
        // Codes 0 to 2 hide the late-count block and show the normal row, and code 3 shows only
        // that block. Each handled code sets the visibility of the date layout, icon, bottom
        // divider, name, phone, date, arrow and the relative_item_id container, so a recycled row
        // is fully reset; an unknown code leaves the row as it was last bound.
        switch (source.isClassfity)
        {
            // Code 0: action row with the add_employee icon, arrow and bottom divider; phone and
            // date are hidden but still filled.
            case 0:
                ((LinearLayout) layout.findViewById(R.id.date_layout_id))
                        .setVisibility(View.GONE);
                ((ImageView) layout.findViewById(R.id.add_image_id))
                        .setVisibility(View.VISIBLE);
                layout.findViewById(R.id.divide_bottom).setVisibility(
                        View.VISIBLE);
                ((ImageView) layout.findViewById(R.id.add_image_id))
                        .setImageResource(R.drawable.add_employee);
                ((TextView) layout.findViewById(R.id.name_id))
                        .setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.phone_id))
                        .setVisibility(View.GONE);
                ((TextView) layout.findViewById(R.id.date_id))
                        .setVisibility(View.GONE);
                ((ImageView) layout.findViewById(R.id.right_arrow_id))
                        .setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.name_id))
                        .setText(source.name);
                ((TextView) layout.findViewById(R.id.phone_id))
                        .setText(source.mobile);
                ((TextView) layout.findViewById(R.id.date_id))
                        .setText(source.checking_at);
                ((RelativeLayout) layout.findViewById(R.id.relative_item_id))
                        .setVisibility(View.VISIBLE);
                break;
            // Code 1: like code 0 but with the add_from_addr icon and no bottom divider.
            case 1:
                ((LinearLayout) layout.findViewById(R.id.date_layout_id))
                        .setVisibility(View.GONE);
                ((ImageView) layout.findViewById(R.id.add_image_id))
                        .setVisibility(View.VISIBLE);
                layout.findViewById(R.id.divide_bottom).setVisibility(
                        View.GONE);
                ((ImageView) layout.findViewById(R.id.add_image_id))
                        .setImageResource(R.drawable.add_from_addr);
                ((TextView) layout.findViewById(R.id.name_id))
                        .setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.phone_id))
                        .setVisibility(View.GONE);
                ((TextView) layout.findViewById(R.id.date_id))
                        .setVisibility(View.GONE);
                ((ImageView) layout.findViewById(R.id.right_arrow_id))
                        .setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.name_id))
                        .setText(source.name);
                ((TextView) layout.findViewById(R.id.phone_id))
                        .setText(source.mobile);
                ((TextView) layout.findViewById(R.id.date_id))
                        .setText(source.checking_at);
                ((RelativeLayout) layout.findViewById(R.id.relative_item_id))
                        .setVisibility(View.VISIBLE);
                break;
            // Code 2: person row with name, phone and time shown, icon and arrow hidden.
            case 2:
                ((LinearLayout) layout.findViewById(R.id.date_layout_id))
                        .setVisibility(View.GONE);
                ((ImageView) layout.findViewById(R.id.add_image_id))
                        .setVisibility(View.GONE);
                layout.findViewById(R.id.divide_bottom).setVisibility(
                        View.VISIBLE);
                ((TextView) layout.findViewById(R.id.name_id))
                        .setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.phone_id))
                        .setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.date_id))
                        .setVisibility(View.VISIBLE);
                ((ImageView) layout.findViewById(R.id.right_arrow_id))
                        .setVisibility(View.GONE);
                ((TextView) layout.findViewById(R.id.name_id))
                        .setText(source.name);
                ((TextView) layout.findViewById(R.id.phone_id))
                        .setText(source.mobile);
                ((TextView) layout.findViewById(R.id.date_id))
                        .setText(source.checking_at);
                ((RelativeLayout) layout.findViewById(R.id.relative_item_id))
                        .setVisibility(View.VISIBLE);
                break;
            // Code 3: summary row. Each late count shows "--" when absent and its value otherwise.
            // The normal row content is hidden, its relative_item_id container included, though
            // its texts are still written.
            case 3:
                ((LinearLayout) layout.findViewById(R.id.date_layout_id))
                        .setVisibility(View.VISIBLE);
                // 设置迟到信息
                if (source.late_num_day == null)
                {
                    ((TrendsItemView) layout.findViewById(R.id.late_today_id))
                            .setValue("--");
                }
                else
                {
                    ((TrendsItemView) layout.findViewById(R.id.late_today_id))
                            .setValue(source.late_num_day);
                }
                // 设置迟到信息
                if (source.late_num_this_month == null)
                {
                    ((TrendsItemView) layout.findViewById(R.id.late_month_id))
                            .setValue("--");
                }
                else
                {
                    ((TrendsItemView) layout.findViewById(R.id.late_month_id))
                            .setValue(source.late_num_this_month);
                }
                // 设置迟到信息
                if (source.late_num_last_month == null)
                {
                    ((TrendsItemView) layout.findViewById(R.id.late_before_month_id))
                            .setValue("--");
                }
                else
                {
                    ((TrendsItemView) layout.findViewById(R.id.late_before_month_id))
                            .setValue(source.late_num_last_month);
                }
                ((ImageView) layout.findViewById(R.id.add_image_id))
                        .setVisibility(View.GONE);
                layout.findViewById(R.id.divide_bottom).setVisibility(
                        View.GONE);
                ((ImageView) layout.findViewById(R.id.add_image_id))
                        .setImageResource(R.drawable.add_employee);
                ((TextView) layout.findViewById(R.id.name_id))
                        .setVisibility(View.GONE);
                ((TextView) layout.findViewById(R.id.phone_id))
                        .setVisibility(View.GONE);
                ((TextView) layout.findViewById(R.id.date_id))
                        .setVisibility(View.GONE);
                ((ImageView) layout.findViewById(R.id.right_arrow_id))
                        .setVisibility(View.GONE);
                ((TextView) layout.findViewById(R.id.name_id))
                        .setText(source.name);
                ((TextView) layout.findViewById(R.id.phone_id))
                        .setText(source.mobile);
                ((TextView) layout.findViewById(R.id.date_id))
                        .setText(source.checking_at);
                ((RelativeLayout) layout.findViewById(R.id.relative_item_id))
                        .setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Listeners are set on every bind whatever the code, replacing those from an earlier bind
        // of a recycled row; they only matter while the late-count block is visible.
        installListener(layout);
        return layout;
    }

    /**
     * Wires the three late-count views to open the details screen; the row layout must contain all
     * three views.
     */
    private void installListener(View layout)
    {
        TrendsItemView lateDay = (TrendsItemView) layout
                .findViewById(R.id.late_today_id);
        TrendsItemView lateMonth = (TrendsItemView) layout
                .findViewById(R.id.late_month_id);
        TrendsItemView lateLastMonth = (TrendsItemView) layout
                .findViewById(R.id.late_before_month_id);
        // One Intent per bind is shared by the three listeners. Each listener writes Type just
        // before starting it, so the extra always matches the tapped view: tapping the monthly
        // count after the daily one replaces "1" with "2".
        final Intent intent = new Intent(ctx,
                PunchCardLateDetailsActivity.class);
        lateDay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // ctx is cast to Activity here, so a context that is not an Activity throws
                // ClassCastException on click. The transition override follows startActivity so
                // the slide animation applies to that launch.
                intent.putExtra("Type", "1");
                ((Activity) ctx).startActivity(intent);
                ((Activity) ctx)
                        .overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
            }
        });
        lateMonth.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                intent.putExtra("Type", "2");
                ((Activity) ctx).startActivity(intent);
                ((Activity) ctx)
                        .overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
            }
        });
        lateLastMonth.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                intent.putExtra("Type", "3");
                ((Activity) ctx).startActivity(intent);
                ((Activity) ctx)
                        .overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
            }
        });
    }

    /**
     * Builds the pinned header for a section: its name in textItem and, when the section has
     * entries, the hour of its first entry in data_id.
     */
    @Override
    public View getSectionHeaderView(int section, View convertView,
            ViewGroup parent)
    {
        LinearLayout layout;

        // Reuses convertView as the header; the root of header_item must be a LinearLayout for the
        // cast.
        if (convertView == null)
        {
            LayoutInflater inflator = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflator
                    .inflate(R.layout.header_item, null);
        }
        else
        {
            layout = (LinearLayout) convertView;
        }
        TextView textView;
        // Empty sections skip the lookup, because get(0) would throw on them; they show their
        // name and no hour, so a recycled header keeps nothing of another section.
        if (customers.get(sections.get(section)).size() > 0)
        {
            textView = (TextView) layout.findViewById(R.id.textItem);
            textView.setText(sections.get(section));
            textView = (TextView) layout.findViewById(R.id.data_id);
            // Only the first entry's hour is read; the hours of later entries in the section are
            // not shown.
            textView.setText(customers.get(sections.get(section)).get(0).hour);
        }
        else
        {
            ((TextView) layout.findViewById(R.id.textItem)).setText(sections.get(section));
            ((TextView) layout.findViewById(R.id.data_id)).setText("");
        }
        return layout;
    }
}
