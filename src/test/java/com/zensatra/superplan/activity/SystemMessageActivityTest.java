/*
 * Fills the message repository with 25 system messages, opens SystemMessageActivity and drives its
 * paging by calling onLoadMore and onIRefresh directly, reading the adapter's data and load-more
 * status after each step.
 */
package com.zensatra.superplan.activity;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.model.SystemMsgBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.db.MessageRepository;

/** System messages come newest first, twenty a page; paging ends after the last one. */
@RunWith(RobolectricTestRunner.class)
public class SystemMessageActivityTest {

    @Test
    public void messagesArePagedAndLoadMoreEnds() {
        MessageRepository repository = new MessageRepository(RuntimeEnvironment.getApplication());
        // 25 rows make one full page of 20 and a second page of 5, so each paging state below is
        // reached.
        for (int i = 1; i <= 25; i++) {
            SystemMsgBean bean = new SystemMsgBean();
            bean.setMessage("m" + i);
            bean.setCreateTime("2026-01-01");
            repository.saveSystemMessage(bean);
        }
        SystemMessageActivity activity = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        assertEquals(20, adapter.getData().size());
        assertEquals("m25", ((SystemMsgBean) adapter.getData().get(0)).getMessage());

        // The second page adds the remaining 5 (20 + 5 = 25) and reports Complete rather than End.
        activity.onLoadMore();
        assertEquals(25, adapter.getData().size());
        assertEquals(LoadMoreStatus.Complete, adapter.getLoadMoreModule().getLoadMoreStatus());

        // A third call finds no more rows, leaves the count at 25 and switches the status to End.
        activity.onLoadMore();
        assertEquals(25, adapter.getData().size());
        assertEquals(LoadMoreStatus.End, adapter.getLoadMoreModule().getLoadMoreStatus());

        // Refresh drops the loaded pages and shows only the first 20 again.
        activity.onIRefresh();
        assertEquals(20, adapter.getData().size());
    }
}
