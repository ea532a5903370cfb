/*
 * Shows one day of a plan: a header holding the day's schedule text, its to-do list and an
 * empty-units notice, followed by the plan units in a RecyclerView whose adapter carries that
 * header. Units and to-dos come from the DayUnit's cached lists when present, otherwise from
 * NetDao, and lists loaded from the network are written back into the DayUnit so a later view
 * build reuses them. Edits are sent through NetDao and their results come back as EventBus events,
 * whose subscribers patch the adapter data in place for the matching date. setCalendarDay affects
 * the first render only if called before onCreateView, and targetUnitId is read only when units
 * arrive from the network.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.MyPlanDetailActivity2;
import com.zensatra.superplan.bean.event.AppbarExpandEvent;
import com.zensatra.superplan.bean.event.CalendarUpdateEvent;
import com.zensatra.superplan.bean.event.ChangePlanChargeTypeEvent;
import com.zensatra.superplan.bean.event.DeletePlanunitEvent;
import com.zensatra.superplan.bean.event.EditPlanUnitContentEvent;
import com.zensatra.superplan.bean.event.EditTodoListEvent;
import com.zensatra.superplan.bean.event.UpdatePlanUnitCountEvent;
import com.zensatra.superplan.bean.response.AddPlanTodoListRspBean;
import com.zensatra.superplan.bean.response.PlanToDoListRspBean;
import com.zensatra.superplan.bean.response.PlanUnitListRspBean;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.db.model.PlanDetailUnit;
import com.zensatra.superplan.httpmanager.RequestManager;
import com.zensatra.superplan.netdao.CalendarDay;
import com.zensatra.superplan.netdao.DayUnit;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.netdao.TodoListItem;
import com.zensatra.superplan.utils.DateTimeUtils;
import com.zensatra.superplan.widget.ReadMoreTextView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

import app.adapter.DeletablePlanUnitAdapter;
import app.adapter.MemberPlanUnitAdapter;
import app.adapter.PlanUnitAdapter2;
import app.adapter.TodoListAdapter2;
import app.util.AppPrefs2;
import app.util.Navigator;
import app.util.NoteDialogs;
import app.util.UiHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment is the click listener for the schedule text and is also handed to the unit adapter
 * as its callback.
 */
