/*
 * Supplies the rows of a home-screen widget list with the current user's plans, read from the
 * local PlanDetailDao. The platform calls onCreate first, which creates the DAO and loads the
 * list. Each refresh then calls onDataSetChanged, which reloads the list and, when the cached
 * hideComplete flag is true, drops plans whose end date has passed. getViewAt builds each row with
 * title, description, cover bitmap and a title color from computeProgress, plus a fill-in intent
 * carrying the plan id and elapsed percentage.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViewsService;

import com.zensatra.superplan.R;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.utils.DateTimeUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import api.constants.ApiUrls;
import app.db.PlanDetailDao;
import app.util.AppPrefs2;
import cache.CacheStore;

public class PlanWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;

    private List<PlanDetail> details = new ArrayList<>();
    private PlanDetailDao planDao;

    public PlanWidgetFactory(Context context, Intent intent) {
        this.context = context;
    }


    /**
     * Returns the days elapsed since the start, the plan's length counting both ends, and the
     * elapsed percentage with today included. If daysBetween gives 4 and 9, the result is {4, 10,
     * 50}, since (4+1)/10*100 = 50. Returns null when a date fails to parse.
     */
    private int[] computeProgress(PlanDetail plan) {
        int[] numArr = new int[3];
        try {
            numArr[0] = DateTimeUtils.daysBetween(plan.getStarttime(), DateTimeUtils.formatDate(System.currentTimeMillis()));
            numArr[1] = DateTimeUtils.daysBetween(plan.getStarttime(), plan.getEndtime()) + 1;
            numArr[2] = (int) (((((float) numArr[0]) + 1.0f) / ((float) numArr[1])) * 100.0f);

            return numArr;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void removeFinished(List<PlanDetail> list) {
        try {
            // Walks from the end so removing an element does not shift the ones still to be
            // checked. A parse failure stops the walk and keeps the rest of the list.
            for (int size = list.size() - 1; size >= 0; size--) {
                PlanDetail plan = list.get(size);
                if (DateTimeUtils.daysBetween(plan.getEndtime(), DateTimeUtils.formatWithPattern(System.currentTimeMillis(), "yyyy-MM-dd")) > 0) {
                    list.remove(plan);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public android.widget.RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public android.widget.RemoteViews getViewAt(int i) {
        if (i < 0 || i >= details.size()) {
            return null;
        }
        android.widget.RemoteViews remoteViews = new android.widget.RemoteViews(context.getPackageName(), R.layout.widgets_plan_item);
        PlanDetail planDetail = details.get(i);
        remoteViews.setTextViewText(R.id.txt_title, planDetail.getTitle());
        remoteViews.setTextViewText(R.id.txt_content, planDetail.getContentdescribe());

        String surfaceicon = planDetail.getSurfaceicon();
        // A non-empty icon path that does not start with http is treated as relative and prefixed
        // with ApiUrls.imagesUrl(); otherwise it is passed as is.
        remoteViews.setImageViewBitmap(R.id.widget_top_image, CommonUtils.downloadBitmap(!TextUtils.isEmpty(planDetail.getSurfaceicon()) && !planDetail.getSurfaceicon().startsWith("http") ? ApiUrls.imagesUrl() + planDetail.getSurfaceicon() : surfaceicon));
        int[] computeProgress = computeProgress(planDetail);
        if (computeProgress != null) {
            // Above 100 percent the plan has run past its end, and the title turns yellow;
            // otherwise it uses the accent color. A null progress result keeps the layout's color.
            if (computeProgress[2] > 100) {
                remoteViews.setTextColor(R.id.txt_title, context.getResources().getColor(R.color.yellow));
            } else {
                remoteViews.setTextColor(R.id.txt_title, context.getResources().getColor(R.color.customAccentColor));
            }
        }
        Intent intent = new Intent();
        intent.putExtra("planid", planDetail.getPlanid());
        if (computeProgress != null) {
            intent.putExtra("timepct", computeProgress[2]);
        }
        // Fill-in intents are merged into the list's pending intent template, so a tap on this row
        // carries planid and, when progress is known, timepct.
        remoteViews.setOnClickFillInIntent(R.id.widget_clickable, intent);
        return remoteViews;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onCreate() {
        this.planDao = new PlanDetailDao(context);
        this.details = planDao.queryByUserId(AppPrefs2.getUserId());
    }

    @Override
    public void onDataSetChanged() {
        if (CacheStore.get("hideComplete", false)) {
            this.details = planDao.queryByUserId(AppPrefs2.getUserId());
            removeFinished(details);
        } else {
            this.details = planDao.queryByUserId(AppPrefs2.getUserId());
        }
    }

    @Override
    public void onDestroy() {
    }
}
