/*
 * Lets the user fill in a new plan (title, description, start and end dates, category, group,
 * visibility, multi-member flag and an optional topic), checks the input and sends it to the
 * server through NetDao. On screen setup, initView looks up the views and DAOs, initData fills in
 * the default dates and topic and then loads categories from the network (falling back to
 * CacheStore) and groups from the local PlanGroupDao, and setListener wires the date pickers, the
 * permission dialog and the switches. The save menu item runs fillPlanDetail and, after a short
 * delay guarded by the submitting flag, submitPlan. On success the plan the server returns is
 * stored with PlanDetailDao, the plan list widget gets a broadcast, an AddPlanEvent is posted on
 * EventBus and the activity finishes. Back and home-up both ask for confirmation before leaving.
 */
package com.zensatra.superplan.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import com.google.gson.Gson;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.AddPlanEvent;
import com.zensatra.superplan.bean.event.SelectTopicEvent;
import com.zensatra.superplan.bean.model.PlanGroup;
import com.zensatra.superplan.bean.model.PlanType;
import com.zensatra.superplan.bean.response.AddPlanRspBean;
import com.zensatra.superplan.bean.response.PlanTypeListRspBean;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.DateTimeUtils;
import com.zensatra.superplan.widget.MyPlanListAppWidget;

import cache.CacheStore;
import callback.DateSelectCallback;
import app.db.PlanDetailDao;
import app.db.PlanGroupDao;
import picker.DatePickerPopup;
import app.util.AppPrefs;
import app.util.AppPrefs2;
import app.util.FileUploader;
import app.util.Navigator;
import app.util.UiHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Also serves as the click listener for the cover image and the topic row, which are routed
 * through onClick.
 */
public class AddNewPlanActivity extends BaseActivity implements OnClickListener {
    private TextView startDateView;
    private TextView endDateView;

    private RelativeLayout startDateLayout;
    private RelativeLayout endDateLayout;
    private LinearLayout rootLayout;

    // 内容描述
    private EditText contentInput;
    // 权限
    private TextView permissionText;

    // 标题
    private EditText titleInput;

    /**
     * Turns on multi-member mode. It is enabled only for accounts of level 6 or above, and while
     * it is checked the permission row is hidden and the plan is forced to public.
     */
    private SwitchCompat multipleMemberSwitch;

    private TextView durationText;

    private Spinner typeSpinner;
    private Spinner groupSpinner;
    private RelativeLayout permissionLayout;
    private Dialog permissionDialog;
    private ImageView surfaceImage;

    private PlanDetailDao planDao;
    private PlanGroupDao planGroupRepository;
    private PlanTypeAdapter typeAdapter;
    private PlanGroupAdapter groupAdapter;

    /**
     * Value of the "type" intent extra, or -1 when it is absent. loadPlanTypes maps it to a preset
     * category position once the network list arrives.
     */
    private int initialType;

    private List<PlanType> planTypes = new ArrayList<>();
    private List<PlanGroup> planGroups = new ArrayList<>();
    private RelativeLayout topicLayout;
    private TextView topicText;
    /**
     * A value of 0 means no topic is attached. It is sent as-is with the new plan, together with
     * topicTitle.
     */
    private long topicId;
    private String topicTitle = "";

