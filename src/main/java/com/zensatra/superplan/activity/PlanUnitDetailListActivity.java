/*
 * Pages through daily updates (plan units), one tab each, where each page is a PlanDetailFragment
 * built from an id in the intent's list and titled with the time from a parallel list of date
 * strings. currentIndex and currentUnit track the shown page: the intent gives their first values,
 * page changes reset them from the fragment, and the menu and share actions reread the unit from
 * the fragment when it is null. The menu item with id action_delete opens the content editor, but
 * only for the user's own units. The share panel sends a web link to a WeChat chat or to the
 * timeline, with the first image as thumbnail when there is one, and a ShareSuccessEvent reports
 * an action to the server.
 */
package com.zensatra.superplan.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.flyco.tablayout.SlidingTabLayout;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.EditPlanUnitContentEvent;
import com.zensatra.superplan.bean.event.ShareSuccessEvent;
import com.zensatra.superplan.db.model.MyImage;
import com.zensatra.superplan.db.model.PlanDetailUnit;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.DateTimeUtils;

import api.constants.ApiUrls;
import api.constants.IntentExtras;

import app.fragment.PlanDetailFragment;
import app.util.AppPrefs2;
import app.util.Navigator;
import app.util.UiHelper;
import app.util.WeChatShare;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 每日动态列表展示，左右滑动查看
 */
public class PlanUnitDetailListActivity extends BaseActivity {
    private PlanPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private Menu optionsMenu;
    /**
     * One fragment per unit id, in intent order, so index i here matches index i in dateTitles.
     */
    private List<PlanDetailFragment> units = new ArrayList<>();
    /**
     * Date strings parallel to units: the first gives the action bar title, and each gives its
     * tab's title.
     */
    private List<String> dateTitles;
    /**
     * Index of the shown page; starts from the intent extra and is updated on every page
     * selection.
     */
    private int currentIndex = 0;
    /**
     * The shown unit. It starts as the intent's serialized unit and may be null, in which case
     * callers read it again from the current fragment.
     */
    private PlanDetailUnit currentUnit;
    /**
     * Set when a share choice shows the progress dialog, and cleared when onStop or a null unit
     * closes it.
     */
    private boolean sharing = false;
    private String shareTitle;
    private PopupWindow sharePopup;

    /**
     * Shows the action_delete item only when the shown unit's user id equals the logged-in user's
     * id; nothing changes while the menu is not yet created or the unit is still null.
     */
    private void refreshDeleteMenu() {
        if(currentUnit == null) {
            // The fragment may not yet have a unit either, which the null check below covers.
            currentUnit = units.get(currentIndex).getPlanDetail();
        }

        if(optionsMenu!=null&&currentUnit!=null) {
            optionsMenu.findItem(R.id.action_delete).setVisible(currentUnit.getUserid().equals(AppPrefs2.getUserId()));
        }
    }

