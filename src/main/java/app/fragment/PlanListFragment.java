/*
 * Shows the signed-in user's unexpired plans and plan groups, filling both lists from the local
 * stores first and then replacing them with server results, and keeps them current through
 * event-bus handlers. onCreate builds the two DAOs, which onCreateView needs straight away to read
 * cached data before it starts the two asynchronous loads. Those load callbacks write into the
 * adapters, and loaded groups are saved back to the group store. syncPlans drives a banner that
 * slides down, spins an icon while a delayed sync request runs, then shows the result and slides
 * up; synced plans are saved to the plan store. The subscribed handlers either patch single
 * adapter rows by plan id or reload the in-hand list from the server.
 */
package app.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.AddPlanEvent;
import com.zensatra.superplan.bean.event.ApplyEnterPlanMsgEvent;
import com.zensatra.superplan.bean.event.ApprovalApplyPlanEvent;
import com.zensatra.superplan.bean.event.ChangePlanChargeTypeEvent;
import com.zensatra.superplan.bean.event.DeletePlanEvent;
import com.zensatra.superplan.bean.event.EditPlancontentEvent;
import com.zensatra.superplan.bean.event.MovePlanGreateGroupEvent;
import com.zensatra.superplan.bean.event.PlanNewMsgEvent;
import com.zensatra.superplan.bean.event.UpdatePermissionEvent;
import com.zensatra.superplan.bean.event.UpdatePlanEndtimeEvent;
import com.zensatra.superplan.bean.event.UpdateSurfaceEvent;
import com.zensatra.superplan.bean.model.PlanGroup;
import com.zensatra.superplan.bean.response.CreatePlanGroupRspBean;
import com.zensatra.superplan.bean.response.LevelRspBean;
import com.zensatra.superplan.bean.response.PlanGroupRspBean;
import com.zensatra.superplan.bean.response.PlanListRspBean;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.netdao.NetDao2;
import com.zensatra.superplan.utils.CommonUtils;

import java.util.List;

import app.adapter.PlanDetailAdapter;
import app.adapter.PlanGroupAdapter;
import app.db.PlanDetailDao;
import app.db.PlanGroupDao;
import app.util.AppPrefs;
import app.util.AppPrefs2;
import app.util.Navigator;
import app.util.UiHelper;

import org.greenrobot.eventbus.Subscribe;

/**
 * One onClick serves the four buttons bound in onCreateView and also the group_leading_layout id,
 * which this class never binds itself.
 */
public class PlanListFragment extends BaseFragment implements View.OnClickListener {

    // views
    private TextView applyHint;
    /**
     * Visible only while the stored count of apply messages is above zero; see updateApplyBadge.
     */
    private View applyBanner;
    /**
     * Inflated apart from the root layout so it can be handed to planAdapter as its empty view; it
     * holds the create_plan button.
     */
    private View emptyPlanView;
    private RecyclerView planRecyclerView;
    private RecyclerView groupRecyclerView;
    private TextView emptyGroupHint;
    /**
     * Sync status banner: startSyncAnimation slides it in, and showSyncResult slides it out and
     * then sets it to GONE.
     */
    private LinearLayout syncBanner;
    private ImageView syncIcon;
    private TextView syncText;

    // adapters
    private PlanDetailAdapter planAdapter;
    private PlanGroupAdapter groupAdapter;

    // data
    private PlanDetailDao planStore;
    /**
     * Local group cache: read by setupGroupList and written by loadPlanGroups and createPlanGroup.
     */
    private PlanGroupDao planGroupStore;

