/*
 * Hosts the home screen: a left drawer whose navigation header holds a paged timeline, and a
 * two-page ViewPager with a PlanListFragment page and a SharedNoteFragment page under a sliding
 * tab strip. onCreateView only looks up views. onViewCreated then loads the first timeline page,
 * wires the five buttons to onClick and builds the pager, so it depends on those lookups. The
 * selected page, kept in currentPage, decides which overflow menu items appear, and those items
 * act on the plan page or create note folders. Timeline paging is shared between onClick and the
 * loadTimeline callbacks through pageNumber and the load-more button's enabled state and label.
 */
package app.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.android.material.navigation.NavigationView;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.note.NewFolderEvent;
import com.zensatra.superplan.bean.model.TimelineBean;
import com.zensatra.superplan.bean.response.MyTimelineRspBean;
import com.zensatra.superplan.db.model.NoteFolder;
import com.zensatra.superplan.netdao.NetDao2;
import com.zensatra.superplan.netdao.NetNoteDao;
import com.zensatra.superplan.utils.DateTimeUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.util.AppPrefs;
import app.util.AppPrefs2;
import app.util.NoteDialogs;
import app.util.Navigator;
import app.util.UiHelper;

import app.note.SnowflakeIdGenerator;

import app.adapter.TimelineAdapter;

import api.constants.MessageKeys;

import app.db.NoteFolderDao;

