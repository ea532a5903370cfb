// Part of the stand-in for the app's own server (see StandInServer): note folders and each user's
// root folder update time ("folders", "folderRoots"), who follows which shared note ("sharedNotes";
// purchases are WalletHandlers' "trades"), and a note's share permission and price (its "notes" row).
package standin;

import static standin.AccountHandlers.NEED_LOGIN;
import static standin.AccountHandlers.str;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** LocalNoteApi folder and shared-note methods. */
class FolderHandlers {
    static final int PAGE = 20;
    /** The root time of a user who never wrote a folder: older than any client's. */
    static final String NO_TIME = "1970-01-01 00:00:00";

    static void register(StandInServer s) {
        Map<String, JsonObject> folders = s.table("folders");
        Map<String, JsonObject> roots = s.table("folderRoots");
        Map<String, JsonObject> notes = s.table("notes");
        Map<String, JsonObject> shared = s.table("sharedNotes");

        s.on("localNote", "getRootFolderUpdateTime", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            JsonObject root = roots.get(str(c.user, "userid"));
            return ok("rootFolderUpdateTime", root == null ? NO_TIME : str(root, "rootFolderUpdateTime"));
        });
        s.on("localNote", "findUserAllFolderList", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject f : folders.values()) {
                if (str(c.user, "userid").equals(str(f, "userId"))) mine.add(f);
            }
            return ok("folderList", mine);
        });
        StandInServer.Handler saveFolder = c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            String id = c.str("folderId");
            JsonObject folder = folders.get(id);
            if (folder == null) {
                if (!"newFolder".equals(c.method)) return fail("文件夹不存在");
                folder = new JsonObject();
                folders.put(id, folder);
            }
            for (String key : c.args.keySet()) {
                if (!key.equals("rootFolderUpdateTime")) folder.add(key, c.args.get(key));
            }
            folder.addProperty("userId", str(c.user, "userid"));
            touchRoot(roots, c);
            return ok();
        };
        s.on("localNote", "newFolder", saveFolder);
        s.on("localNote", "updateFolder", saveFolder);
        s.on("localNote", "deleteFolder", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            JsonObject folder = folders.get(String.valueOf(c.str("folderId")));
            if (folder == null || !str(c.user, "userid").equals(str(folder, "userId"))) return fail("文件夹不存在");
            folders.remove(c.str("folderId"));
            notes.values().removeIf(n -> c.str("folderId").equals(str(n, "folderId")));
            touchRoot(roots, c);
            return ok();
        });
        s.on("localNote", "findFolderAllNoteList", c -> ok("noteList", where(notes, "folderId", c.str("folderId"))));
        s.on("localNote", "findChildNoteList", c -> ok("noteList", where(notes, "parentId", c.str("noteId"))));

        s.on("localNote", "findNoteUpdateTime", c -> {
            JsonObject note = notes.get(String.valueOf(c.str("noteId")));
            return note == null ? fail("笔记不存在") : ok("updateTime", str(note, "updateTime"));
        });
        s.on("localNote", "updateNotePermission", c -> setShareField(s, c, "sharePermission", c.args.get("permission").getAsInt()));
        s.on("localNote", "updateNotePrice", c -> setShareField(s, c, "notePrice", c.args.get("price").getAsDouble()));
        s.on("localNote", "findNoteShareInfo", c -> {
            JsonObject note = notes.get(String.valueOf(c.str("noteId")));
            if (c.user == null) return fail(NEED_LOGIN);
            if (note == null) return fail("笔记不存在");
            JsonObject row = shared.get(c.str("noteId") + "/" + str(c.user, "userid"));
            JsonObject info = new JsonObject();
            info.addProperty("noteId", c.str("noteId"));
            boolean paid = paid(s, c.str("noteId"), str(c.user, "userid"));
            info.addProperty("shared", row == null && !paid ? 0 : 1); // paying shares it
            info.addProperty("paid", paid ? 1 : 0);
            info.addProperty("sharePermission", num(note, "sharePermission"));
            info.addProperty("notePrice", num(note, "notePrice"));
            info.addProperty("parentId", str(note, "parentId"));
            return ok("note", info);
        });
        s.on("localNote", "addSharedNote", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            JsonObject note = notes.get(String.valueOf(c.str("noteId")));
            if (note == null) return fail("笔记不存在");
            String me = str(c.user, "userid");
            String to = c.str("userId");
            if (to == null || !s.users.containsKey(to)) return fail("用户不存在");
            boolean owner = me.equals(str(note, "userId"));
            if (!owner) {
                int permission = (int) num(note, "sharePermission");
                if (!me.equals(to) || permission == 2 || (permission == 1 && num(c.user, "vip") < 1)
                        || (permission == 3 && !paid(s, c.str("noteId"), me))) {
                    return fail("没有共享此笔记的权限");
                }
            }
            String key = c.str("noteId") + "/" + to;
            if (shared.containsKey(key)) return fail("重复添加");
            if (owner) note.addProperty("shared", 1);
            shared.put(key, share(c.str("noteId"), to));
            return ok();
        });
        s.on("localNote", "findUserSharedNoteList", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject row : shared.values()) {
                JsonObject note = notes.get(str(row, "noteId"));
                if (note != null && str(c.user, "userid").equals(str(row, "userId"))) list.add(note);
            }
            return ok("noteList", page(list, c.num("pageIndex", 1)));
        });
        s.on("localNote", "findNoteShareUserList", c -> {
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject row : shared.values()) {
                if (String.valueOf(c.str("noteId")).equals(str(row, "noteId"))) {
                    users.add(AccountHandlers.publicInfo(s.users.get(str(row, "userId"))));
                }
            }
            return ok("userList", page(users, c.num("pageIndex", 1)));
        });
        s.on("localNote", "removeSharedNoteOnlyThis", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            return shared.remove(c.str("noteId") + "/" + c.str("userId")) == null ? fail("未共享此笔记") : ok();
        });
        s.on("localNote", "removeSharedNote", c -> {
            if (c.user == null) return fail(NEED_LOGIN);
            // the note, the notes above it and the notes below it
            List<String> ids = new ArrayList<>();
            for (JsonObject n = notes.get(String.valueOf(c.str("noteId"))); n != null; n = notes.get(String.valueOf(str(n, "parentId")))) {
                ids.add(str(n, "noteId"));
            }
            for (int i = 0; i < ids.size(); i++) {
                for (JsonObject child : where(notes, "parentId", ids.get(i))) {
                    if (!ids.contains(str(child, "noteId"))) ids.add(str(child, "noteId"));
                }
            }
            boolean removed = false;
            for (String id : ids) {
                removed |= shared.remove(id + "/" + c.str("userId")) != null;
            }
            return removed ? ok() : fail("未共享此笔记");
        });
    }

    /** The caller's root folder time becomes the one the client sent with its write. */
    private static void touchRoot(Map<String, JsonObject> roots, StandInServer.Call c) {
        JsonObject root = new JsonObject();
        root.addProperty("rootFolderUpdateTime", c.str("rootFolderUpdateTime"));
        roots.put(str(c.user, "userid"), root);
    }

    private static JsonObject setShareField(StandInServer s, StandInServer.Call c, String key, Number value) {
        if (c.user == null) return fail(NEED_LOGIN);
        JsonObject note = s.table("notes").get(String.valueOf(c.str("noteId")));
        if (note == null || !str(c.user, "userid").equals(str(note, "userId"))) return fail("笔记不存在");
        note.addProperty(key, value);
        note.addProperty("shared", 1); // the owner opened it to others: findNote serves it
        return ok();
    }

    /** Whether userId bought the note (WalletHandlers' payNote keeps the purchases in "trades"). */
    private static boolean paid(StandInServer s, String noteId, String userId) {
        for (JsonObject t : s.table("trades").values()) {
            if (String.valueOf(noteId).equals(str(t, "noteId")) && String.valueOf(userId).equals(str(t, "userId"))) return true;
        }
        return false;
    }

    private static JsonObject share(String noteId, String userId) {
        JsonObject row = new JsonObject();
        row.addProperty("noteId", noteId);
        row.addProperty("userId", userId);
        return row;
    }

    static List<JsonObject> where(Map<String, JsonObject> table, String key, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table.values()) {
            if (value != null && value.equals(str(row, key))) rows.add(row);
        }
        return rows;
    }

    private static double num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    private static List<JsonObject> page(List<JsonObject> all, long index) {
        int from = (int) Math.min(all.size(), Math.max(0, (index - 1) * PAGE));
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }
}
