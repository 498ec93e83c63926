/*
 * Crowdfunding detail: replaces the parent's info block with progress, target and raised amounts,
 * backer count and end date, and changes the buy label and the share text. Loading, carousel,
 * collecting and buying are inherited unchanged.
 */
package com.privovex.onepurse.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.utils.DateUtils;
import com.privovex.onepurse.view.RoundProgressBar;

/**
 * 众筹产品详情：进度、目标与已筹金额、支持人数、截止日期；其余（轮播、收藏、评论、分享、购买）同 ProductDetailNewActivity
 */
public class ProductDetailZhongChouActivity extends ProductDetailNewActivity {

	@Override
	protected void showInfo() {
		findViewById(R.id.ll_pdn_zc).setVisibility(View.VISIBLE);
		double total = num(detail.investTotal);
		// The raised amount is the target minus what remains: investTotal 10000 and investSurplus
		// 2500 give 7500.
		double already = total - num(detail.investSurplus);
		((RoundProgressBar) findViewById(R.id.rpb_pdn_zc)).setProgress((int) Math.round(num(detail.investSchedule)));
		((TextView) findViewById(R.id.tv_pdn_zc_amount)).setText("目标" + CommonUtil.getNoZeroString(total) + "元 | 已筹"
				+ CommonUtil.getNoZeroString(already) + "元");
		((TextView) findViewById(R.id.tv_pdn_zc_people)).setText("支持人数：" + (int) num(detail.investPeopleNumber) + "人");
		String endDate = detail.productEndDate;
		try {
			endDate = DateUtils.getOnlyDate(endDate);
		} catch (Exception e) {
			// 不是秒数时原样显示
		}
		((TextView) findViewById(R.id.tv_pdn_zc_end)).setText("截止日期：" + (endDate == null ? "" : endDate));
	}

	@Override
	protected String buyText() {
		return "立即支持";
	}

	@Override
	protected String shareContent() {
		// An empty product note falls back to the app slogan.
		return TextUtils.isEmpty(detail.productNote) ? "纷繁世界一个钱包就够了" : detail.productNote;
	}
}
