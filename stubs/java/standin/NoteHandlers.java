// Part of the stand-in for the app's own server (see StandInServer): each user's notes as the app sends them
// (db.model.Note, the blocks' markdown in jsonContent as NoteMarkdownConverter writes it), their attribute
// lists and the notes uploaded as templates (listed 20 a page, and found). Folder fields of note rows are written by the folder calls.
package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Objects;

/** LocalNoteApi: a note's own calls (add, update, delete, find, templates, a block's sub-notes). */
class NoteHandlers {
    static final java.util.Set<String> SHARE_FIELDS = java.util.Set.of("notePrice", "shared", "paid");

    static void register(StandInServer s) {
        Map<String, JsonObject> notes = s.table("notes");
        s.on("localNote", "addNote", c -> {
            if (c.user == null) {
                return fail(AccountHandlers.NEED_LOGIN);
            }
            JsonObject note = c.args.deepCopy();
            note.addProperty("userId", AccountHandlers.str(c.user, "userid"));
            JsonObject old = notes.get(AccountHandlers.str(note, "noteId"));
            int order = old != null ? old.get("orderId").getAsInt() : notes.size() + 1;
            note.addProperty("orderId", order);
            notes.put(AccountHandlers.str(note, "noteId"), note);
            return ok("orderId", order);
        });
        s.on("localNote", "updateNote", c -> {
            JsonObject old = own(c, notes, c.str("noteId"));
            if (old == null) {
                return fail(c.user == null ? AccountHandlers.NEED_LOGIN : "笔记不存在");
            }
            for (Map.Entry<String, JsonElement> e : c.args.entrySet()) {
                // price and sharing are the share calls' (FolderHandlers); a pushed note carries stale copies
                if (!e.getKey().equals("userId") && !e.getKey().equals("orderId") && !SHARE_FIELDS.contains(e.getKey())) {
                    old.add(e.getKey(), e.getValue());
                }
            }
            return ok();
        });
        s.on("localNote", "deleteNote", c -> {
            if (own(c, notes, c.str("noteId")) == null) {
                return fail(c.user == null ? AccountHandlers.NEED_LOGIN : "笔记不存在");
            }
            notes.remove(c.str("noteId"));
            return ok();
        });
        s.on("localNote", "findNote", c -> {
            JsonObject note = notes.get(String.valueOf(c.str("noteId")));
            if (note == null || own(c, notes, c.str("noteId")) == null && (!note.has("shared") || note.get("shared").getAsInt() == 0)) {
                return fail("笔记不存在");
            }
            return ok("note", note);
        });
        s.on("localNote", "addTemplateNote", c -> {
            if (c.user == null) {
                return fail(AccountHandlers.NEED_LOGIN);
            }
            s.table("templates").put(AccountHandlers.str(c.args, "noteId"), c.args.deepCopy());
            return ok();
        });
        Map<String, JsonObject> templates = s.table("templates");
        s.on("localNote", "findTemplateNoteList", c -> {
            java.util.List<JsonObject> all = new java.util.ArrayList<>(templates.values());
            int from = (int) Math.min(all.size(), Math.max(0, (c.num("pageIndex", 1) - 1) * FolderHandlers.PAGE));
            return ok("noteList", all.subList(from, Math.min(all.size(), from + FolderHandlers.PAGE)));
        });
        s.on("localNote", "findTemplateNote", c -> {
            JsonObject template = templates.get(String.valueOf(c.str("noteId")));
            return template == null ? fail("模板不存在") : ok("note", template);
        });
        s.on("localNote", "findEditBeanNoteList", c -> ok("noteList", block(notes, c.str("editBeanId"))));
        // Retrofit: the block's notes the app holds ({noteId, updateTime}) in the body
        s.on("localNote", "syncNoteList", c -> {
            JsonArray adds = block(notes, c.str("editBeanId"));
            JsonArray updates = new JsonArray();
            JsonArray deletes = new JsonArray();
            for (JsonElement e : c.body.getAsJsonArray()) {
                JsonObject local = e.getAsJsonObject();
                JsonObject held = notes.get(AccountHandlers.str(local, "noteId"));
                if (held == null || !Objects.equals(c.str("editBeanId"), AccountHandlers.str(held, "editBeanId"))) {
                    deletes.add(local);
                    continue;
                }
                adds.remove(held);
                String time = AccountHandlers.str(local, "updateTime");
                if (time == null || String.valueOf(AccountHandlers.str(held, "updateTime")).compareTo(time) > 0) {
                    updates.add(held);
                }
            }
            return ok("addNoteList", adds, "updateNoteList", updates, "deleteNoteList", deletes);
        });
        s.on("localNote", "updateNoteListAttr", c -> {
            for (JsonElement e : c.body.getAsJsonArray()) {
                JsonObject sent = e.getAsJsonObject();
                JsonObject note = own(c, notes, AccountHandlers.str(sent, "noteId"));
                if (note != null) {
                    note.add("noteAttrListJson", sent.get("noteAttrListJson"));
                    note.add("updateTime", sent.get("updateTime"));
                }
            }
            return c.user == null ? fail(AccountHandlers.NEED_LOGIN) : ok();
        });
    }

    /** The caller's note with that id, or null. */
    static JsonObject own(StandInServer.Call c, Map<String, JsonObject> notes, String noteId) {
        JsonObject note = noteId == null ? null : notes.get(noteId);
        return c.user == null || note == null
                || !Objects.equals(AccountHandlers.str(c.user, "userid"), AccountHandlers.str(note, "userId")) ? null : note;
    }

    /** The sub-notes of a board or group-list block, in their order. */
    private static JsonArray block(Map<String, JsonObject> notes, String editBeanId) {
        JsonArray list = new JsonArray();
        notes.values().stream().filter(n -> editBeanId != null && editBeanId.equals(AccountHandlers.str(n, "editBeanId")))
                .sorted((a, b) -> Integer.compare(a.get("orderId").getAsInt(), b.get("orderId").getAsInt()))
                .forEach(list::add);
        return list;
    }
}