    public AddNewPlanActivity() {
        // 这两个监听器创建后未被使用
        new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                startDateView.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
            }
        };
        new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                endDateView.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
            }
        };
    }

    /**
     * The action bar up arrow goes through the same confirmation dialog as the hardware back key,
     * so both ways of leaving ask first.
     */
    @Override
    protected void homeAsUpBackPress() {
        showExitDialog();
    }

    @Override
    protected void initData() {

        // A topic can be preselected by the caller. When the extra is missing the id stays 0 and
        // the topic row is left untouched.
        topicId = getIntent().getLongExtra("intent_topicId", 0);
        topicTitle = getIntent().getStringExtra("intent_topicTitle");

        // Normalized to an empty string so that submitPlan never sends a null title.
        topicTitle = topicTitle == null ? "" : topicTitle;
        if (topicId != 0) {
            topicText.setText(topicTitle);
        }


        Calendar startCalendar = Calendar.getInstance();
        // Both date labels use the yyyy-MM-dd form, which later parsing in setListener and
        // DateTimeUtils expects.
        startDateView.setText(DateTimeUtils.formatWithPattern(System.currentTimeMillis(), "yyyy-MM-dd"));
        try {

            String str = DateTimeUtils.daysAgo(DateTimeUtils.formatWithPattern(System.currentTimeMillis(), "yyyy-MM-dd"), -2);
            endDateView.setText(str);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The label is set directly rather than computed. Under the inclusive count used in
        // updateDurationText, 3 days means start and end are two days apart.
        durationText.setText("3 " + getResources().getString(R.string.days));


        initTypeSpinner();
        initGroupSpinner();

        // initData dereferences views that initView looks up, so it depends on initView having run
        // first.
        multipleMemberSwitch.setEnabled(AppPrefs.getMyLevel() >= 6);
    }


    @Override
    protected void initView() {
        // The DAOs are created here, before any spinner loading or submission uses them.
        planDao = new PlanDetailDao(this);
        planGroupRepository = new PlanGroupDao(this);
        rootLayout = findViewById(R.id.root_layout);

        startDateView = findViewById(R.id.start_date);
        endDateView = findViewById(R.id.end_date);

        startDateLayout = findViewById(R.id.start_date_layout);
        endDateLayout = findViewById(R.id.end_date_layout);
        permissionLayout = findViewById(R.id.permission_layout);


        surfaceImage = findViewById(R.id.surface_image);

        topicLayout = findViewById(R.id.topic_layout);
        topicText = findViewById(R.id.topic);
        multipleMemberSwitch = findViewById(R.id.multiple_member_switch);


        durationText = findViewById(R.id.duration);

        typeSpinner = findViewById(R.id.spinner_plan_type);
        groupSpinner = findViewById(R.id.spinner_plan_group);


        // TYPE_NULL stops a soft keyboard from editing the dates. They change only through the
        // picker popups.
        startDateView.setInputType(InputType.TYPE_NULL);
        endDateView.setInputType(InputType.TYPE_NULL);

        titleInput = findViewById(R.id.plan_title);
        contentInput = findViewById(R.id.plan_content);

        permissionText = findViewById(R.id.permission_text);

        // Read here but used only after the plan types come back from the network.
        initialType = getIntent().getIntExtra("type", -1);

    }

    @Override
    public void onClick(View v) {
        // Shared handler for the views registered with this activity in setListener: the cover
        // image opens the popup and the topic row opens topic selection.
        switch (v.getId()) {
            case R.id.surface_image:
                showSurfacePopup();
                break;

            case R.id.topic_layout:
                Navigator.openSelectTopic(AddNewPlanActivity.this);
                break;
        }
    }


    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_new_plan);
    }

    private PopupWindow surfacePopup;

    /**
     * A new popup is built on every tap and replaces the previous reference. It is anchored at the
     * cover image's on-screen position, and the content view fades in over 200 ms with
     * deceleration.
     */
    private void showSurfacePopup() {
        View contentView;
        contentView = View.inflate(this, R.layout.layout_popup_surface_select, null);
        surfacePopup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        surfacePopup.setAnimationStyle(R.style.AnimTools);
        surfacePopup.setFocusable(true);
        // A background drawable together with focusable lets a touch outside the popup dismiss it.
        surfacePopup.setBackgroundDrawable(new ColorDrawable(0));
        int[] location = new int[2];
        surfaceImage.getLocationOnScreen(location);
        // showAtLocation takes absolute screen coordinates with top-left gravity, so the popup's
        // corner lines up with the image's corner.
        surfacePopup.showAtLocation(rootLayout, Gravity.LEFT | Gravity.TOP, location[0], location[1]);

        // 透明度从 0 渐变到 1
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        // 设置动画持续时长
        alphaAnimation.setDuration(200);
        alphaAnimation.setFillEnabled(true);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());

        contentView.startAnimation(alphaAnimation);

    }

    /**
     * Reads the activity's planTypes field on every call. getItem gives nothing useful, so callers
     * index planTypes directly with the spinner's selected position, as fillPlanDetail does.
     */
    class PlanTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return planTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(AddNewPlanActivity.this);


            // Recycled rows are reused and only their text is rebound. New rows are inflated
            // without a parent, which the SuppressLint covers.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_spinner_item, null);
            }


            PlanType planType = planTypes.get(position);
            TextView typeName = convertView.findViewById(R.id.name);
            typeName.setText(planType.getTypeName());

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    /**
     * Same pattern as PlanTypeAdapter, but bound to planGroups. Because it reads the field at call
     * time, a reassigned list is picked up after notifyDataSetChanged.
     */
    class PlanGroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return planGroups.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(AddNewPlanActivity.this);


            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_spinner_item, null);
            }


            PlanGroup planType = planGroups.get(position);
            TextView typeName = convertView.findViewById(R.id.name);
            typeName.setText(planType.getGroupName());

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    /**
     * Opens the wheel picker at maxCalendar's date. On selection it writes a zero-padded
     * yyyy-MM-dd string into the given label and recomputes the duration.
     */
    public void showDatePicker(final TextView textView, Calendar minCalendar, Calendar maxCalendar) {
        DatePickerPopup picker = new DatePickerPopup(this);
        // Calendar.MONTH is zero-based, so 1 is added before it goes to DateEntity.
        picker.getWheelLayout().setDefaultValue(
                DateEntity.target(maxCalendar.get(Calendar.YEAR), maxCalendar.get(Calendar.MONTH) + 1, maxCalendar.get(Calendar.DATE))
        );
        picker.setDateSelectCallback(new DateSelectCallback() {
            @Override
            public void onSelected(int year, int month, int day) {
                String m;

                // The month and day are padded to two digits so the text matches the yyyy-MM-dd
                // pattern used for parsing. For example, month 3 and day 12 give "03" and "12".
                if (month > 9) {
                    m = month + "";
                } else {
                    m = "0" + month;
                }
                String d;
                if (day > 9) {
                    d = day + "";
                } else {
                    d = "0" + day;
                }
                textView.setText(year + "-" + m + "-" + d);

                // Runs after both start and end picks, so the label always reflects the current
                // pair of dates.
                updateDurationText();
            }
        });
        picker.show();
    }


    /**
     * On a ParseException the previous label is left as it was.
     */
    private void updateDurationText() {
        String start = startDateView.getText().toString();
        String end = endDateView.getText().toString();

        try {
            // The count is inclusive of both ends: two dates two days apart give 3.
            int duration = DateTimeUtils.daysBetween(start, end) + 1;
            durationText.setText(duration + " " + getResources().getString(R.string.days));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter is attached before loading starts, so the asynchronous callbacks only need to
     * add items and notify.
     */
    private void initTypeSpinner() {
        typeAdapter = new PlanTypeAdapter();
        typeSpinner.setAdapter(typeAdapter);

        int itemHeight = getResources().getDimensionPixelSize(R.dimen.spinner_item_height); // 每个item的高度
        // Shifts the dropdown down by one item height so it opens below the spinner instead of
        // over it.
        typeSpinner.setDropDownVerticalOffset(itemHeight);

        typeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        loadPlanTypes();
    }

    /**
     * On success the list is filled and cached. On failure it falls back to the last cached JSON,
     * and if no cache exists the list stays empty, which fillPlanDetail later rejects.
     */
    private void loadPlanTypes() {
        NetDao.findAllPlanTypes(this, new NetDao.OnFindPlanTypeListener() {
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                // Gson returns null for a null JSON string, which is how a missing cache entry
                // reaches the check below.
                String content = (String) CacheStore.get("plantypes");
                PlanTypeListRspBean planTypeList = new Gson().fromJson(content, PlanTypeListRspBean.class);
                // 没有缓存时不加载
                if (planTypeList == null) {
                    return;
                }
                // The fallback path never applies the initialType preselection, so the first
                // cached category stays selected.
                planTypes.addAll(planTypeList.getBody().getPlantypes());
                typeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(PlanTypeListRspBean planTypeList) {
                // Only a body code of "1" counts as success. Any other code leaves the list empty
                // and the cache untouched.
                if (planTypeList.getBody().getCode().equals("1")) {
                    planTypes.addAll(planTypeList.getBody().getPlantypes());
                    typeAdapter.notifyDataSetChanged();
                    // Maps the intent's type to fixed list positions: 0→2, 1→0, 2→5, 3→6. Any
                    // other value, including the default -1, keeps the spinner's default
                    // selection.
                    if (initialType == 0) {
                        typeSpinner.setSelection(2);
                    } else if (initialType == 1) {
                        typeSpinner.setSelection(0);
                    } else if (initialType == 2) {
                        typeSpinner.setSelection(5);
                    } else if (initialType == 3) {
                        typeSpinner.setSelection(6);
                    }

                    // Overwrites the cache only with a successful response, so the fallback always
                    // holds a list that was valid when stored.
                    CacheStore.put("plantypes", new Gson().toJson(planTypeList));
                }
            }
        });
    }

    /**
     * Guards against double submission. It is set inside the delayed runnable and cleared in both
     * submitPlan callbacks.
     */
    boolean submitting = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.write_done:

                // Accounts without VIP may have only one active plan. When at least one already
                // exists, the limit dialog is shown instead of validating.
                if (!AppPrefs.isVip() && planDao.countActivePlans() > 0) {
                    showLimitDialog();
                    return true;
                }

                final PlanDetail plan = new PlanDetail();

                // Validation runs on the tap itself, and a failure shows a toast and leaves the
                // form as it is.
                if (fillPlanDetail(plan)) {
                    //创建计划

                    showBaseProgressDialog("正在创建计划");
                    // The upload starts 500 ms after the progress dialog appears. Two quick taps
                    // post two runnables, but only the first passes the submitting check.
                    rootLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!submitting) {
                                submitting = true;
                                submitPlan(plan);
                            }
                        }
                    },500);

                }
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Checks run in a fixed order: category, group, title, content, account limit, then date
     * range. The first failure shows a toast and returns false, and the plan is filled in only
     * after all checks pass.
     */
    private boolean fillPlanDetail(PlanDetail plan) {
        String tagTitle = titleInput.getText().toString().trim();
        String tagContent = contentInput.getText().toString().trim();
        String tagStartTime = startDateView.getText().toString();
        String tagEndTime = endDateView.getText().toString();
        String tagPermission = permissionText.getText().toString();

        // Visibility comes from the permission label's text: the public string maps to "0" and
        // anything else to "1".
        tagPermission = tagPermission.equals(getResources().getString(R.string.public_plan)) ? "0" : "1";

        // These checks must come before the lookups below, since get() on an empty list would
        // throw.
        if (planTypes == null || planTypes.size() <= 0) {
            Toast.makeText(this, "请选择一个类别!", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The spinner position indexes planTypes directly, so the adapter order and the list order
        // must stay the same.
        int planTypeId = planTypes.get(typeSpinner.getSelectedItemPosition()).getTypeId();
        String planTypeName = planTypes.get(typeSpinner.getSelectedItemPosition()).getTypeName();

        if (planGroups == null || planGroups.size() <= 0) {
            Toast.makeText(this, "请选择一个计划组!", Toast.LENGTH_SHORT).show();
            return false;
        }

        Long planGroupId = planGroups.get(groupSpinner.getSelectedItemPosition()).getGroupId();


        if (TextUtils.isEmpty(tagTitle)) {
            Toast.makeText(this, getResources().getString(R.string.plan_dis_null_toast), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Title and content are trimmed before the length checks: at most 32 characters for the
        // title and 1024 for the content.
        if (!TextUtils.isEmpty(tagTitle) && tagTitle.length() > 32) {
            Toast.makeText(this, getResources().getString(R.string.you_title_limit), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(tagContent)) {
            Toast.makeText(this, getResources().getString(R.string.plan_content_null_toast), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (tagContent.length() > 1024) {
            Toast.makeText(this, getResources().getString(R.string.you_content_limit), Toast.LENGTH_SHORT).show();
            return false;
        }


        // Any restriction level of 1 or more blocks creation, and the toast shows the level.
        int level = AppPrefs.getAccountLimitLevel();
        if (level >= 1) {
            UiHelper.showToast("你的账号已被限制，限制等级为" + AppPrefs.getAccountLimitLevel() + "，不能创建计划");
            return false;
        }

        try {
            // daysBetween must be between 2 and 60. Dates one day apart are rejected, and dates 60
            // days apart pass, which is 61 days counted inclusively.
            if (DateTimeUtils.daysBetween(tagStartTime, tagEndTime) < 2) {
                Toast.makeText(this, getResources().getString(R.string.plan_duration_time_limit), Toast.LENGTH_SHORT).show();
                return false;
            } else if (DateTimeUtils.daysBetween(tagStartTime, tagEndTime) > 60) {
                Toast.makeText(this, getResources().getString(R.string.plan_max_duration_time_limit), Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }


        // This is a local id and timestamp only. On success, the detail returned by the server is
        // what gets saved.
        plan.setPlanid(System.currentTimeMillis());
        plan.setTitle(tagTitle);
        plan.setUserid(AppPrefs2.getUserId());
        plan.setContentdescribe(tagContent);
        plan.setStarttime(tagStartTime);
        plan.setEndtime(tagEndTime);
        plan.setUserIcon(AppPrefs2.getSmallIconPath());
        plan.setCreatetime(DateTimeUtils.formatDateTime(System.currentTimeMillis()));
        plan.setPermission(Integer.valueOf(tagPermission));
        // Every new plan starts with the default cover paths and zero progress.
        plan.setSurfaceicon("/default/image400/surface_default.jpg");
        plan.setSurfaceplot("/default/image1200/surface_default.jpg");
        plan.setTimepct("0");
        plan.setWorkpct("0");

        plan.setPlanTypeId(planTypeId);
        plan.setPlanTypeName(planTypeName);

        plan.setMultipleMember(multipleMemberSwitch.isChecked() ? 1 : 0);
        plan.setPlanGroupId(planGroupId);

        return true;
    }

    /**
     * Groups come from the local database for the current user, so this needs no network call and
     * fills synchronously.
     */
    private void initGroupSpinner() {
        groupAdapter = new PlanGroupAdapter();
        groupSpinner.setAdapter(groupAdapter);

        int itemHeight = getResources().getDimensionPixelSize(R.dimen.spinner_item_height); // 每个item的高度
        groupSpinner.setDropDownVerticalOffset(itemHeight);

        groupSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Replaces the field rather than adding to it. The adapter reads the field, so the notify
        // below shows the new list.
        planGroups = planGroupRepository.queryByUserId(AppPrefs2.getUserId());

        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the validated plan plus the current topicId and topicTitle. Both callbacks close the
     * progress dialog and clear submitting, so a failed attempt can be retried.
     */
    private void submitPlan(final PlanDetail plan) {
        NetDao.addNewPlanRequest(this,
                plan.getUserid(),
                plan.getContentdescribe(),
                plan.getTitle(),
                plan.getStarttime(),
                plan.getEndtime(),
                plan.getPermission(),
                plan.getSurfaceplot(),
                plan.getSurfaceicon(),
                plan.getPlanTypeId(),
                plan.getMultipleMember(),
                plan.getPlanGroupId(),
                topicId,
                topicTitle, new NetDao.OnAddNewPlanListener() {
                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        closeBaseProgressDialog();


                        submitting = false;
                        // The failure toast depends on connectivity: a network-missing message
                        // when offline and a generic failure otherwise.
                        if (!FileUploader.isNetworkConnected(AddNewPlanActivity.this)) {
                            Toast.makeText(AddNewPlanActivity.this, "网络未连接，请检查网络情况后再试", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AddNewPlanActivity.this, "新建计划失败", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onSuccess(AddPlanRspBean addPlanResponseEntity) {
                        closeBaseProgressDialog();

                        submitting = false;
                        // The server's copy is saved, with the category name and user icon copied
                        // from the local plan because they are taken from it.
                        PlanDetail planDetail = addPlanResponseEntity.getBody().getPlanDetail();
                        planDetail.setPlanTypeName(plan.getPlanTypeName());
                        planDetail.setUserIcon(plan.getUserIcon());
                        planDetail.setModifyTimes(2);
                        planDao.save(planDetail);
                        // An explicit broadcast to the plan list widget, so it can refresh with
                        // the new plan.
                        Intent intent = new Intent();
                        intent.setAction("com.zensatra.superplan.myplanlist");
                        intent.setComponent(new ComponentName(AddNewPlanActivity.this, MyPlanListAppWidget.class));
                        sendBroadcast(intent);

                        // Other screens subscribed on EventBus receive the saved plan before this
                        // activity finishes.
                        AddPlanEvent addPlanEvent = new AddPlanEvent();
                        addPlanEvent.setPlanDetail(planDetail);
                        EventBus.getDefault().post(addPlanEvent);
                        finish();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_save_draft, menu);
        return true;
    }

    /**
     * A fresh dialog is created on each open. Public is always allowed; private needs VIP.
     */
    private void showPermissionDialog() {
        permissionDialog = new Dialog(this, R.style.MyDialog);
        View dialogView = View.inflate(this, R.layout.dialog_plan_permission, null);
        LinearLayout publicPermissionLayout, privatePermissionLayout;
        publicPermissionLayout = dialogView.findViewById(R.id.public_permission_btn);
        privatePermissionLayout = dialogView.findViewById(R.id.private_permission_btn);
        publicPermissionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionText.setText(getResources().getString(R.string.public_plan));
                permissionDialog.dismiss();
            }
        });
        privatePermissionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the VIP check. Accounts without VIP get the upgrade
                // dialog and the label keeps its previous value.
                permissionDialog.dismiss();
                if (!AppPrefs.isVip()) {
                    showUpgradeDialog();
                    return;
                } else {
                    permissionText.setText(getResources().getString(R.string.private_plan));
                }
            }
        });
        permissionDialog.setContentView(dialogView);
        permissionDialog.show();
    }


    @Override
    protected boolean shouldBindEvent() {
        return true;
    }

    /**
     * Wires the date rows, the permission row, the cover image, the topic row and the multi-member
     * switch.
     */
    @Override
    protected void setListener() {
        startDateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // An empty label falls back to today, so the picker always has a valid date to
                    // open on.
                    String str = startDateView.getText().toString().trim();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar selectCalendar = Calendar.getInstance();
                    if (!TextUtils.isEmpty(str)) {
                        Date selectDate = sdf.parse(str);
                        selectCalendar.setTime(selectDate);
                    }
                    Calendar minCalendar = Calendar.getInstance();
                    // The start picker opens at the current start date.
                    showDatePicker(startDateView, minCalendar, selectCalendar);


                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

        });
        endDateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    String str = endDateView.getText().toString().trim();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar selectCalendar = Calendar.getInstance();
                    if (!TextUtils.isEmpty(str)) {
                        Date selectDate = sdf.parse(str);
                        selectCalendar.setTime(selectDate);
                    }

                    // The earliest end date is computed from the current start date with
                    // DateTimeUtils.subtractDays(..., -2). It is passed as the picker's minimum.
                    Date date = DateTimeUtils.subtractDays(startDateView.getText().toString().trim(), -2);
                    Calendar minCalendar = Calendar.getInstance();
                    minCalendar.setTime(date);
                    // When the current end date falls before that computed date, the picker opens
                    // on the computed date. Otherwise it opens on the current end date.
                    if (DateTimeUtils.daysBetweenDates(date, selectCalendar.getTime()) < 0) {
                        showDatePicker(endDateView, minCalendar, minCalendar);
                    } else {
                        showDatePicker(endDateView, minCalendar, selectCalendar);
                    }


                } catch (ParseException e) {
                    e.printStackTrace();
                }


            }

        });

        permissionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                showPermissionDialog();

            }
        });

        surfaceImage.setOnClickListener(this);

        topicLayout.setOnClickListener(this);

        // Checking the switch hides the permission row and forces public. Unchecking shows the row
        // again but keeps the public label.
        multipleMemberSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                permissionLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                if (isChecked) {
                    permissionText.setText(getResources().getString(R.string.public_plan));
                }
            }
        });


    }

    @Override
    protected void settingActionBar(ActionBar actionbar) {

        actionbar.setTitle(getResources().getString(R.string.write_new_plan));

        actionbar.setDisplayHomeAsUpEnabled(true);
    }


    /**
     * Receives the topic chosen through EventBus. A null id clears the topic back to 0 and an
     * empty title.
     */
    @Subscribe
    public void onSelectTopicEvent(SelectTopicEvent event) {

        topicId = event.getTopicId() == null ? 0 : event.getTopicId();
        topicTitle = event.getTopicTitle() == null ? "" : event.getTopicTitle();
        if (event.getTopicId() == null) {
            topicText.setText("");
        } else {
            topicText.setText(event.getTopicTitle());
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // The back key is handled on key-up and always consumed here, so leaving goes through the
        // confirmation dialog.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                showExitDialog();

                return true;

            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Only the positive button finishes the activity. Cancelling keeps the form as it is.
     */
    private void showExitDialog() {
        new MaterialDialog.Builder(AddNewPlanActivity.this)
                .content(getResources().getString(R.string.明天再来))
                .contentColorRes(R.color.black)
                .negativeText(getResources().getString(R.string.show_diglog_cancel))
                .negativeColorRes(R.color.black)
                .positiveColorRes(R.color.black)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        finish();
                    }
                })
                .positiveText(getResources().getString(R.string.show_diglog_confirm))
                .show();
    }


    /**
     * Shown when a non-VIP user picks private visibility. The positive button opens VIP recharge.
     */
    private void showUpgradeDialog() {
        new MaterialDialog.Builder(AddNewPlanActivity.this)
                .title(getResources().getString(R.string.仅可创建一条计划))
                .content(getResources().getString(R.string.开通会员语录))
                .contentColorRes(R.color.black)
                .negativeText(getResources().getString(R.string.show_diglog_cancel))
                .negativeColorRes(R.color.black)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Navigator.openRechargeVip(AddNewPlanActivity.this);
                    }
                })
                .positiveColorRes(R.color.black)
                .positiveText(getResources().getString(R.string.开通))
                .build()
                .show();
    }

    /**
     * Shown when a non-VIP user who already has an active plan tries to save. The positive button
     * opens VIP recharge.
     */
    private void showLimitDialog() {
        new MaterialDialog.Builder(AddNewPlanActivity.this)
                .title(getResources().getString(R.string.仅可创建一条计划))
                .content(getResources().getString(R.string.你已经创建一条计划))
                .contentColorRes(R.color.black)
                .negativeText(getResources().getString(R.string.show_diglog_cancel))
                .negativeColorRes(R.color.black)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Navigator.openRechargeVip(AddNewPlanActivity.this);
                    }
                })
                .positiveColorRes(R.color.my_deep_red_t)
                .positiveText(getResources().getString(R.string.马上升级会员))
                .build()
                .show();
    }
}