    @Override
    protected boolean usesEventBus() {
        // Returning true tells BaseFragment that this fragment uses the event bus; the @Subscribe
        // handlers below are only reached through it.
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stores are created here, before onCreateView, because onCreateView queries them at
        // once.
        planStore = new PlanDetailDao(getActivity());
        planGroupStore = new PlanGroupDao(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_plan_list, container, false);

        groupRecyclerView = rootView.findViewById(R.id.group_recyclerview);
        applyBanner = rootView.findViewById(R.id.apply_banner);
        applyHint = rootView.findViewById(R.id.apply_hint);
        emptyGroupHint = rootView.findViewById(R.id.empty_group_hint);
        syncBanner = rootView.findViewById(R.id.fragment_plan_list_progress_layout);
        syncIcon = rootView.findViewById(R.id.fragment_plan_list_progress_image);
        syncText = rootView.findViewById(R.id.fragment_plan_list_progress_text);
        // Inflated with a null parent so it is not attached anywhere until the adapter shows it as
        // its empty view.
        emptyPlanView = View.inflate(getActivity(), R.layout.view_empty_plan, null);
        planRecyclerView = rootView.findViewById(R.id.plan_recyclerview);
        TextView joinPlanButton = rootView.findViewById(R.id.join_plan);
        TextView myPostButton = rootView.findViewById(R.id.my_post);
        View addPlanButton = emptyPlanView.findViewById(R.id.create_plan);

        String myId = AppPrefs2.getUserId();
        // Cached unexpired plans for this user are shown at once, so the list is not blank while
        // the server request runs.
        List<PlanDetail> plans = planStore.queryUnexpiredByUserId(myId);
        setupPlanList(plans);
        setupGroupList();
        // The two network loads run only after both adapters exist, because their callbacks write
        // straight into planAdapter and groupAdapter.
        loadInhandPlans();
        loadPlanGroups();

        addPlanButton.setOnClickListener(this);
        applyHint.setOnClickListener(this);
        joinPlanButton.setOnClickListener(this);
        myPostButton.setOnClickListener(this);

        // Sets the badge from the stored count at view creation; onApplyEnterPlanMsgEvent
        // refreshes it later.
        updateApplyBadge();

        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        Context context = getActivity();
        switch (v.getId()) {
            case R.id.create_plan:
                Navigator.openAddNewPlan(context);
                break;

            case R.id.my_post:
                Navigator.openMyPostList(context);
                break;

            case R.id.join_plan:
                Navigator.openJoinPlan(context);
                break;

            case R.id.apply_hint:
                Navigator.openApplyEnterPlanMsg(context);
                break;

            case R.id.group_leading_layout:
                // The boolean result of popChildFragment is ignored for clicks.
                popChildFragment();
                break;
        }
    }

    private void updateApplyBadge() {
        int applyMsgNum = AppPrefs.getApplyPlanMsgNum();
        // For example, a stored count of 3 shows the banner with the text for 3 messages; 0 or a
        // negative count hides it.
        if (applyMsgNum > 0) {
            applyBanner.setVisibility(View.VISIBLE);
            applyHint.setText("有" + applyMsgNum + "个申请消息");
        } else {
            applyBanner.setVisibility(View.GONE);
        }
    }

    private void setupPlanList(List<PlanDetail> plans) {
        planRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter starts with no data; the cached plans or the empty view are set just after.
        planAdapter = new PlanDetailAdapter(getActivity(), null);
        planRecyclerView.setAdapter(planAdapter);
        // A null list and an empty list both show the empty view.
        if (plans == null || plans.size() <= 0) {
            planAdapter.setEmptyView(emptyPlanView);
        } else {
            planAdapter.setNewData(plans);
        }
    }

    private void setupGroupList() {
        groupRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The group adapter is given this fragment.
        groupAdapter = new PlanGroupAdapter(getActivity(), this);
        groupRecyclerView.setAdapter(groupAdapter);
        // Only cached groups are shown here; emptyGroupHint is left as it is until the network
        // load decides its visibility.
        List<PlanGroup> groups = planGroupStore.queryByUserId(AppPrefs2.getUserId());
        groupAdapter.setNewData(groups);
    }

    private void loadInhandPlans() {
        NetDao.findInhandPlanList(getActivity(), new NetDao.OnFindPlanListListener() {

            @Override
            public void onSuccess(PlanListRspBean rspBean) {
                // The body code "1" means success; any other code shows the server's message as a
                // toast and leaves the list as it is.
                boolean success = "1".equals(rspBean.getBody().getCode());
                PlanListRspBean.BodyEntity body = rspBean.getBody();
                if (success) {
                    List<PlanDetail> plans = body.getPlanlist();
                    // A non-empty list replaces the adapter data. Unlike syncPlans, these plans
                    // are not written to planStore.
                    if (plans != null && plans.size() > 0) {
                        planAdapter.setNewData(plans);
                    } else {
                        planAdapter.setEmptyView(emptyPlanView);
                    }
                } else {
                    String message = body.getMessage();
                    UiHelper.showToast(message);
                }
            }

            @Override
            public void onFailed(int statusCode, String errorResponse) {}
        });
    }

    private void loadPlanGroups() {
        NetDao2.findMyPlanGroupList(getActivity(), new NetDao2.OnFindPlanGroupListListener() {

            @Override
            public void onSuccess(PlanGroupRspBean rspBean) {
                boolean success = "1".equals(rspBean.getBody().getCode());
                PlanGroupRspBean.BodyEntity body = rspBean.getBody();
                if (success) {
                    List<PlanGroup> planGroups = body.getPlanGroups();
                    // A non-empty result replaces the adapter data and hides the hint. Each group
                    // is also saved, so the next onCreateView can show it from the cache.
                    if (planGroups != null && planGroups.size() > 0) {
                        groupAdapter.setNewData(planGroups);
                        emptyGroupHint.setVisibility(View.GONE);

                        for(PlanGroup planGroup: planGroups) {
                            planGroupStore.save(planGroup);
                        }
                    } else {
                        // With an empty result the hint is shown, but the adapter keeps the cached
                        // groups it already had.
                        emptyGroupHint.setVisibility(View.VISIBLE);
                    }
                } else {
                    String message = body.getMessage();
                    UiHelper.showToast(message);
                }
            }

            @Override
            public void onFailed(int statusCode, String errorResponse) {}
        });
    }

