/*
 * Shows one category of portal templates as a title above a non-scrolling grid. The constructor
 * copies each template's overview_image into a string list, then initView inflates the layout,
 * binds that list to GridViewPortalTemplateMineAdapter and passes grid clicks to the caller's
 * listener.
 */
package com.norlanix.wangpu.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlanix.wangpu.R;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.util.GridViewPortalTemplateMineAdapter;

import java.util.ArrayList;
import java.util.List;

public class PortalNetworkImageItemView extends LinearLayout {
	private Context ctx;
	private List<RemoteService.MyPortalTemplateClassify> gridListSource;
	private TextView textView;
	private String classfityText;
	private MyGridViewNoScroll myGridView;
	private List<String> gridImageOverList;
	private AdapterView.OnItemClickListener onItemClick;
	private GridViewPortalTemplateMineAdapter adapter;

	public PortalNetworkImageItemView(Context context, String classfityText,
			List<RemoteService.MyPortalTemplateClassify> gridListSource,
			AdapterView.OnItemClickListener onItemClick) {
		super(context);
		this.classfityText = classfityText;
		this.gridListSource = gridListSource;
		this.ctx = context;
		this.onItemClick = onItemClick;
		this.gridImageOverList = new ArrayList<String>();
		// One image string per template, in source order; an empty source gives an empty grid.
		for (RemoteService.MyPortalTemplateClassify template : gridListSource) {
			this.gridImageOverList.add(template.overview_image);
		}
		// initView reads gridImageOverList and onItemClick, so it must run after both are set.
		initView();
	}

	/**
	 * Inflates into this view itself, so each call adds another copy of the layout's children.
	 */
	public void initView() {
		LayoutInflater mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.portal_network_add_view_layout, this);
		textView = (TextView) this.findViewById(R.id.network_classfity_text_id);
		myGridView = (MyGridViewNoScroll) this.findViewById(R.id.network_classfity_grid_id);
		adapter = new GridViewPortalTemplateMineAdapter(ctx, gridImageOverList, myGridView);
		myGridView.setAdapter(adapter);
		myGridView.setOnItemClickListener(onItemClick);
		textView.setText(classfityText);
	}
}