public class MainFragment extends BaseFragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Static, so every instance shares it and each onCreate replaces it; it holds the plan-message
     * preferences file, opened in private mode.
     */
    private static SharedPreferences prefs;
    private RecyclerView planList;
    private TextView refreshButton;
    private TextView loadMoreButton;
    private DrawerLayout drawerLayout;
    private ImageView moreButton, menuButton;
    /**
     * Read once in onCreate with a default of true; when false, showMoreMenu retitles the
     * show-completed item.
     */
    private boolean showEndedPlans;
    private PopupMenu popupMenu;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private MainPagerAdapter pagerAdapter;
    private ImageView searchButton;
    /**
     * The first pager page, kept so menu actions can create plan groups and sync plans on it; it
     * is only assigned in onViewCreated, so those actions need the view to exist.
     */
    private PlanListFragment planFragment;
    /**
     * Index of the selected pager page, updated in onPageSelected: 0 is the plan page, any other
     * value the notes page, and showMoreMenu picks its items from it.
     */
    private int currentPage = 0;
    /**
     * Titles "My plans" and "My notes"; their count is also the pager's page count, so it has to
     * match the fragment list built in onViewCreated.
     */
    private String[] tabTitles = {"我的计划", "我的笔记"};
    TimelineAdapter timelineAdapter;
    /**
     * The last timeline page requested, starting at 1; the load-more button raises it and onFailed
     * lowers it again when that request fails.
     */
    private int pageNumber = 1;

    /**
     * Creates a fresh adapter each time and requests page 1, so calling it again starts the
     * timeline over.
     */
    private void setupTimeline() {
        timelineAdapter =new TimelineAdapter();
        planList.setLayoutManager(new LinearLayoutManager(getActivity()));
        planList.setAdapter(timelineAdapter);
        pageNumber = 1;
        loadTimeline(pageNumber);

    }

    /**
     * Input callback of the new-plan-group dialog: a non-empty name is handed to the plan page,
     * while an empty one only shows a toast saying the name cannot be empty.
     */
    private void onPlanGroupNamed(MaterialDialog dialog, CharSequence input) {
        //创建计划组
        if (!TextUtils.isEmpty(input)) {
            planFragment.createPlanGroup(String.valueOf(input));
        } else
            UiHelper.showToast("名称不能为空");
    }

    /**
     * Builds a folder with a snowflake id, zero notes and equal create and update times, stores it
     * locally, posts a NewFolderEvent, records the folder update time and then sends the folder to
     * the server with no callback. The event goes out only after the local insert call, so
     * listeners are told once the local write has been issued.
     */
    private void createFolder(String title, int color) {
        NoteFolder folder = new NoteFolder();
        folder.setFolderId(String.valueOf(SnowflakeIdGenerator.getInstance().nextId()));
        folder.setFolderTitle(title);
        folder.setFolderColor(color);
        folder.setNoteCount(0);
        folder.setCreateTime(DateTimeUtils.formatDateTime(System.currentTimeMillis()));
        folder.setUpdateTime(folder.getCreateTime());
        folder.setUserId(AppPrefs2.getUserId());
        new NoteFolderDao(getActivity()).insert(folder);
        EventBus.getDefault().post(new NewFolderEvent());
        AppPrefs.setFolderUpdateTime(DateTimeUtils.now());
        NetNoteDao.newFolder(getActivity(), folder.getFolderId(), folder.getNoteCount(), folder.getFolderTitle(), folder.getFolderColor(), folder.getCreateTime(), folder.getUpdateTime(), null);
    }

    /**
     * Requests one timeline page. The callbacks compare the page they asked for (pageNum) with the
     * shared pageNumber, because a refresh or another tap can change pageNumber while the request
     * is in flight.
     */
    private void loadTimeline(int pageNum) {
        NetDao2.findMyTimeline(getActivity(), pageNum, new NetDao2.OnFindMyTimelineListener() {
            @Override
            public void onFailed(int code, String message) {
                // Marks loading as finished with no more data; the button is re-enabled below so
                // the user can retry by hand.
                timelineAdapter.getLoadMoreModule().loadMoreEnd();
                // Rolls the counter back only when a later page fails and is still the latest
                // request, so the next tap asks for the same page again. For example, if page 3
                // fails, pageNumber drops back to 2 and the next tap requests 3. A failed page 1,
                // or a page overtaken by a refresh, leaves the counter alone.
                if (pageNum > 1 && pageNumber == pageNum) {
                    pageNumber--;
                }
                loadMoreButton.setEnabled(true);
                loadMoreButton.setText("点击加载更多");
            }

            @Override
            public void onSuccess(MyTimelineRspBean rspBean) {
                timelineAdapter.getLoadMoreModule().loadMoreComplete();

                MyTimelineRspBean.BodyEntity body = rspBean.getBody();
                List<TimelineBean> timelinelist = body.getTimelinelist();
                // Enabled here first; the empty-result branches below disable it again.
                loadMoreButton.setEnabled(true);
                loadMoreButton.setText("点击加载更多");
                // Page 1 replaces the list even with a null or empty result, so a refresh clears
                // old entries; an empty first page disables the button with a "no records yet"
                // label.
                if (pageNum==1){
                    if (timelinelist == null || timelinelist.size() <= 0) {
                        loadMoreButton.setEnabled(false);
                        loadMoreButton.setText("暂无任何记录");
                    }
                    timelineAdapter.setList(timelinelist);
                }else {
                    // Later pages append. An empty page marks the end: the button shows "all
                    // loaded" and is disabled, and the adapter's load-more is ended.
                    if (timelinelist != null && timelinelist.size() > 0) {
                        timelineAdapter.addData(timelinelist);
                    }else {
                        loadMoreButton.setText("全部加载完毕");
                        loadMoreButton.setEnabled(false);
                        timelineAdapter.getLoadMoreModule().loadMoreEnd();
                    }
                }
            }
        });

    }


    /**
     * Builds a new popup from one menu resource on each call and shows only the current page's
     * items: group creation and completed plans on page 0, folder creation and templates on the
     * other page.
     */
    private void showMoreMenu(View buttonSource) {
        popupMenu = new PopupMenu(getActivity(), buttonSource);
        MenuInflater inflater = popupMenu.getMenuInflater();
        final Menu m = popupMenu.getMenu();
        inflater.inflate(R.menu.plan_home_more_menu, m);
        MenuItem newPlanGroup = m.findItem(R.id.plan_home_menu_new_group);
        MenuItem showCompletedPlan = m.findItem(R.id.plan_home_menu_show_completed);
        MenuItem newFolder = m.findItem(R.id.plan_home_menu_new_folder);
        MenuItem newNoteTemplate = m.findItem(R.id.plan_home_menu_template);
        if (currentPage == 0) {
            newPlanGroup.setVisible(true);
            showCompletedPlan.setVisible(true);
            newFolder.setVisible(false);
            newNoteTemplate.setVisible(false);
        } else {
            newPlanGroup.setVisible(false);
            showCompletedPlan.setVisible(false);
            newFolder.setVisible(true);
            newNoteTemplate.setVisible(true);
        }
        // Popup menus hide item icons by default; setOptionalIconsVisible on appcompat's
        // MenuBuilder turns them on, and the instanceof check skips this for any other Menu type.
        if (m instanceof MenuBuilder) {
            ((MenuBuilder) m).setOptionalIconsVisible(true);
        }
        popupMenu.setOnMenuItemClickListener(this);
        // When ended plans are hidden, the item is retitled to "show ended plans"; otherwise the
        // title from the menu resource stays.
        if (!showEndedPlans) {
            MenuItem item = m.findItem(R.id.plan_home_menu_show_completed);
            item.setTitle("显示已结束计划");
        }
        popupMenu.show();
    }

    /**
     * Tells BaseFragment that this fragment does not use the event bus; posting an event, as
     * createFolder does, needs no registration.
     */
    @Override
    protected boolean usesEventBus() {
        return false;
    }

    /**
     * drawerLayout is only set in onCreateView, so these helpers do nothing before the view
     * exists.
     */
    public void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Refresh restarts at page 1, which replaces the list on success; the toast appears at
            // once, before any response.
            case R.id.plan_home_refresh:
                pageNumber = 1;
                loadTimeline(pageNumber);
                UiHelper.showToast("已刷新");
                break;
            case R.id.plan_home_load_more:
                // Disabled while the request runs, so repeated taps cannot skip pages; onSuccess
                // or onFailed enables it again.
                loadMoreButton.setEnabled(false);
                loadMoreButton.setText("加载中...");
                // The counter is raised before the request so the callbacks can compare against it
                // and onFailed can roll it back.
                ++pageNumber;
                loadTimeline(pageNumber);
                break;
            case R.id.header_bar_menu_open: {
                // Opens the drawer directly, without openDrawer's null check, because this
                // listener is only set after the view is built.
                drawerLayout.openDrawer(Gravity.LEFT);

            }
            break;
            case R.id.header_bar_menu:
                showMoreMenu(v);
                break;
            case R.id.search_button: {
                // Opens the same template screen as the template menu item.
                Navigator.openShowTemplateNote(getActivity());
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any view is built, since showMoreMenu depends on showEndedPlans.
        prefs = this.getActivity().getSharedPreferences(MessageKeys.planMsg, Context.MODE_PRIVATE);
        showEndedPlans = prefs.getBoolean(MessageKeys.planHomeShowCompletedPlan, true);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment_layout, container, false);
        RelativeLayout toolBar = view.findViewById(R.id.header_bar);
        drawerLayout = view.findViewById(R.id.main_drawer_layout);
        NavigationView navigationView = view.findViewById(R.id.nav_view);
        // The timeline views are looked up under navigationView.getHeaderView(0), not under the fragment root.
        planList = navigationView.getHeaderView(0).findViewById(R.id.plan_list);
        refreshButton = navigationView.getHeaderView(0).findViewById(R.id.plan_home_refresh);
        loadMoreButton = navigationView.getHeaderView(0).findViewById(R.id.plan_home_load_more);
        moreButton = view.findViewById(R.id.header_bar_menu);
        menuButton = view.findViewById(R.id.header_bar_menu_open);
        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.sliding_tabs);
        searchButton = view.findViewById(R.id.search_button);

        return view;
    }

    /**
     * Returns false before the view is built, while drawerLayout is still null.
     */
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns false in every case, reporting the click as not consumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.plan_home_menu_template: {
                Navigator.openShowTemplateNote(getActivity());
            }
            break;
            case R.id.plan_home_menu_new_group: {
                // The dialog starts with an empty input; the entered name is handled in
                // onPlanGroupNamed.
                new MaterialDialog.Builder(getActivity())
                        .title("新建计划组")
                        .backgroundColorRes(R.color.start_dialog_background)
                        .contentColorRes(R.color.start_dialog_content)
                        .input("计划组名称", "", (dialog, input) -> onPlanGroupNamed(dialog, input))
                        .positiveColor(getResources().getColor(R.color.md_cyan_200))
                        .show();
            }
            break;
            case R.id.plan_home_menu_new_folder:
                // The dialog hands back a title and a color, which createFolder stores and
                // uploads.
                NoteDialogs.showNewFolderDialog(getActivity(), (title, color) -> createFolder(title, color));
                break;
            case R.id.plan_home_menu_show_completed:
                // Syncs the plan page; showEndedPlans is not changed here.
                planFragment.syncPlans();
                break;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before the listeners are set, using planList and loadMoreButton found in
        // onCreateView.
        setupTimeline();
        menuButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        loadMoreButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        List<Fragment> fragments = new ArrayList<>();
        // Assigned inline so the menu actions can reach the first page.
        fragments.add(planFragment = new PlanListFragment());
        fragments.add(new SharedNoteFragment());
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the fragment count (2) keeps both pages alive while off screen.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fades the search button in during a swipe away from the plan page. While leaving
                // page 0, the offset runs from 0 to 1, so at the halfway point the alpha is 0.5.
                // From page 1 the button stays fully opaque.
                if (position == 1) {
                    searchButton.setAlpha(1f);
                } else {
                    searchButton.setAlpha(positionOffset);
                }
            }

            @Override
            public void onPageScrollStateChanged(int position) {
                // The value passed here is a scroll state, and 1 is
                // ViewPager.SCROLL_STATE_DRAGGING, so the button becomes visible as soon as a drag
                // starts and the fade above can show.
                if (position == 1) {
                    searchButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Settling on page 0 hides the button; resetting alpha to 0 makes the next fade
                // start from transparent.
                if (position == 0) {
                    searchButton.setVisibility(View.INVISIBLE);
                    searchButton.setAlpha(0f);
                } else {
                    searchButton.setAlpha(1f);
                    searchButton.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    /**
     * Serves fragments from its own list and takes its page count from the titles array, so titles
     * and fragments must have the same length.
     */
    class MainPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private String[] titles;
        List<Fragment> fragments = new ArrayList<>();

        public MainPagerAdapter(FragmentManager fm, List<Fragment> data, String[] titles) {
            super(fm);
            this.titles = titles;
            this.fragments.addAll(data);

        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
