/*
 * Shows each late-arrival record as a list row with the employee name, the date with a weekday
 * label, and the clock-in and clock-out times, and tints a side bar and the times red by the
 * record's status code. getView builds a row once, caches its views in a ViewHolder stored as the
 * row's tag, and on reuse rebinds colors and text from the list entry at the same position. The
 * list is held by reference, so its size and entries at bind time decide what is shown.
 */
package com.norlanix.wangpu.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlanix.wangpu.R;
import com.norlanix.wangpu.Utils;
import com.norlanix.wangpu.model.RemoteService;

import java.util.List;

public class PunchCardLateDetailsAdapter extends BaseAdapter
{
    /**
     * Context whose resources supply the row colors; the inflater instead comes from the parent
     * view's context.
     */
    private Context ctx;

    /**
     * Entries bound by position; getCount, getItem and getView all read this list.
     */
    private List<RemoteService.EmployeesLateDetails> sourceList;

    /**
     * Keeps both arguments as given; a null list makes getCount throw.
     */
    public PunchCardLateDetailsAdapter(Context context,
            List<RemoteService.EmployeesLateDetails> source)
    {
        ctx = context;
        sourceList = source;
    }

    @Override
    public int getCount()
    {
        return sourceList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return sourceList.get(position);
    }

    /**
     * The id is just the position, so ids shift when entries are inserted or removed.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        LayoutInflater inflator = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder = null;
        // A null convertView means there is no row to reuse, so the layout is inflated and its
        // five views are looked up once; a reused row gets them back from its tag, which avoids
        // findViewById on every bind.
        if (convertView == null)
        {
            // Inflated with no parent, so the row's root layout attributes are not resolved
            // against the list here.
            view = inflator.inflate(R.layout.item_punch_card_late_info, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) view
                    .findViewById(R.id.name_id);
            viewHolder.dateSmall = (TextView) view
                    .findViewById(R.id.date_small_id);
            viewHolder.firstClock = (TextView) view
                    .findViewById(R.id.go_to_work_id);
            viewHolder.lastClock = (TextView) view
                    .findViewById(R.id.off_work_id);
            viewHolder.leftView = view.findViewById(R.id.state_view_id);
            view.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Colors are set on every bind, starting from the normal ones, so a recycled row never keeps
        // the colors of another entry. status must be a decimal integer string, because null or
        // non-numeric text makes parseInt throw. 1 marks both times red, 2 only the clock-in time,
        // and 3 only the clock-out time. Any other value keeps the normal colors.
        viewHolder.leftView.setBackgroundColor(ctx.getResources().getColor(
                R.color.punch_card_state_normal));
        viewHolder.firstClock.setTextColor(ctx.getResources().getColor(
                R.color.punch_card_time));
        viewHolder.lastClock.setTextColor(ctx.getResources().getColor(
                R.color.punch_card_time));
        switch (Integer.parseInt(sourceList.get(position).status))
        {
            case 1:
                viewHolder.leftView.setBackgroundColor(ctx
                        .getResources().getColor(R.color.red));
                viewHolder.firstClock.setTextColor(ctx
                        .getResources().getColor(R.color.red));
                viewHolder.lastClock.setTextColor(ctx
                        .getResources().getColor(R.color.red));
                break;
            case 2:
                viewHolder.leftView.setBackgroundColor(ctx
                        .getResources().getColor(R.color.red));
                viewHolder.firstClock.setTextColor(ctx
                        .getResources().getColor(R.color.red));
                break;
            case 3:
                viewHolder.leftView.setBackgroundColor(ctx
                        .getResources().getColor(R.color.red));
                viewHolder.lastClock.setTextColor(ctx
                        .getResources().getColor(R.color.red));
                break;
            default:
                break;
        }
        viewHolder.name.setText(sourceList.get(position).name);
        // The shown date is sampledate followed by Utils.getWeek's result for the same value in
        // parentheses, with a space before the closing parenthesis.
        viewHolder.dateSmall.setText(sourceList.get(position).sampledate
                + " (" + Utils.getWeek(sourceList.get(position).sampledate)
                + " )");
        // A missing clock time shows a fixed placeholder instead of an empty field; a present one
        // is passed through Utils.strSplit with a space separator and then trimmed.
        if (sourceList.get(position).first_clock_time == null)
        {
            viewHolder.firstClock.setText("无");
        }
        else
        {
            viewHolder.firstClock.setText(Utils.strSplit(false, " ",
                    sourceList.get(position).first_clock_time).trim());
        }
        if (sourceList.get(position).last_clock_time == null)
        {
            viewHolder.lastClock.setText("无");
        }
        else
        {
            viewHolder.lastClock.setText(Utils.strSplit(false, " ",
                    sourceList.get(position).last_clock_time).trim());
        }
        return view;
    }

    /**
     * Inner class holding the row's views so a recycled row is bound without looking them up
     * again.
     */
    public class ViewHolder
    {
        public TextView name;
        public TextView dateSmall;
        public TextView firstClock;
        public TextView lastClock;
        public View leftView;
    }
}
