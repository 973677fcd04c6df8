/*
 * Binds portal themes into a GridView, one cell per theme with its preview image and name, and
 * marks one chosen cell with a green background and a check mark. getView reads the chosen
 * position from defaultChooseId, an int that is 0 until setDefaultChooseId runs, so the first cell
 * starts out marked. updateView only repaints two visible cells in place, so the new position also
 * has to go through setDefaultChooseId for cells bound later to agree.
 */
package com.norlanix.wangpu.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlanix.wangpu.R;
import com.norlanix.wangpu.Utils;
import com.norlanix.wangpu.model.RemoteService;

import java.util.List;

public class GridViewPortalThemeAdapter extends BaseAdapter{

	private List<RemoteService.MyPortThemeList> list;
    protected LayoutInflater mInflater;
    private Context ctx;
    private GridView gridView;
    private int defaultChooseId;
    
    public GridViewPortalThemeAdapter(Context context,List<RemoteService.MyPortThemeList> list,GridView mGridView)
    {
        this.list = list;
        this.mInflater=LayoutInflater.from(context);
        this.ctx=context;
        this.gridView =mGridView;
       
    }

    @Override 
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
    	String path = list.get(position).template_overview.toString();
    	View row_view = convertView;
    	
    	
    	LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
    	ViewHolder viewHolder;
        // A new cell is inflated and its views are cached in a ViewHolder kept as its tag; a
        // recycled cell reads that holder back, so findViewById runs once per cell.
        if (convertView == null) {
            row_view = inflator.inflate(R.layout.portal_theme_grid_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imageV = (ImageView) row_view.findViewById(R.id.child_image_v);
            viewHolder.bottomTitle = (TextView) row_view.findViewById(R.id.bottom_title);
            viewHolder.checkImage = (ImageView) row_view.findViewById(R.id.check_image_id);
            viewHolder.imageLayout =(RelativeLayout) row_view.findViewById(R.id.image_layout_id);
            row_view.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) row_view.getTag();
		}
        
        
        
        // Set on every bind, so a recycled cell always shows its image view.
        viewHolder.imageV.setVisibility(View.VISIBLE);
        viewHolder.bottomTitle.setText(list.get(position).name.toString());
        // Cells are recycled, so both branches must set the background and the check mark.
        // Otherwise a reused cell would keep the previous cell's highlight.
        if(position == defaultChooseId)
        {
            viewHolder.imageLayout.setBackgroundColor(Color.rgb(0x25, 0xA7, 0x2F));
            viewHolder.checkImage.setVisibility(View.VISIBLE);
        }else
        {
            viewHolder.imageLayout.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.checkImage.setVisibility(View.GONE);
        }
        
		Utils.ImageLoadHandler(viewHolder.imageV, path, 1);
		return row_view;
	}
	
	public void setDefaultChooseId(int position)
	{
	    this.defaultChooseId = position;
	}
	
    public void updateView(List<Integer> itemIndex) {
        // Child views exist only for visible cells, so a position becomes a child index by
        // subtracting the first visible position: with position 6 first on screen, position 8 is
        // child 2. Both positions must be visible, because getChildAt otherwise returns null and
        // findViewById then throws.
        int visiblePosition = gridView.getFirstVisiblePosition();
        
        View view_last = gridView.getChildAt(itemIndex.get(0) - visiblePosition);//index[0] preSelectedItem
       
        // A fresh holder only gathers the two views to repaint; the holder in the tag is not read.
        ViewHolder holder_last = new ViewHolder();
        holder_last.checkImage = (ImageView) view_last.findViewById(R.id.check_image_id);
        holder_last.imageLayout =(RelativeLayout) view_last.findViewById(R.id.image_layout_id);
        holder_last.checkImage.setVisibility(View.GONE);
        holder_last.imageLayout.setBackgroundColor(Color.TRANSPARENT);
        
        // The second entry is the new choice and gets the same green and check mark that getView
        // gives defaultChooseId.
        View view_select = gridView.getChildAt(itemIndex.get(1) - visiblePosition);
        
        ViewHolder holder_select = new ViewHolder();
        holder_select.checkImage = (ImageView) view_select.findViewById(R.id.check_image_id);
        holder_select.imageLayout =(RelativeLayout) view_select.findViewById(R.id.image_layout_id);

        holder_select.checkImage.setVisibility(View.VISIBLE);
        holder_select.imageLayout.setBackgroundColor(Color.rgb(0x25, 0xA7, 0x2F));
   }

    /**
     * Cached child views of one cell, kept in the cell's tag.
     */
    public class ViewHolder {
		public ImageView imageV;
		public ImageView imageH;
		public TextView bottomTitle;
		public ImageView checkImage;
		public RelativeLayout imageLayout;
	}
}
