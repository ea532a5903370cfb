/*
 * Shows a full-screen pager of the calendar days passed in the intent, one page per day, each with
 * a note field and a to-do list. Page views are inflated once into pageViews and bound by
 * CalendarPagerAdapter.instantiateItem, and the page-change listener fills a page's list from the
 * day's cache or through NetDao. Saved notes and new to-do items go to the server through NetDao;
 * on a response code of "1" they are announced on the default EventBus. The pager slides up from
 * below the screen on open and slides down before finish, which turns off the system transition.
 */
package com.zensatra.superplan.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.flyco.tablayout.SlidingTabLayout;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.CalendarUpdateEvent;
import com.zensatra.superplan.bean.event.EditTodoListEvent;
import com.zensatra.superplan.bean.response.AddPlanTodoListRspBean;
import com.zensatra.superplan.bean.response.PlanToDoListRspBean;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.netdao.CalendarDay;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.netdao.TodoListItem;
import com.zensatra.superplan.utils.CommonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.adapter.TodoListAdapter;
import app.adapter.TodoListAdapter2;
import api.constants.IntentExtras;
import statusbar.StatusBarUtils;
import app.util.NoteDialogs;
import app.util.PlanCalendarUtil;
import app.util.UiHelper;

/**
 * Expects the intent to carry a non-null day list under IntentExtras.planCalendarDays, since
 * onCreate reads its size at once.
 */