public class PlanDayFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Day being shown; its unit list, to-do list and count are updated on this object itself, so
     * anything else holding the same DayUnit sees the changes.
     */
    private DayUnit dayUnit;
    private PlanDetail planDetail;
    private View rootView;
    public RecyclerView unitRecycler;
    public TodoListAdapter2 todoAdapter;
    public PlanUnitAdapter2 unitAdapter;
    public RecyclerView todoRecycler;
    /**
     * Passed to both unit adapters and to the calendar screen opened from onClick.
     */
    private boolean readOnly;
    private ImageView loadingView;
    /**
     * Schedule entry for this day; stays null until setCalendarDay, a matching
     * CalendarUpdateEvent, or the first save in saveCalendarContent supplies one.
     */
    private CalendarDay calendarDay;
    private View emptyUnitsView;
    private View unitsContainer;
    private TextView emptyText;
    /**
     * Unit to highlight and scroll to after a network load; null or 0 means none.
     */
    private Long targetUnitId;
    /**
     * Inflated once per view build and added as the unit adapter's header, so most widgets found
     * below live inside it, not in rootView.
     */
    private View headerView;

    /**
     * Fields are set directly rather than through arguments, so an instance made with the no-arg
     * constructor keeps dayUnit and planDetail null and onCreateView returns the bare layout.
     */
    @SuppressLint("ValidFragment")
    public PlanDayFragment(PlanDetail planDetail, DayUnit dayUnit, boolean readOnly, int pos) {
        this.planDetail = planDetail;
        this.dayUnit = dayUnit;
        this.readOnly = readOnly;
    }

    public PlanDayFragment(){

    }

    /**
     * Whichever way the request ends, the spinner is hidden and the list shown; only a non-null
     * reply changes data or the empty state.
     */
    private void loadUnitList(Long planId, String date) {
        NetDao.findPlanUnitListOfDay(getActivity(), planId, date, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int errorType, String errorMsg) {
                loadingView.setVisibility(View.GONE);
                unitRecycler.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Object data, int totalPages, String msg) {
                loadingView.setVisibility(View.GONE);
                unitRecycler.setVisibility(View.VISIBLE);
                if (data != null) {
                    PlanUnitListRspBean bean = (PlanUnitListRspBean) data;
                    List<PlanDetailUnit> units = bean.getBody().getUnitlist();
                    if (units != null) {
                        //将概述记录移动到头部
                        units = moveSummaryUnitToTop(units);
                    }
                    // A null or empty list shows the empty notice instead of the units container.
                    if (units != null && units.size() != 0) {
                        unitsContainer.setVisibility(View.VISIBLE);
                        emptyUnitsView.setVisibility(View.GONE);
                    } else {
                        emptyUnitsView.setVisibility(View.VISIBLE);
                        unitsContainer.setVisibility(View.GONE);
                        // The view's resources: the reply may come after the pager has let this page go.
                        try {
                            // A zero day difference between now and the page's date picks the
                            // today-specific message; an unparsable date is rethrown as a
                            // RuntimeException.
                            if (DateTimeUtils.daysBetween(DateTimeUtils.formatDateTime(System.currentTimeMillis()), dayUnit.getDate()) == 0) {
                                emptyText.setText(emptyText.getResources().getString(R.string.today_empty_unit));
                            } else {
                                emptyText.setText(emptyText.getResources().getString(R.string.empty_units));
                            }
                        } catch (ParseException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    // The adapter and the DayUnit get the same list object, so when initViews runs
                    // again it finds this cache and sends no request.
                    unitAdapter.setNewInstance(units);
                    dayUnit.setPlanDetailUnits(units);
                    // With a target set, the unit is highlighted, an AppbarExpandEvent is posted,
                    // and the scroll is queued on the recycler.
                    if (targetUnitId != null && targetUnitId != 0) {
                        unitAdapter.setHighlightPlanUnitId(targetUnitId);
                        EventBus.getDefault().post(new AppbarExpandEvent());
                        final List<PlanDetailUnit> finalUnits = units;
                        // The scroll is posted with a 200 ms delay instead of running inline, so
                        // it reads visible positions after the recycler has had time to lay out
                        // the new list.
                        unitRecycler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollToPosition((LinearLayoutManager) unitRecycler.getLayoutManager(), unitRecycler, findUnitIndex(finalUnits));
                            }
                        }, 200);

                    }
                }

            }
        });
    }

    /**
     * Builds the to-do section inside the header; uses the DayUnit's cached to-do list when one
     * exists, otherwise fetches it.
     */
    private void initTodoList() {
        //待办事项

        ReadMoreTextView todoEmpty = headerView.findViewById(R.id.plan_todo_empty);
        todoRecycler = headerView.findViewById(R.id.plan_todo_recycler);
        todoAdapter = new TodoListAdapter2(null, true);
        todoRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        todoRecycler.setAdapter(todoAdapter);

        TextView addTodo = headerView.findViewById(R.id.plan_add_todo_tv);

        // A cached but empty list still shows the recycler, with the empty placeholder visible
        // beside it.
        if (dayUnit.getPlanTodoList() != null) {
            if (dayUnit.getPlanTodoList().size() > 0) {
                todoEmpty.setVisibility(View.GONE);
            }else {
                todoEmpty.setVisibility(View.VISIBLE);
            }
            todoRecycler.setVisibility(View.VISIBLE);
            todoAdapter.setNewInstance(dayUnit.getPlanTodoList());
        } else {
            // The placeholder is shown while the request runs; loadTodoList hides it if items
            // arrive.
            loadTodoList(planDetail.getPlanid(), dayUnit.getDate(),todoEmpty);
            todoEmpty.setVisibility(View.VISIBLE);
        }

        // The add button is wired only when the page's date equals today's formatted date and the
        // plan's user id equals the stored one; otherwise it is hidden.
        if (dayUnit.getDate().equals(DateTimeUtils.formatDate(System.currentTimeMillis()))
                && planDetail.getUserid().equals(AppPrefs2.getUserId())) {
            addTodo.setOnClickListener(v -> onAddTodoClick(v));
        } else {
            addTodo.setVisibility(View.GONE);
        }
    }

    /**
     * Input is checked before any request: empty text and text over 50 characters are refused with
     * a toast, so 51 characters is rejected and exactly 50 is posted.
     */
    private void submitTodoInput(String text) {
        if (TextUtils.isEmpty(text)) {
            UiHelper.showToast("不能为空");
            return;
        }
        if (text.length() > 50) {
            UiHelper.showToast("字数太长了");
            return;
        }
        postTodoItem(planDetail.planid, dayUnit.getDate(), text, todoAdapter);
    }

    private void onAddTodoClick(View v) {
        NoteDialogs.showAddTodoDialog(getActivity(), input -> submitTodoInput(input));
    }

    /**
     * Creates the CalendarDay lazily from the plan id and the page's date the first time content
     * is saved for a day that had none.
     */
    private void saveCalendarContent(String content) {

        if (calendarDay == null) {
            calendarDay = new CalendarDay();
            calendarDay.setPlanid(planDetail.getPlanid());
            Calendar calendar = DateTimeUtils.parseCalendar(dayUnit.getDate());
            if (calendar == null) {
                UiHelper.showToast("解析日期出错了");
                // Reset so the next attempt tries parsing again instead of saving a half-filled
                // entry.
                calendarDay = null;
                return;
            }
            calendarDay.setYear(calendar.get(Calendar.YEAR));
            // Calendar.MONTH counts from 0, so the month stored here is one higher, for example 2
            // becomes 3.
            calendarDay.setMonth(calendar.get(Calendar.MONTH) + 1);
            calendarDay.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        }
        saveCalendarDay(content, calendarDay);
    }

    /**
     * The dialog starts with the current text, trimmed, and its result goes through
     * saveCalendarContent.
     */
    private void editCalendarContent(ReadMoreTextView content, View v) {
        String preContent = content.getText().toString().trim();
        NoteDialogs.showEditScheduleDialog(getActivity(), preContent,  input -> saveCalendarContent(input));
    }

    /**
     * Finds the header and list widgets, chooses the unit adapter, then fills units from cache or
     * network and sets up the schedule and to-do sections.
     */
    private void initViews(View rootView) {
        // Inflated with no parent because the adapter, not this layout, attaches it as a list
        // header.
        headerView = View.inflate(getActivity(), R.layout.layout_plan_day_header, null);
        unitRecycler = rootView.findViewById(R.id.plan_day_unit_recycler);
        loadingView = rootView.findViewById(R.id.loading_plan);
        ReadMoreTextView contentTv = (ReadMoreTextView)  headerView.findViewById(R.id.plan_details_schedule_content);
        emptyUnitsView = headerView.findViewById(R.id.empty_units_view);
        ProgressBar progressBar = headerView.findViewById(R.id.plan_day_progress);
        unitsContainer = headerView.findViewById(R.id.units_container);
        emptyText = (TextView)  headerView.findViewById(R.id.plan_empty_text);
        TextView editContent = (TextView)  headerView.findViewById(R.id.plan_edit_schedule_tv);
        TextView emptyContent = (TextView)  headerView.findViewById(R.id.plan_details_empty_schedule_tv);
        // The schedule text shows only when a CalendarDay with non-empty content was set before
        // the view was built.
        if (calendarDay != null && (!TextUtils.isEmpty(calendarDay.getContent()))) {
            contentTv.setText(calendarDay.getContent());
            contentTv.setVisibility(View.VISIBLE);
            emptyContent.setVisibility(View.GONE);
        } else {
            contentTv.setVisibility(View.GONE);
            emptyContent.setVisibility(View.VISIBLE);
        }
        // A getMultipleMember value of 0 selects DeletablePlanUnitAdapter; any other value selects
        // MemberPlanUnitAdapter; both receive the same calendarDay reference.
        if (planDetail.getMultipleMember() == 0) {
            unitAdapter = new DeletablePlanUnitAdapter(getActivity(), planDetail, readOnly, calendarDay);
        } else {
            unitAdapter = new MemberPlanUnitAdapter(getActivity(), planDetail, readOnly, calendarDay);
        }
        unitAdapter.setCallback(this);
        unitAdapter.addHeaderView(headerView);
        unitRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        unitRecycler.setAdapter(unitAdapter);

        //单元列表
        if (dayUnit.getPlanDetailUnits() != null) {
            // Cached units skip the network and the spinner; moveSummaryUnitToTop reorders the
            // cached list itself.
            loadingView.setVisibility(View.GONE);
            unitRecycler.setVisibility(View.VISIBLE);
            List<PlanDetailUnit> data = moveSummaryUnitToTop(dayUnit.getPlanDetailUnits());
            unitAdapter.setNewInstance(data);
            unitRecycler.setTag(dayUnit.getPlanDetailUnits().size());
            if (data == null || data.size() == 0) {
                try {
                    emptyUnitsView.setVisibility(View.VISIBLE);
                    unitsContainer.setVisibility(View.GONE);
                    if (DateTimeUtils.daysBetween(DateTimeUtils.formatDateTime(System.currentTimeMillis()), dayUnit.getDate()) == 0) {
                        emptyText.setText(getActivity().getResources().getString(R.string.today_empty_unit));
                    } else {
                        emptyText.setText(getActivity().getResources().getString(R.string.empty_units));
                    }
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
            } else {
                emptyUnitsView.setVisibility(View.GONE);
                unitsContainer.setVisibility(View.VISIBLE);
            }

        } else {
            // No cache: the spinner stays until loadUnitList's callback swaps it for the list.
            loadUnitList(planDetail.getPlanid(), dayUnit.getDate());
        }

        // The edit button shows only when the plan's user id equals the stored user id; its click
        // handler is attached either way.
        if (!planDetail.getUserid().equals(AppPrefs2.getUserId())) {
            editContent.setVisibility(View.GONE);
        } else {
            editContent.setVisibility(View.VISIBLE);
        }
        editContent.setOnClickListener((v) -> editCalendarContent(contentTv, v));
        initTodoList();
        contentTv.setOnClickListener(this);
    }

    /**
     * Returns the list index of the unit whose id equals targetUnitId, or 0 when none matches, so
     * a missing target scrolls to the start.
     */
    private int findUnitIndex(List<PlanDetailUnit> units) {
        for (int i=0; i<units.size(); ++i) {
            if (units.get(i).getPlanUnitId().equals(targetUnitId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Moves the first unit of type 1 to index 0 in the list passed in, which is changed in place
     * and returned; later type-1 units stay where they were, so types [0,1,0,1] become [1,0,0,1].
     */
    private List<PlanDetailUnit> moveSummaryUnitToTop(List<PlanDetailUnit> units) {
        PlanDetailUnit summaryUnit = null;
        for (PlanDetailUnit unit : units) {
            if (unit.getUnitType() == 1) {
                summaryUnit = unit;
                units.remove(summaryUnit);
                // Leaving the loop right after remove keeps the for-each iterator from advancing
                // over a modified list, which would throw ConcurrentModificationException.
                break;
            }
        }
        if (summaryUnit != null) {
            units.add(0, summaryUnit);
        }
        return units;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_plan_day, container, false);
        // Without a DayUnit nothing is initialised and only the inflated layout is returned.
        if (dayUnit == null) return rootView;
        if (planDetail != null) {
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * A reply code of "1" replaces the adapter data and caches it in the DayUnit; other codes only
     * leave the recycler visible, and a failure hides it.
     */
    private void loadTodoList(Long planId, String date, ReadMoreTextView todoEmpty) {
        NetDao.findPlanTodoListOfDay(getActivity(), planId, date, new NetDao.OnFindDayTodoListListListener() {
            @Override
            public void onFailed(int errCode, String errMsg) {
                todoRecycler.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(PlanToDoListRspBean rspBean) {
                todoRecycler.setVisibility(View.VISIBLE);
                if ("1".equals(rspBean.getBody().getCode())) {
                    List<TodoListItem> todolist = rspBean.getBody().getToDolist();
                    if (todolist != null && todolist.size() != 0) {
                        todoEmpty.setVisibility(View.GONE);
                        todoRecycler.setVisibility(View.VISIBLE);
                    } else {
                        todoEmpty.setVisibility(View.VISIBLE);
                        todoRecycler.setVisibility(View.GONE);
                    }
                    todoAdapter.setNewInstance(todolist);
                    dayUnit.setPlanTodoList(todolist);
                }
            }
        });
    }

    /**
     * On a success code the adapter is not touched here; the new item is inserted by
     * onEditTodoListEvent when the posted event with action type 0 is delivered.
     */
    private void postTodoItem(Long planId, String date, String content, TodoListAdapter2 adapter) {
        NetDao.addPlanTodoList(getActivity(), planId, date, content, new NetDao.OnAddPlanTodoListListener() {
            @Override
            public void onFailed(int errCode, String errMsg) {
                Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(AddPlanTodoListRspBean rspBean) {
                if ("1".equals(rspBean.getBody().getCode())) {
                    // The empty placeholder is hidden through a fresh lookup in the header because
                    // initTodoList keeps it only as a local.
                    headerView.findViewById(R.id.plan_todo_empty).setVisibility(View.GONE);
                    todoRecycler.setVisibility(View.VISIBLE);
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

    /**
     * && binds tighter than ||, so this skips when both old and new text are empty, or when they
     * are equal. The new text is stored on calendarDay before the request, and the previous text
     * is restored if the request fails.
     */
    private void saveCalendarDay(String content, CalendarDay calendarDay) {
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(calendarDay.getContent())
                || content.equals(calendarDay.getContent())) return;
        final String previousContent = calendarDay.getContent();
        calendarDay.setContent(content);
        NetDao.addCalendarDay(getActivity(), calendarDay, new NetDao.OnRequestDataListener() {
            @Override
            public void onFailed(int errCode, String errMsg) {
                calendarDay.setContent(previousContent);
                Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(RequestData data) {
                String code = data.getBody().getCode();
                // The server's message is toasted for every reply, and the update event is posted
                // only for code "1".
                UiHelper.showToast(data.getBody().getMessage());
                if ("1".equals(code)) {
                    CalendarUpdateEvent event = new CalendarUpdateEvent();
                    // The event carries this same CalendarDay object, so any subscriber that keeps
                    // it shares state with this fragment.
                    event.setCalendarDay(calendarDay);
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    @Nullable
    public DayUnit getDayUnit() {
        return dayUnit;
    }

    /**
     * Only switches to the empty notice; it never hides it when units exist.
     */
    public void updateEmptyState() {
        if (unitAdapter.getData() == null || unitAdapter.getData().size() <= 0) {
            emptyUnitsView.setVisibility(View.VISIBLE);
            unitsContainer.setVisibility(View.GONE);
        }
    }

    public void setCalendarDay(CalendarDay calendarDay) {
        this.calendarDay = calendarDay;
    }

    public void setTargetUnitId(Long targetUnitId) {
        this.targetUnitId = targetUnitId;
    }

    /**
     * Always shows the units container and hides the empty notice, but redraws the list only when
     * the adapter is a DeletablePlanUnitAdapter.
     */
    public void refreshUnits() {
        if (headerView != null) {
            RelativeLayout emptyLayout = headerView.findViewById(R.id.empty_units_view);
            headerView.findViewById(R.id.units_container).setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        if (unitAdapter != null && unitAdapter instanceof DeletablePlanUnitAdapter) {
            unitAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Scrolls to the last data index, size minus one.
     */
    public void scrollToLastUnit() {
        LinearLayoutManager manager = (LinearLayoutManager) unitRecycler.getLayoutManager();
        scrollToPosition(manager, unitRecycler, unitAdapter.getData().size() - 1);
    }

    /**
     * Chooses one of three scrolls by where n lies relative to the visible range, using the layout
     * manager's first and last visible positions.
     */
    public void scrollToPosition(LinearLayoutManager manager,RecyclerView recyclerView, int n) {
        int firstItem = manager.findFirstVisibleItemPosition();
        int lastItem = manager.findLastVisibleItemPosition();
        // At or above the first visible position it scrolls to n - 1, clamped at 0, so n=3 with
        // first=5 targets 2 and n=0 targets 0.
        if (n <= firstItem) {
            recyclerView.smoothScrollToPosition(n - 1 != -1 ? n - 1 : 0);
        } else if (n <= lastItem) {
            // Inside the visible range it scrolls by the gap between the target child and child 1:
            // first=2, n=4 takes child 2, and tops of 600 and 300 scroll by 300; a missing child
            // skips the scroll.
            View target = recyclerView.getChildAt(n - firstItem);
            View childAt = recyclerView.getChildAt(1);
            if (null != target && null != childAt) {
                int top = target.getTop();
                int top2 = childAt.getTop();
                recyclerView.smoothScrollBy(0, top - top2);
            }
        } else {
            // Below the visible range it aims past n by the visible span minus one, so n=10 with
            // first=2 and last=6 targets 13 and leaves n above the bottom edge.
            recyclerView.smoothScrollToPosition(n + (lastItem - firstItem) - 1);
        }
    }



    /**
     * For an event on this page's date, copies content, images and note fields onto the first unit
     * with the same id, then redraws the list even if no unit matched.
     */
    @Subscribe
    public void OnEditPlanUnitContentEvent(EditPlanUnitContentEvent event) {
        try {
            // An unparsable date is only printed, and the event is ignored.
            if (DateTimeUtils.daysBetween(event.getDate(), dayUnit.getDate()) == 0) {
                List<PlanDetailUnit> units = unitAdapter.getData();
                for(int i=0; i<units.size(); ++i) {
                    if (event.getPlanDetailUnit().getPlanUnitId().equals(units.get(i).getPlanUnitId())) {
                        units.get(i).setContent(event.getPlanDetailUnit().getContent());
                        units.get(i).setImagelist(event.getPlanDetailUnit().getImagelist());
                        units.get(i).setNoteId(event.getPlanDetailUnit().getNoteId());
                        units.get(i).setNoteTitle(event.getPlanDetailUnit().getNoteTitle());
                        break;
                    }
                }
                unitAdapter.notifyDataSetChanged();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    /**
     * Rebuilds the event's date with zero-padded month and day, for example month 3 as "03" and
     * month 11 as "11", and reacts only when it equals the page's date string.
     */
    @Subscribe
    public void onCalendarUpdateEvent(CalendarUpdateEvent event) {
        CalendarDay day = event.getCalendarDay();
        String date = day.getYear() + "-" + (day.getMonth() > 9 ? day.getMonth() : ("0" + day.getMonth())) +
                "-" + (day.getDay() > 9 ? day.getDay() : ("0" + day.getDay()));
        if (date.equals(dayUnit.getDate()) && headerView != null) {
            ReadMoreTextView contentTv = (ReadMoreTextView)  headerView.findViewById(R.id.plan_details_schedule_content);
            TextView emptyContent = (TextView)  headerView.findViewById(R.id.plan_details_empty_schedule_tv);
            // An existing CalendarDay is updated in place rather than replaced, keeping the object
            // initViews gave to the unit adapter.
            if (calendarDay != null) {
                calendarDay.setContent(day.getContent());
                calendarDay.setRewardContent(day.getRewardContent());
            } else {
                calendarDay = day;
            }
            // Empty content clears and hides the text view and shows the empty-schedule prompt.
            if (!TextUtils.isEmpty(day.getContent())) {
                contentTv.setText(day.getContent());
                contentTv.setVisibility(View.VISIBLE);
                emptyContent.setVisibility(View.GONE);
            } else {
                contentTv.setText("");
                contentTv.setVisibility(View.GONE);
                emptyContent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only units of type 0 take the new charge type; type 1 units keep theirs.
     */
    @Subscribe
    public void onChangePlanChargeTypeEvent(ChangePlanChargeTypeEvent event) {
        List<PlanDetailUnit> units = unitAdapter.getData();
        for (PlanDetailUnit unit : units) {
            if (unit.getUnitType() == 0) {
                unit.setChargeType(event.getChargeType());
            }
        }
        unitAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the first unit with the event's id; whether or not one was found, an empty adapter
     * then switches to the empty notice.
     */
    @Subscribe
    public void onDeletePlanUnitEvent(DeletePlanunitEvent event) {
        Long planUnitId = event.getPlanUnitId();
        List<PlanDetailUnit> units = unitAdapter.getData();
        int deletePos = -1;
        for (int i=0; i<units.size(); ++i){
            if (planUnitId.equals(units.get(i).getPlanUnitId())) {
                deletePos = i;
                break;
            }
        }
        if (deletePos >= 0) {
            unitAdapter.removeAt(deletePos);
            unitAdapter.notifyDataSetChanged();
        }
        if (unitAdapter.getData() == null || unitAdapter.getData().size() <= 0) {
            emptyUnitsView.setVisibility(View.VISIBLE);
            unitsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Handles to-do events for this page's date: type 0 inserts at the top, 1 updates by id, and 2
     * removes by id.
     */
    @Subscribe
    public void onEditTodoListEvent(EditTodoListEvent event) {
        if (event.getItem().getDate().equals(dayUnit.getDate())) {
            //更新todolist
            if (event.getActionType() == 0) {
                //添加todo
                todoAdapter.addData(0, event.getItem());
                ReadMoreTextView empty = (ReadMoreTextView)  headerView.findViewById(R.id.plan_todo_empty);
                empty.setVisibility(View.GONE);
                todoRecycler.setVisibility(View.VISIBLE);
            } else if (event.getActionType() == 1) {
                //更新todo
                List<TodoListItem> todoListItems = todoAdapter.getData();
                for (TodoListItem item : todoListItems) {
                    if (item.getTodoListId().equals(event.getItem().getTodoListId())) {
                        item.setContent(event.getItem().getContent());
                        item.setStatus(event.getItem().getStatus());
                        todoAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                // The day count changes only when the event marks a checkbox change: status 0
                // lowers it by one, any other status raises it.
                if (!event.isCheckChange()) return;
                if (event.getItem().getStatus() == 0) {
                    dayUnit.setCount(dayUnit.getCount() - 1);
                } else {
                    dayUnit.setCount(dayUnit.getCount() + 1);
                }
                EventBus.getDefault().post(new UpdatePlanUnitCountEvent());
            } else if (event.getActionType() == 2) {
                //删除todo
                int deletePos = -1;
                List<TodoListItem> todoListItems = todoAdapter.getData();
                for (int i=0; i<todoListItems.size(); ++i) {
                    if (todoListItems.get(i).getTodoListId().equals(event.getItem().getTodoListId())) {
                        deletePos = i;
                        break;
                    }
                }
                // If no item matches, nothing is removed, but the empty check and count logic
                // below still run.
                if (deletePos >= 0) {
                    todoAdapter.removeAt(deletePos);
                }
                if (todoAdapter.getData().size() <= 0) {
                    ReadMoreTextView empty = (ReadMoreTextView)  headerView.findViewById(R.id.plan_todo_empty);
                    empty.setVisibility(View.VISIBLE);
                    todoRecycler.setVisibility(View.GONE);
                }
                // Removing an item of status 1 lowers the count and posts
                // UpdatePlanUnitCountEvent; any other status returns without posting.
                if (event.getItem().getStatus() == 1) {
                    dayUnit.setCount(dayUnit.getCount() - 1);
                } else {
                    return;
                }
                EventBus.getDefault().post(new UpdatePlanUnitCountEvent());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The schedule text's click opens the calendar screen unless the view reports a scroll, in
        // which case the flag is cleared and the click consumed.
        switch (v.getId()) {
            case R.id.plan_schedule_content_tv:
            case R.id.plan_details_schedule_content:
                ReadMoreTextView contentTv = (ReadMoreTextView) v;
                if (contentTv.isScrolling) {
                    contentTv.isScrolling = false;
                } else {
                    // The host activity must be a MyPlanDetailActivity2, since its calendarData
                    // field is read through a cast.
                    Navigator.openCalendarWithNote(
                            getActivity(), ((MyPlanDetailActivity2) getActivity()).calendarData, planDetail.getPlanid(), planDetail.getStarttime(),
                            planDetail.getEndtime(), readOnly, dayUnit.getDate());
                }
                break;
        }
    }
}
