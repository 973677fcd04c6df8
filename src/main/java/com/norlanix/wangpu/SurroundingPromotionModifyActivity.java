package com.norlanix.wangpu;

import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.views.SurroundPromotionCreatModifyView;

/**
 * 修改广告: the ad form in modify mode, filled from the "ITEM_COUNT_KEY" item and saved under
 * its "id".
 */
public class SurroundingPromotionModifyActivity extends SurroundingPromotionReleaseActivity {

	@Override
	protected void initForm(SurroundPromotionCreatModifyView form) {
		form.judgeType(false);
		form.initModify((RemoteService.SurroundPromotionItem) getIntent().getSerializableExtra(
				"ITEM_COUNT_KEY"), getIntent().getIntExtra("id", -1));
		form.initView();
	}
}
