package com.zensatra.superplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.db.NoteFolderDao;
import app.util.AppPrefs;
import standin.StandInServer;

/** Home syncs folders when the network comes: toward whichever side has the later root update time. */
@RunWith(RobolectricTestRunner.class)
public class FolderSyncTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.freshInstall();
        server = AppStart.server();
    }

    private static void network(HomeMainActivity home, boolean up) throws InterruptedException {
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        if (up) {
            home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            for (int i = 0; i < 4; i++) { // three calls in a row, each answered on the main looper
                Thread.sleep(200);
                AppStart.idle();
            }
        }
    }

    @Test
    public void foldersSyncTowardTheLaterSide() throws Exception {
        HomeMainActivity home = AppStart.home("sync-user");
        NoteFolderDao dao = new NoteFolderDao(home);
        String quick = NoteFolderDao.createQuickNote(home);
        AppStart.idle();
        assertNotNull(server.table("folders").get(quick));

        // made offline, later than the server's root time: pushed when the network is back
        Thread.sleep(1100);
        network(home, false);
        String offline = NoteFolderDao.createQuickNote(home);
        assertNull(server.table("folders").get(offline));
        network(home, true);
        assertEquals("sync-user", server.table("folders").get(offline).get("userId").getAsString());

        // another device writes later: its folder comes in, the one it deleted goes
        server.table("folders").remove(offline);
        JsonObject cloud = new JsonObject();
        cloud.addProperty("folderId", "880001");
        cloud.addProperty("folderTitle", "Cloud");
        cloud.addProperty("userId", "sync-user");
        cloud.addProperty("createTime", "2099-01-01 00:00:00");
        cloud.addProperty("updateTime", "2099-01-01 00:00:00");
        server.table("folders").put("880001", cloud);
        JsonObject root = new JsonObject();
        root.addProperty("rootFolderUpdateTime", "2099-01-01 00:00:00");
        server.table("folderRoots").put("sync-user", root);
        network(home, true);
        assertEquals("Cloud", dao.queryByFolderId("880001").getFolderTitle());
        assertNull(dao.queryByFolderId(offline));
        assertNotNull(dao.queryByFolderId(quick));
        assertEquals("2099-01-01 00:00:00", AppPrefs.getFolderUpdateTime());
    }
}