public class BrowseCalendarActivity extends Activity {

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private CalendarPagerAdapter adapter;
    /**
     * Package-private, so CopyYesterdayConfirmCallback can read it through its activity field.
     * Index i here, index i of pageViews and pager position i all refer to the same day.
     */
    List<CalendarDay> calendarDays;
    private int startIndex = 0;
    /**
     * One view per day, filled once by inflatePages. The adapter and the page listener both look
     * views up here by position instead of inflating them again.
     */
    private List<View> pageViews = new ArrayList<>();
    /**
     * Defaults to false here, but onCreate replaces it with the intent extra, which defaults to
     * true.
     */
    private boolean editable = false;
    /**
     * Filled by setTodayDate with the year, a one-based month and the day of month;
     * instantiateItem compares each day against it to choose the highlighted frame.
     */
    private CalendarDay today = new CalendarDay();

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 removes the system window animation, so the slide from closeWithAnimation
        // is the only visible exit.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish at once; finish is called from the slide-out animation's end
        // listener.
        closeWithAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.NoteTheme);
        setContentView(R.layout.activity_browse_calendar);

        // Must run before pages are bound, because instantiateItem compares each day with
        // this.today.
        this.setTodayDate();

        calendarDays = getIntent().getParcelableArrayListExtra(IntentExtras.planCalendarDays);
        startIndex = getIntent().getIntExtra(IntentExtras.currentPageIndex, 0);
        editable = getIntent().getBooleanExtra(IntentExtras.planEditable, true);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tablayout);

        viewPager.setPageMargin(this.getResources().getDimensionPixelSize(R.dimen.view_pager_margin));
        // A limit equal to the number of days keeps every page within reach of the current one,
        // which covers all pages, so the pager does not tear pages down while swiping.
        viewPager.setOffscreenPageLimit(calendarDays.size());

        adapter = new CalendarPagerAdapter();
        viewPager.setAdapter(adapter);
        // The tab strip reads its titles from the adapter, and each title is "*".
        tabLayout.setViewPager(viewPager);
        // The page listener is added later in onCreate, so this first selection does not reach
        // onPageSelected; the first page's list is loaded by instantiateItem instead.
        viewPager.setCurrentItem(startIndex);

        //设置状态栏颜色
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT);

        // Fills pageViews, which instantiateItem and onPageSelected index by position.
        inflatePages();
        this.setupPageListener();

        // Slides the pager from one screen height below into place. For example, with a screen
        // height of 1920 px, translationY goes from 1920 to 0 over 200 ms after a 200 ms delay.
        ObjectAnimator enterAnim = ObjectAnimator.ofFloat(viewPager, "translationY",
                new float[] { CommonUtils.getScreenHeight(this), 0f });
        enterAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Visibility is switched on only when the slide actually begins, after the start
                // delay.
                viewPager.setVisibility(View.VISIBLE);
            }
        });
        enterAnim.setDuration(200);
        enterAnim.setStartDelay(200);
        enterAnim.setInterpolator(new DecelerateInterpolator());
        enterAnim.start();
    }

    /**
     * Content comes from a trimmed EditText, so it is never null; day.getContent() may be null.
     */
    private void saveContent(String content, final CalendarDay day) {
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(day.getContent())) {
            // 两者都为空， 不用保存
            return;
        }

        // Reached only when at least one side is non-empty. For example, old null and new ""
        // returned above; old "a" and new "a" return here; old "a" and new "b" go on to the
        // request.
        if (content.equals(day.getContent())) {
            // 内容未改变
            return;
        }

        // The day is updated locally before the request, and the old text is put back when the
        // request fails. The CalendarUpdateEvent is posted only on success.
        final String oldContent = day.getContent();
        day.setContent(content);
        NetDao.addCalendarDay(this, day, new NetDao.OnRequestDataListener() {
            @Override
            public void onFailed(int errorCode, String msg) {
                // 网络错误
                day.setContent(oldContent);
                Toast.makeText(BrowseCalendarActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(RequestData data) {
                // The server message is shown for every response that arrives, whether or not the
                // code marks success.
                UiHelper.showToast(data.getBody().getMessage());
                // Only the code "1" counts as success; any other code rolls the day back just as a
                // network failure does.
                if (!"1".equals(data.getBody().getCode())) {
                    day.setContent(oldContent);
                    return;
                }
                CalendarUpdateEvent calendarUpdateEvent = new CalendarUpdateEvent();
                calendarUpdateEvent.setCalendarDay(day);
                EventBus.getDefault().post(calendarUpdateEvent);
            }
        });
    }

    /**
     * Adds one item for the given plan and date. On code "1" it inserts the item from the response
     * body, not one built locally, at the top of the page's list and posts an EditTodoListEvent.
     */
    final void addTodoItem(Long planId, String datetime, String content, final TodoListAdapter2 todoListAdapter) {
        NetDao.addPlanTodoList(this, planId, datetime, content, new NetDao.OnAddPlanTodoListListener() {
            @Override
            public void onFailed(int errorCode, String msg) {
                // 网络错误
                Toast.makeText(BrowseCalendarActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(AddPlanTodoListRspBean rspBean) {
                if ("1".equals(rspBean.getBody().getCode())) {
                    todoListAdapter.addData(0, rspBean.getBody().getTodoListItem());
                    // 发出通知
                    EditTodoListEvent editTodoListEvent = new EditTodoListEvent();
                    // Action type 0 is what both add paths in this class set for a newly added
                    // item.
                    editTodoListEvent.setActionType(0);
                    editTodoListEvent.setItem(rspBean.getBody().getTodoListItem());
                    EventBus.getDefault().post(editTodoListEvent);
                } else {
                    UiHelper.showToast("添加失败, 请重试");
                }
            }
        });
    }

    /**
     * Wraps one add request in an Observable that emits the server's item on code "1". A network
     * failure or another code shows a toast and emits nothing, so that item is left out of the
     * copy.
     */
    private Observable<TodoListItem> createAddTodoObservable(final TodoListItem toDoListItem, final String datetime) {
        return Observable.create(new ObservableOnSubscribe<TodoListItem>() {

            @Override
            public void subscribe(final ObservableEmitter<TodoListItem> emitter) throws Exception {
                // Takes the plan id and text from the source item but uses the target datetime,
                // which is how another day's item is copied onto this date.
                NetDao.addPlanTodoList(BrowseCalendarActivity.this, toDoListItem.getPlanid(), datetime, toDoListItem.getContent(), new NetDao.OnAddPlanTodoListListener() {
                    @Override
                    public void onFailed(int errorCode, String msg) {
                        // 网络错误
                        Toast.makeText(BrowseCalendarActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(AddPlanTodoListRspBean rspBean) {
                        if ("1".equals(rspBean.getBody().getCode())) {
                            // This emission reaches copyTodoList's subscriber, which inserts the
                            // item on the main thread.
                            emitter.onNext(rspBean.getBody().getTodoListItem());
                            // 发出通知
                            EditTodoListEvent editTodoListEvent = new EditTodoListEvent();
                            editTodoListEvent.setActionType(0);
                            editTodoListEvent.setItem(rspBean.getBody().getTodoListItem());
                            EventBus.getDefault().post(editTodoListEvent);
                        } else {
                            UiHelper.showToast("添加失败, 请重试");
                        }
                    }
                });
            }
        });
    }

    /**
     * Copies a list of items onto dateDay, one add request per item. The source is reversed and
     * each result is inserted at index 0, so results arriving in request order rebuild the source
     * order. For example, [A, B, C] is requested as C, B, A; inserting at the top gives C, then B
     * C, then A B C.
     */
    final void copyTodoList(List<TodoListItem> todoList, final String dateDay, final TodoListAdapter2 todoListAdapter) {
        // Arrays.asList over an array of nulls gives a fixed-size list as long as the source,
        // which Collections.copy needs. Working on this copy keeps the reverse from reordering the
        // caller's list, which is the day's cached items.
        final List<TodoListItem> copedList = Arrays.asList(new TodoListItem[todoList.size()]);
        Collections.copy(copedList, todoList);
        Collections.reverse(copedList);
        Observable.fromIterable(copedList)
                .flatMap(new Function<TodoListItem, ObservableSource<TodoListItem>>() {
                    @Override
                    public ObservableSource<TodoListItem> apply(TodoListItem item) throws Exception {
                        // subscribeOn puts this mapper on an io thread, where the 300 ms sleep
                        // spaces the requests out without blocking the UI. Three items add about
                        // 900 ms of delay in total.
                        Thread.sleep(300);
                        return createAddTodoObservable(item, dateDay);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TodoListItem>() {
                    @Override
                    public void accept(TodoListItem item) throws Exception {
                        // observeOn moves this onto the main thread before the RecyclerView
                        // adapter is touched.
                        todoListAdapter.addData(0, item);
                    }
                });
    }

    /**
     * Mirrors the enter slide, from 0 down to one screen height with no start delay, and finishes
     * the activity when the animation ends.
     */
    private void closeWithAnimation() {
        ObjectAnimator outAnim = ObjectAnimator.ofFloat(viewPager, "translationY",
                new float[] { 0f, CommonUtils.getScreenHeight(this) });
        outAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                BrowseCalendarActivity.this.finish();
            }
        });
        outAnim.setDuration(200);
        outAnim.setInterpolator(new DecelerateInterpolator());
        outAnim.start();
    }

    /**
     * The local Date shadows the field, so the field is reached through this.today.
     */
    private void setTodayDate() {
        Date today = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        this.today.setYear(calendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, hence the +1; March reads as 2 and is stored as 3.
        this.today.setMonth(calendar.get(Calendar.MONTH) + 1);
        this.today.setDay(calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void inflatePages() {
        for (int i = 0; i < calendarDays.size(); i++) {
            // Inflated with no parent; instantiateItem attaches each view to the pager container
            // later.
            View pageView = View.inflate(this, R.layout.page_daycontent, null);
            this.pageViews.add(pageView);
        }
    }

    /**
     * Only onPageSelected does work. It refreshes the selected page's list from the day's cache or
     * from the server.
     */
    private void setupPageListener() {
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // The RecyclerView's adapter is set in instantiateItem, so this relies on the
                // selected page having been instantiated.
                View pageView = pageViews.get(position);
                final CalendarDay tmpCalendar = calendarDays.get(position);
                RecyclerView todoListRecyclerView = pageView.findViewById(R.id.recycler_view_todo);
                final TodoListAdapter2 todoListAdapter = (TodoListAdapter2) todoListRecyclerView.getAdapter();
                // Only a null list triggers a request here. An empty list counts as cached and is
                // shown as is, unlike instantiateItem, which also refetches an empty list.
                if (tmpCalendar.getTodoListItems() == null) {
                    String year = tmpCalendar.getYear() + "";
                    // Pads month and day to two digits; month 3 and day 7 become "03" and "07",
                    // joined with the year as year-03-07.
                    String month = tmpCalendar.getMonth() < 10 ? "0"+tmpCalendar.getMonth() : tmpCalendar.getMonth()+"";
                    String day = tmpCalendar.getDay() < 10 ? "0"+tmpCalendar.getDay() : tmpCalendar.getDay()+"";
                    NetDao.findPlanTodoListOfDay(BrowseCalendarActivity.this, tmpCalendar.getPlanid(), year+"-"+month+"-"+day, new NetDao.OnFindDayTodoListListListener() {
                        @Override
                        public void onFailed(int errorCode, String msg) {
                            Toast.makeText(BrowseCalendarActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(PlanToDoListRspBean rspBean) {
                            if ("1".equals(rspBean.getBody().getCode())) {
                                todoListAdapter.setList(rspBean.getBody().getToDolist());
                                // Caching the list on the day lets later selections of this page
                                // skip the request.
                                tmpCalendar.setTodoListItems(rspBean.getBody().getToDolist());
                            }
                        }
                    });
                } else {
                    todoListAdapter.setList(tmpCalendar.getTodoListItems());
                }
            }
        });
    }

    /**
     * Treats the previous page as yesterday. Index 0 has no previous page and only shows a toast;
     * otherwise yesterday's list is fetched by its own date string.
     */
    private void copyYesterdayTodoList(int currentPageIndex, final TodoListAdapter2 todoListAdapter) {
        final int yesterdayIndex = currentPageIndex - 1;
        if (yesterdayIndex < 0) {
            // 没有昨天，这是第一天
            UiHelper.showToast("这是第一天，无法复制昨天的清单");
        } else {
            final CalendarDay yesterday = this.calendarDays.get(yesterdayIndex);
            String yesterdayDayDate = yesterday.getDateDay();
            // 复制到当前页的日期
            NetDao.findPlanTodoListOfDay(this, yesterday.getPlanid(), yesterdayDayDate,
                    new CopyYesterdayTodoCallback(this, yesterday, currentPageIndex, todoListAdapter));
        }
    }

    /**
     * Carries the state for a two-step copy: fetch the previous day's list, show it in a confirm
     * dialog, then copy it. Here day is the source day and position is the target page.
     */
    class CopyYesterdayTodoCallback implements NetDao.OnFindDayTodoListListListener {
        final BrowseCalendarActivity activity;
        final CalendarDay day;
        final int position;
        final TodoListAdapter2 todoAdapter;

        CopyYesterdayTodoCallback(BrowseCalendarActivity activity, CalendarDay day, int position, TodoListAdapter2 todoAdapter) {
            this.activity = activity;
            this.day = day;
            this.position = position;
            this.todoAdapter = todoAdapter;
        }

        /**
         * Failures are ignored here and no dialog appears.
         */
        @Override
        public void onFailed(int errorCode, String msg) {
            // 网络错误
        }

        @Override
        public void onSuccess(PlanToDoListRspBean rspBean) {
            if ("1".equals(rspBean.getBody().getCode())) {
                // The fetched list replaces the cache on the source day, so the confirm step
                // copies exactly the list shown in the dialog.
                day.setTodoListItems(rspBean.getBody().getToDolist());
                TodoListAdapter tmpAdapter = new TodoListAdapter(day.getTodoListItems());
                new MaterialDialog.Builder(activity)
                        .title("复制昨天待办清单")
                        .adapter(tmpAdapter, new LinearLayoutManager(activity))
                        .negativeText("取消")
                        .positiveText("确定")
                        .onPositive(new CopyYesterdayConfirmCallback(this))
                        .build()
                        .show();
            }
        }

        /**
         * Runs only on the positive button; the negative button just closes the dialog.
         */
        class CopyYesterdayConfirmCallback implements MaterialDialog.SingleButtonCallback {
            final CopyYesterdayTodoCallback callback;

            CopyYesterdayConfirmCallback(CopyYesterdayTodoCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The target date is taken from the page at position, not from the source day, so
                // the items land on the page that asked for the copy.
                callback.activity.copyTodoList(callback.day.getTodoListItems(), callback.activity.calendarDays.get(callback.position).getDateDay(), callback.todoAdapter);
            }
        }
    }

    /**
     * Binds the views inflated in pageViews rather than creating views, so getCount and
     * pageViews.size() must stay equal.
     */
    class CalendarPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. It stays in pageViews, so a later instantiateItem adds the
            // same view again.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return BrowseCalendarActivity.this.calendarDays.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "*";
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View pageView = BrowseCalendarActivity.this.pageViews.get(position);
            ImageView close = pageView.findViewById(R.id.calendar_close);
            TextView titleDate = pageView.findViewById(R.id.calendar_date);
            final EditText contentEnsure = pageView.findViewById(R.id.edit_content);
            final TextView editContent = pageView.findViewById(R.id.calendar_status);
            LinearLayout mainFrame = pageView.findViewById(R.id.main_frame);
            final CalendarDay tmpCalendar = calendarDays.get(position);
            titleDate.setText(tmpCalendar.getMonth() + "月" + tmpCalendar.getDay() + "日");
            final TextView tvAddTodo = pageView.findViewById(R.id.tv_add_todo);
            // A read-only browse hides both the edit toggle and the add-to-do button.
            if (!BrowseCalendarActivity.this.editable) {
                editContent.setVisibility(View.GONE);
                tvAddTodo.setVisibility(View.GONE);
            } else {
                tvAddTodo.setVisibility(View.VISIBLE);
                editContent.setVisibility(View.VISIBLE);
            }
            // 初始值
            if (!TextUtils.isEmpty(tmpCalendar.getContent())) {
                contentEnsure.setText(tmpCalendar.getContent());
                contentEnsure.setTextColor(BrowseCalendarActivity.this.getResources().getColor(R.color.colorTextBlack));
            }
            // Chooses the highlighted frame by CalendarDay.equals against this.today. The add rule
            // further down uses compare against PlanCalendarUtil.getToday() instead.
            if (tmpCalendar.equals(BrowseCalendarActivity.this.today)) {
                mainFrame.setBackgroundResource(R.drawable.page_frame_content);
            } else {
                mainFrame.setBackgroundResource(R.drawable.page_frame);
            }
            contentEnsure.setHint("<空>");
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //关闭当前界面
                    BrowseCalendarActivity.this.closeWithAnimation();
                }
            });
            // The button's own label stores the state: the start-edit label means viewing, so a
            // click enables the field; any other label means editing, so a click saves.
            editContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 在编辑与保存之间切换
                    if ("开始编辑".equals(editContent.getText().toString().trim())) {
                        contentEnsure.setEnabled(true);
                        contentEnsure.setHint("简单说下今天要完成的任务");
                        editContent.setText("保存");
                        editContent.setBackgroundResource(R.drawable.btn_save_selector);
                        editContent.setTextColor(BrowseCalendarActivity.this.getResources().getColor(R.color.white));
                    } else {
                        // The field is disabled and the label reset before saveContent runs, so
                        // the page is back in view mode while the request is in flight.
                        contentEnsure.setEnabled(false);
                        editContent.setText("开始编辑");
                        contentEnsure.setHint("<空>");
                        editContent.setTextColor(BrowseCalendarActivity.this.getResources().getColor(R.color.colorTextGray));
                        editContent.setBackground(null);
                        String content = contentEnsure.getText().toString().trim();
                        //保存
                        BrowseCalendarActivity.this.saveContent(content, tmpCalendar);
                    }
                }
            });
            // Tapping outside the card closes the pager with the same slide as back.
            pageView.findViewById(R.id.outside).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BrowseCalendarActivity.this.closeWithAnimation();
                }
            });
            // An empty listener makes the card clickable, so taps on it are handled here and do
            // nothing.
            mainFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Attaches the view inflated in inflatePages; destroyItem detaches it again.
            container.addView(pageView);
            RecyclerView todoListRecyclerView = pageView.findViewById(R.id.recycler_view_todo);
            // Starts with a null list; one of the two loads below fills it.
            final TodoListAdapter2 todoListAdapter = new TodoListAdapter2(null, true);
            final View copyYesterdayTodoView = View.inflate(BrowseCalendarActivity.this, R.layout.view_copy_yesterday_todo, null);
            todoListRecyclerView.setLayoutManager(new LinearLayoutManager(BrowseCalendarActivity.this));
            todoListRecyclerView.setAdapter(todoListAdapter);

            // Only today's page may add to-do items. Other days hide the button, and its listener
            // shows a toast if it is reached anyway.
            boolean isCurrentDay = tmpCalendar.compare(PlanCalendarUtil.getToday());
            if (!isCurrentDay) {
                // 如果所选是过去的日子就不能再添加待办清单了
                tvAddTodo.setVisibility(View.GONE);
            } else {
                // The copy-yesterday header is added only on today's page and only in editable
                // mode.
                if (editable) {
                    todoListAdapter.addHeaderView(copyYesterdayTodoView);
                }
            }

            tvAddTodo.setOnClickListener(new AddTodoClickListener(this, isCurrentDay, tmpCalendar, todoListAdapter));
            // Unlike onPageSelected, an empty cached list is also refetched here.
            if (tmpCalendar.getTodoListItems() == null || tmpCalendar.getTodoListItems().size() == 0) {
                String year = tmpCalendar.getYear() + "";
                String month = tmpCalendar.getMonth() < 10 ? "0"+tmpCalendar.getMonth() : tmpCalendar.getMonth()+"";
                String day = tmpCalendar.getDay() < 10 ? "0"+tmpCalendar.getDay() : tmpCalendar.getDay()+"";
                NetDao.findPlanTodoListOfDay(BrowseCalendarActivity.this, tmpCalendar.getPlanid(), year + "-" + month + "-" + day, new NetDao.OnFindDayTodoListListListener() {
                    @Override
                    public void onFailed(int errorCode, String msg) {
                        // 网络错误
                    }

                    @Override
                    public void onSuccess(PlanToDoListRspBean rspBean) {
                        if ("1".equals(rspBean.getBody().getCode())) {
                            todoListAdapter.setList(rspBean.getBody().getToDolist());
                            // A null cache takes the server list itself; an empty one has the
                            // results appended. For example, an empty list plus three server items
                            // leaves three cached.
                            if (tmpCalendar.getTodoListItems() == null) {
                                tmpCalendar.setTodoListItems(rspBean.getBody().getToDolist());
                            } else {
                                tmpCalendar.getTodoListItems()
                                        .addAll(rspBean.getBody().getToDolist());
                            }
                        }
                    }
                });
            } else {
                todoListAdapter.setList(tmpCalendar.getTodoListItems());
            }
            // The header is not attached when the page is read-only or not today, so in those
            // cases this listener cannot be reached.
            copyYesterdayTodoView.findViewById(R.id.tv_copy_yesterday_todo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 复制昨天的待办清单
                    if (editable) {
                        // position is this page, so the copy targets this page's date; editable is
                        // checked again at click time.
                        BrowseCalendarActivity.this.copyYesterdayTodoList(position, todoListAdapter);
                    }
                }
            });
            return pageView;
        }

        /**
         * Holds the page's day and list adapter so a confirmed dialog can add the new item to that
         * page.
         */
        class AddTodoClickListener implements View.OnClickListener {
            final CalendarPagerAdapter pagerAdapter;
            final boolean canAddTodo;
            final CalendarDay day;
            final TodoListAdapter2 todoAdapter;

            AddTodoClickListener(CalendarPagerAdapter pagerAdapter,
                                 boolean canAddTodo,
                                 CalendarDay day,
                                 TodoListAdapter2 todoAdapter) {
                this.pagerAdapter = pagerAdapter;
                this.canAddTodo = canAddTodo;
                this.day = day;
                this.todoAdapter = todoAdapter;
            }

            @Override
            public void onClick(View v) {
                if (!canAddTodo) {
                    UiHelper.showToast("过去的日子无法再添加待办清单了");
                } else {
                    NoteDialogs.showAddTodoDialog(BrowseCalendarActivity.this, new TodoInputCallback(this));
                }
            }

            class TodoInputCallback implements NoteDialogs.TodoCallback {
                final AddTodoClickListener clickListener;

                TodoInputCallback(AddTodoClickListener clickListener) {
                    this.clickListener = clickListener;
                }

                @Override
                public void onConfirm(String content) {
                    // Rejects empty text and text over 50 chars, counting String.length UTF-16
                    // units; 50 chars pass and 51 show a toast.
                    if (TextUtils.isEmpty(content)) {
                        UiHelper.showToast("不能为空");
                    } else if (content.length() > 50) {
                        UiHelper.showToast("字数太长了");
                    } else {
                        // 保存待办
                        String year = clickListener.day.getYear() + "";
                        // Builds the same zero-padded year-MM-dd string as the page loads, so the
                        // item is stored under the page's date.
                        String month = clickListener.day.getMonth() < 10 ? "0" + clickListener.day.getMonth() : clickListener.day.getMonth() + "";
                        String day = clickListener.day.getDay() < 10 ? "0" + clickListener.day.getDay() : clickListener.day.getDay() + "";
                        BrowseCalendarActivity.this.addTodoItem(clickListener.day.getPlanid(), year+"-"+month+"-"+day, content, clickListener.todoAdapter);
                    }
                }
            }
        }
    }

}