    /**
     * Creates a group with the given name on the server. On success the returned group is saved
     * locally, appended to the end of the list, and the empty hint is hidden.
     */
    public void createPlanGroup(String groupName) {
        NetDao2.createPlanGroup(getActivity(), groupName, new NetDao2.OnCreatePlanGroupListener() {

            @Override
            public void onSuccess(CreatePlanGroupRspBean rspBean) {
                boolean success = "1".equals(rspBean.getBody().getCode());
                CreatePlanGroupRspBean.BodyEntity body = rspBean.getBody();
                if (success) {
                    PlanGroup group = body.getPlanGroup();
                    planGroupStore.save(group);
                    // The adapter's own list is changed directly, which is why
                    // notifyDataSetChanged must follow.
                    groupAdapter.getData().add(group);
                    emptyGroupHint.setVisibility(View.GONE);
                    groupAdapter.notifyDataSetChanged();
                } else {
                    String message = body.getMessage();
                    UiHelper.showToast(message);
                }
            }

            @Override
            public void onFailed(int statusCode, String errorResponse) {}
        });
    }

    public void syncPlans() {
        startSyncAnimation();

        // The request waits 500 ms after the banner starts its 240 ms slide-in, and each callback
        // path ends with showSyncResult, which hides the banner again.
        syncBanner.postDelayed(new Runnable() {

            @Override
            public void run() {
                NetDao.syncPlanList(getActivity(), new NetDao.OnFindPlanListListener() {

                    @Override
                    public void onSuccess(PlanListRspBean rspBean) {
                        boolean success = "1".equals(rspBean.getBody().getCode());
                        if (success) {
                            // On success the result banner is shown first, then plan shortcuts are
                            // updated and each plan is saved to planStore; the visible list is not
                            // changed here.
                            showSyncResult(true);
                            List<PlanDetail> plans = rspBean.getBody().getPlanlist();
                            // The response can arrive after the fragment is detached, when
                            // getActivity returns null, so the shortcut update is skipped in that
                            // case.
                            if (getActivity() != null) {
                                CommonUtils.updatePlanShortcuts(getActivity(), plans);
                            }
                            if (plans != null) {
                                for(PlanDetail plan: plans) {
                                    planStore.save(plan);
                                }
                            }
                        } else {
                            showSyncResult(false);
                            UiHelper.showToast(rspBean.getBody().getMessage());
                        }
                    }

                    @Override
                    public void onFailed(int statusCode, String errorResponse) {
                        // A network failure only shows the failure banner, with no toast.
                        showSyncResult(false);
                    }
                });
            }
        }, 500);
    }

    @Subscribe
    public void onAddPlanEvent(AddPlanEvent event) {
        PlanDetail plan = event.getPlanDetail();
        // A new plan is inserted at the top of the list.
        planAdapter.addData(0, plan);
        planAdapter.notifyDataSetChanged();

        // The flag is cleared before the request is made, so the first-plan reward is requested at
        // most once, even if the request fails.
        if (AppPrefs.isFirstNewPlan()) {
            // 第一次创建计划
            AppPrefs.setFirstNewPlan(false);
            NetDao.actionFirstNewPlan(getActivity(), new NetDao.OnLevelRspBeanListener() {

                @Override
                public void onSuccess(LevelRspBean rspBean) {
                    // The popup appears only when the server reports that the action counted and
                    // the activity is still alive; it is anchored to the group list.
                    if (rspBean.isAction() && getActivity() != null && (! getActivity().isFinishing())) {
                        String message = "恭喜你，获得首次创建计划奖励";
                        UiHelper.showPopup(groupRecyclerView, message, rspBean.getGoldCoin(), rspBean.getExperience());
                    }
                }

                @Override
                public void onFailed(int statusCode, String errorResponse) {}
            });
        }
    }

    @Subscribe
    public void OnEditPlancontentEvent(EditPlancontentEvent event) {
        // Only the adapter row is updated; planStore is not touched.
        planAdapter.updateDescription(event.getPlanId(), event.getContent());
    }