    /**
     * Builds and shows the bottom share panel. Each share choice shows a progress dialog and sets
     * sharing; the dialog is closed in onStop, or at once when there is no unit to share.
     */
    private void showSharePopup() {
        View view = View.inflate(this, R.layout.popup_share, null);
        final LinearLayout wxSessionLayout = view.findViewById(R.id.wxSessionLayout);
        final LinearLayout wxTimelineLayout = view.findViewById(R.id.wxTimelineLayout);
        final LinearLayout otherLayout = view.findViewById(R.id.otherLayout);
        final LinearLayout animatedLayout = view.findViewById(R.id.animatedLayout);

        wxSessionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBaseProgressDialog("分享中...");
                sharing = true;
                if(currentUnit == null) {
                    currentUnit = units.get(currentIndex).getPlanDetail();
                }
                // With no unit to share, the dialog and the popup are closed at once and sharing
                // is cleared.
                if(currentUnit == null) {
                    sharing = false;
                    closeBaseProgressDialog();
                    sharePopup.dismiss();
                    return;
                }
                // The share link is the API base URL plus "planunit.html?planUnitId=" and the unit
                // id, so unit 12 gives baseUrl + "planunit.html?planUnitId=12".
                final String shareUrl = ApiUrls.baseUrl + "planunit.html?planUnitId="+currentUnit.getPlanUnitId();
                if(currentUnit.getImagelist()!=null&&currentUnit.getImagelist().size()>0) {
                    // The first image's small URL is loaded as a bitmap, and the chat share runs
                    // only in onResourceReady once loading finishes; the popup is dismissed right
                    // away.
                    Glide.with(PlanUnitDetailListActivity.this).asBitmap().load(currentUnit.getImagelist().get(0).getImageurl_small()).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // A chat share uses the plan title as the title and the unit content
                            // as the description.
                            WeChatShare.shareWebpageToSession(PlanUnitDetailListActivity.this,shareUrl,resource,currentUnit.getPlantitle(),currentUnit.getContent());
                        }
                    });
                }else {
                    WeChatShare.shareWebpage(PlanUnitDetailListActivity.this,shareUrl,currentUnit.getPlantitle(),currentUnit.getContent());
                }
                sharePopup.dismiss();
            }
        });

        wxTimelineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBaseProgressDialog("分享中...");
                sharing = true;
                if(currentUnit == null) {
                    currentUnit = units.get(currentIndex).getPlanDetail();
                }
                if(currentUnit == null) {
                    sharing = false;
                    closeBaseProgressDialog();
                    sharePopup.dismiss();
                    return;
                }
                final String shareUrl = ApiUrls.baseUrl + "planunit.html?planUnitId="+currentUnit.getPlanUnitId();
                if(currentUnit.getImagelist()!=null&&currentUnit.getImagelist().size()>0) {
                    Glide.with(PlanUnitDetailListActivity.this).asBitmap().load(currentUnit.getImagelist().get(0).getImageurl_small()).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // Unlike the chat share, a timeline share passes the unit content as
                            // both title and description.
                            WeChatShare.shareWebpageToTimeline(PlanUnitDetailListActivity.this,shareUrl,resource,currentUnit.getContent(),currentUnit.getContent());
                        }
                    });
                }else {
                    WeChatShare.shareLinkToTimeline(PlanUnitDetailListActivity.this,shareUrl,currentUnit.getContent(),currentUnit.getContent());
                }
                sharePopup.dismiss();
            }
        });

        otherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBaseProgressDialog("分享中...");
                sharing = true;
                sharePopup.dismiss();

            }
        });

        // Tapping the panel's root plays the slide-out animation on animatedLayout and dismisses
        // the popup when the animation ends; fillAfter keeps the layout at its end position until
        // then.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(PlanUnitDetailListActivity.this, R.anim.tran_bottom_out);
                animation.setFillEnabled(true);
                animation.setFillAfter(true);
                animatedLayout.startAnimation(animation);
                // The listener is attached just after startAnimation, but the animation runs on
                // later frames, so onAnimationEnd still reaches it.
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        sharePopup.dismiss();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });


        // Full-width popup sized to its content; focusable, with a fully transparent background
        // drawable.
        sharePopup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        sharePopup.setAnimationStyle(R.style.popuAnimBottom);
        sharePopup.setFocusable(true);
        sharePopup.setBackgroundDrawable(new ColorDrawable(0x0000));
        int[] windowLoc = new int[2];
        viewPager.getLocationInWindow(windowLoc);
        // Shown in the ViewPager's window at bottom-right gravity with a 10 px x offset.
        sharePopup.showAtLocation(viewPager, Gravity.BOTTOM | Gravity.RIGHT, 10, 0);

        // The whole panel fades in over 200 ms while animatedLayout slides in with tran_bottom_in.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
        alphaAnimation.setDuration(200);
        alphaAnimation.setFillEnabled(true);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(alphaAnimation);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.tran_bottom_in);
        animation.setFillEnabled(true);
        animatedLayout.startAnimation(animation);
    }

    @Subscribe
    public void OnEditPlanUnitContentEvent(EditPlanUnitContentEvent event) {
        // currentUnit must be non-null here. When the edited unit is the shown one, its content
        // and note fields are copied onto it so later edits and shares use the new text.
        if(currentUnit.getPlanUnitId().equals(event.getPlanDetailUnit().getPlanUnitId())) {
            currentUnit.setContent(event.getPlanDetailUnit().getContent());
            currentUnit.setNoteId(event.getPlanDetailUnit().getNoteId());
            currentUnit.setNoteTitle(event.getPlanDetailUnit().getNoteTitle());
        }
    }

    @Override
    protected void initData() {
        // Each id is parsed with Long.parseLong, so a non-numeric id throws NumberFormatException.
        List<String> unitIds = getIntent().getStringArrayListExtra(IntentExtras.planUnitIdList);
        dateTitles = getIntent().getStringArrayListExtra(IntentExtras.planUnitTimeList);
        shareTitle = getIntent().getStringExtra(IntentExtras.calendarContent);
        currentIndex = getIntent().getIntExtra(IntentExtras.currentPageIndex,0);
        currentUnit = (PlanDetailUnit) getIntent().getSerializableExtra(IntentExtras.planUnit);

        for (String id:unitIds) {
            PlanDetailFragment fragment = PlanDetailFragment.newInstance(Long.valueOf(Long.parseLong(id)));
            units.add(fragment);
        }
        pagerAdapter = new PlanPagerAdapter(getSupportFragmentManager(),units);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // The start page is selected before the listener is added, so onPageSelected does not run
        // for it and currentUnit keeps the value from the intent.
        viewPager.setCurrentItem(currentIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                // Swiping replaces the unit with the new page's fragment unit and then updates the
                // menu item's visibility.
                currentUnit = units.get(currentIndex).getPlanDetail();
                refreshDeleteMenu();
            }
        });
    }

    @Override
    protected void initView() {
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
    }

    @Override
    protected void setListener() {}

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        try {
            // The first date string is parsed as yyyy-MM-dd; Calendar.MONTH counts from 0, hence
            // the +1, and the title shows the month and day numbers.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = dateFormat.parse(dateTitles.get(0));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int month = calendar.get(Calendar.MONTH)+1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            actionBar.setTitle("每日动态("+month+"月"+day+"日)");
            if(!TextUtils.isEmpty(shareTitle)) {
                actionBar.setSubtitle(shareTitle);
            }
        }catch (ParseException e) {
            e.printStackTrace();
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected boolean shouldBindEvent() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_plan_unit_detail);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.plan_unit_detail, menu);
        optionsMenu = menu;
        // The edit item is always hidden; the delete item's visibility follows the unit's owner.
        optionsMenu.findItem(R.id.action_edit).setVisible(false);
        refreshDeleteMenu();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // This item opens the content editor for the shown unit, after reloading a null unit and
        // checking that the logged-in user owns it.
        if(id == R.id.action_delete) {
            //不能编辑别人的
            if(currentUnit == null) {
                currentUnit = units.get(currentIndex).getPlanDetail();
            }
            if(currentUnit == null) {
                return true;
            }
            if(!currentUnit.getUserid().equals(AppPrefs2.getUserId())){
                UiHelper.showToast("自己发表的动态才可以编辑");
                return true;
            }
            // The editor gets the unit id, time and current content.
            Navigator.openEditPlanUnitContent(this,currentUnit.getPlanUnitId(),currentUnit.getTime(),currentUnit.getContent());
            return true;
        }else if(id == R.id.action_share) {
            //分享
            showSharePopup();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onShareSuccessEvent(ShareSuccessEvent event) {
        // Reports action code 3 to the server through NetDao.actionDaily, with the ViewPager as
        // the view argument.
        NetDao.actionDaily(this,viewPager,3,null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A share choice leaves the progress dialog open, and it is closed here when the activity
        // stops, such as when another app comes to the front.
        if(sharing) {
            sharing = false;
            closeBaseProgressDialog();
        }
    }

    /**
     * Copies the fragment list into its own ArrayList, so later changes to the activity's list do
     * not change the page count; getItem returns the same fragment instances.
     */
    private class PlanPagerAdapter extends FragmentPagerAdapter {
        List<PlanDetailFragment> units;

        public PlanPagerAdapter(FragmentManager fm,List<PlanDetailFragment> units) {
            super(fm);
            this.units = new ArrayList<>();
            this.units.addAll(units);
        }

        @Override
        public int getCount() {
            return units.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            try {
                String dateTime = dateTitles.get(position);
                // The tab title is the date string parsed to milliseconds and formatted as
                // HH:mm:ss; a ParseException gives an empty title.
                dateTime = DateTimeUtils.formatWithPattern(DateTimeUtils.parseDateTimeMillis(dateTime), "HH:mm:ss");
                return  dateTime;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        public Fragment getItem(int position) {
            return units.get(position);
        }
    }
}
