/*
 * Shows four wallet history tabs (spending, top-up, income, withdrawal) in a ViewPager linked to a
 * SlidingTabLayout, plus a help menu item that explains the plan income split. The fragments are
 * built once in initData. The adapter takes each title from tabTitles by position, so the two
 * lists must stay in the same order. If either cached pay-plan remind count is above zero, the
 * pager opens on the income tab.
 */
package com.zensatra.superplan.activity.user;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.flyco.tablayout.SlidingTabLayout;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;

import app.ui.wallet.TradeRecordFragment;
import app.ui.wallet.RechargeHistoryFragment;
import app.ui.wallet.WithdrawListFragment;

import java.util.ArrayList;
import java.util.List;

import app.util.AppPrefs;

/**
 * 账户充值/提现 明细界面
 */

public class MyWalletDetailActivity extends BaseActivity {
	private ViewPager viewPager;
	private SlidingTabLayout tabLayout;
	private DetailPagerAdapter pagerAdapter;
	/**
	 * Order matches the fragments added in initData: 0 spending, 1 top-up, 2 income, 3 withdrawal.
	 */
	private String[] tabTitles = new String[]{"消费", "充值", "收入", "提现"};

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_fish_count_detail);
	}

	@Override
	protected void initView() {
		viewPager = findViewById(R.id.mywallet_detail_viewpager);
		tabLayout = findViewById(R.id.mywallet_detail_tabs);
	}

	@Override
	protected void initData() {
		List<Fragment> fragments = new ArrayList<>();
		// TradeRecordFragment is used twice, with argument 0 for the spending tab and 1 for the
		// income tab.
		fragments.add(TradeRecordFragment.newInstance(0));
		fragments.add(new RechargeHistoryFragment());
		fragments.add(TradeRecordFragment.newInstance(1));
		fragments.add(new WithdrawListFragment());
		pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		// Keeps all four pages attached, so switching tabs does not recreate them.
		viewPager.setOffscreenPageLimit(fragments.size());

		tabLayout.setViewPager(viewPager);

		//如果有收入，则马上跳到收入选项卡
		int payplanreminds = AppPrefs.getPayPlanRemindNum();
		int coinPayPlanremindIncomerevord = AppPrefs.getCoinPayPlanRemindNum();
		if (payplanreminds > 0 ||coinPayPlanremindIncomerevord>0) {
			// Index 2 is the income tab.
			viewPager.setCurrentItem(2);
		}
	}

	@Override
	protected void setListener() {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mywalletdetail_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.mywalletdetail_help) {
			new MaterialDialog.Builder(this).backgroundColorRes(R.color.primary_dark)
					.contentColorRes(R.color.dialog_content_text)
					.content("关于收费计划收入所得，平台和用户是3:7的分成比例，平台得3成，用户得7成。")
					.positiveText("确定")
					.positiveColor(getResources().getColor(R.color.dialog_positive_text)).show();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void settingActionBar(ActionBar actionBar) {
		actionBar.setTitle("钱包明细");
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	private class DetailPagerAdapter extends FragmentPagerAdapter {
		List<Fragment> fragments;

		public DetailPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			// Copies the list, so later changes to the caller's list do not change the pages.
			this.fragments = new ArrayList<>();
			this.fragments.addAll(fragments);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// getCount comes from the fragment list, so tabTitles needs at least as many entries
			// or this index goes out of bounds.
			return tabTitles[position];
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}

}
