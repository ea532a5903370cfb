/*
 * Hosts the home tab strip: a ViewPager of four or five child fragments linked to a
 * SlidingTabLayout, plus a search entry that opens SearchActivity.
 * AppPrefs.isShowRecommendNoteFragment decides whether a note tab is inserted at index 1, which
 * moves the follow tab from index 2 to 3. setupTabs, the page listener and both event handlers
 * each derive that index from the same pref. EventBus events show or hide a dot on the follow tab,
 * jump to it after a type-2 unit is added, and rebuild all tabs on DiscoverChangeEvent.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.SearchActivity;
import com.zensatra.superplan.bean.event.AddPlanunitEvent;
import com.zensatra.superplan.bean.event.FollowNoteEvent;
import com.zensatra.superplan.bean.event.note.DiscoverChangeEvent;

import app.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainTabFragment extends BaseFragment{

	private SlidingTabLayout tabLayout;
	private ViewPager viewPager;
	private TextView searchView;

	/**
	 * Initial titles only; setupTabs replaces them on every build.
	 */
	private String[] tabTitles = { "计划", "推荐", "关注", "广场"};

	private TabPagerAdapter tabAdapter;
	private ViewPager.OnPageChangeListener pageChangeListener;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main_tab, container, false);
		searchView = rootView.findViewById(R.id.tv_search);
		viewPager = rootView.findViewById(R.id.viewPager);
		tabLayout = rootView.findViewById(R.id.tabLayout);
		return rootView;
	}

	/**
	 * getCount uses the title count while getItem indexes the fragment list, so both must have the
	 * same length. setupTabs builds both from the same flag.
	 */
	class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
		List<Fragment> fragments = new ArrayList<Fragment>();
		private String[] titles;

		public TabPagerAdapter(FragmentManager fm, List<Fragment> myFragments, String[] tabTitles) {
			super(fm);
			titles = tabTitles;
			fragments.addAll(myFragments);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});
		setupTabs();
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Subscribe
	public void onFollowNoteEvent(FollowNoteEvent event) {
		// The follow tab sits at index 2, or at 3 when the note tab is present. The dot is shown
		// while the follow-note count is positive and hidden otherwise.
		int tabIndex = 2;
		if (AppPrefs.isShowRecommendNoteFragment()) {
			tabIndex = 3;
		}

		if (null != viewPager && AppPrefs.getFollowNoteNum() > 0) {
			tabLayout.showDot(tabIndex);
		} else {
			tabLayout.hideMsg(tabIndex);
		}
	}

	@Override
	protected boolean usesEventBus() {
		return true;
	}

	@Subscribe
	public void onAddPlanunitEvent(AddPlanunitEvent event) {
		// Type-2 units are the ones FollowFragment prepends to its feed, so the pager switches to
		// the follow tab where the new unit appears.
		if (event.getPlanDetailUnit().getUnitType() == 2) {
			viewPager.setCurrentItem(AppPrefs.isShowRecommendNoteFragment() ? 3 : 2);
		}
	}

	@Subscribe
	public void onDiscoverChangeEvent(DiscoverChangeEvent event) {
		setupTabs();
	}

	public void setupTabs() {
		boolean isShowRecommendNote = AppPrefs.isShowRecommendNoteFragment();
		if (isShowRecommendNote) {
			tabTitles = new String[]{ "计划", "笔记", "推荐", "关注", "广场"};
		} else {
			tabTitles = new String[]{ "计划", "推荐", "关注", "广场"};
		}

		// The old child fragments are removed synchronously with commitNow before the new adapter
		// is set. Otherwise FragmentPagerAdapter would find them by their position tags and reuse
		// the old pages.
		if (tabAdapter != null) {
			//先把存在的Fragment清除掉
			FragmentManager fragmentManager = getChildFragmentManager();
			if (fragmentManager != null) {
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				for (Fragment fragment : fragmentManager.getFragments()) {
					fragmentTransaction.remove(fragment);
				}
				fragmentTransaction.commitNow();
			}
		}

		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new RecommendPlanFragment());
		if (isShowRecommendNote) {
			fragments.add(new RecommendNoteFragment());
		}
		fragments.add(new RecommendPlanUnitFragment());
		fragments.add(new FollowFragment());
		fragments.add(new SquarePlanFragment());
		tabAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, tabTitles);
		viewPager.setAdapter(tabAdapter);
		// The offscreen limit equals the page count, so every page's fragment stays created while
		// off screen, and FollowFragment keeps receiving events.
		viewPager.setOffscreenPageLimit(fragments.size());
		// 通过setViewPager设置联动
		tabLayout.setViewPager(viewPager);
		tabLayout.notifyDataSetChanged();
		// Opens on the recommend tab, which is index 1 without the note tab and 2 with it.
		viewPager.setCurrentItem(isShowRecommendNote ? 2 : 1);

		// Drops the listener added by the previous setupTabs call so rebuilt tabs don't stack
		// listeners.
		if (pageChangeListener != null) {
			viewPager.removeOnPageChangeListener(pageChangeListener);
		}
		viewPager.addOnPageChangeListener(pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Uses the flag captured when the tabs were built. Selecting the follow tab clears
				// a positive count and posts FollowNoteEvent, which hides the dot in this
				// fragment.
				int tabIndex = 2;
				if (isShowRecommendNote) {
					tabIndex = 3;
				}
				if (arg0 == tabIndex) {
					if (AppPrefs.getFollowNoteNum() > 0) {
						AppPrefs.setFollowNoteNum(0);
						EventBus.getDefault().post(new FollowNoteEvent());
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
	}
}