    @Subscribe
    public void onPlanNewMsgEvent(PlanNewMsgEvent event) {
        // A new plan message, a charge-type change, an approval and an end-time change are not
        // patched in place; each of them reloads the in-hand list from the server.
        loadInhandPlans();
    }

    @Subscribe
    public void onChangePlanChargeTypeEvent(ChangePlanChargeTypeEvent event) {
        loadInhandPlans();
    }

    @Subscribe
    public void onApplyEnterPlanMsgEvent(ApplyEnterPlanMsgEvent event) {
        updateApplyBadge();
    }

    @Subscribe
    public void onApprovalApplyPlanEvent(ApprovalApplyPlanEvent event) {
        loadInhandPlans();
    }

    @Subscribe
    public void onDeletePlanEvent(DeletePlanEvent event) {
        Long planId = event.getPlanId();
        // The store is keyed by the string form of the id, built here by concatenation.
        planStore.deleteByPlanId(planId + "");

        planAdapter.removePlan(planId);
        // Removing the last plan brings back the empty view.
        if (planAdapter.getData().size() <= 0) {
            planAdapter.setEmptyView(emptyPlanView);
        }
    }

    @Subscribe
    public void onMovePlanGreateGroupEvent(MovePlanGreateGroupEvent event) {
        // The group is appended and shown but, unlike in createPlanGroup, it is not saved to
        // planGroupStore.
        groupAdapter.getData().add(event.getPlanGroup());
        emptyGroupHint.setVisibility(View.GONE);
        groupAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onUpdatePlanEndtimeEvent(UpdatePlanEndtimeEvent event) {
        loadInhandPlans();
    }

    @Subscribe
    public void onUpdateSurfaceEvent(UpdateSurfaceEvent event) {
        Long planId = event.getPlanId();
        String surface = event.getSurface();
        String surfaceThumb = event.getSurfaceThumb();
        // The cover image and its thumbnail are replaced on the row with the matching plan id.
        planAdapter.updateSurface(planId, surface, surfaceThumb);
    }

    @Subscribe
    public void onUpdatePermissionEvent(UpdatePermissionEvent event) {
        Long planId = event.getPlanId();
        int permission = event.getPermission();
        planAdapter.updatePermission(planId, permission);
    }

    /**
     * Returns true only when a child fragment entry was popped, so a caller can tell whether the
     * back action was used. A fragment that is not added returns false before
     * getChildFragmentManager is called.
     */
    public boolean popChildFragment() {
        if (! isAdded()) {
            return false;
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }

    private void startSyncAnimation() {
        syncIcon.setImageResource(R.drawable.ic_loading_white);
        syncText.setText("正在同步...");

        // Y is reset first because showSyncResult's TranslateAnimation moves the banner only
        // visually and leaves its Y position as it was.
        syncBanner.setY(0);

        // The banner slides from one height above its place down to 0. For example, a height of 60
        // px animates Y from -60 to 0 over 240 ms; a banner not yet laid out has height 0 and does
        // not visibly move.
        ValueAnimator animator = ValueAnimator.ofFloat(- syncBanner.getHeight(), 0);
        animator.setDuration(240L);
        animator.setInterpolator(new DecelerateInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curTranslationY = (float) animation.getAnimatedValue();
                syncBanner.setY(curTranslationY);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The banner becomes visible only when the slide starts, because showSyncResult
                // leaves it GONE.
                syncBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {}

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        animator.start();

        // The icon turns from 360 to 0 degrees about its centre, one turn every 500 ms, repeating
        // until showSyncResult clears the animation.
        RotateAnimation animationRot = new RotateAnimation(360f, 0f,
                syncIcon.getWidth() / 2,
                syncIcon.getHeight() / 2);
        animationRot.setDuration(500);
        animationRot.setRepeatCount(Animation.INFINITE);
        animationRot.setInterpolator(new LinearInterpolator());
        syncIcon.startAnimation(animationRot);
    }

    private void showSyncResult(boolean success) {
        // Stops the endless spin started in startSyncAnimation.
        syncIcon.clearAnimation();
        syncText.setText(success ? "同步完成" : "同步失败");
        syncIcon.setImageResource(success ? R.drawable.ic_error_done : R.drawable.ic_error_white);

        // Slides the banner up by its own height; for example, a 60 px banner moves from 0 to -60
        // over 500 ms.
        final Animation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -syncBanner.getHeight());
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the banner at the end stops the translated view from reappearing once the
                // animation is gone.
                syncBanner.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // The result text stays visible for 800 ms before the slide-out starts.
        syncBanner.postDelayed(new Runnable() {

            @Override
            public void run() {
                syncBanner.startAnimation(animation);
            }
        }, 800);
    }
}
