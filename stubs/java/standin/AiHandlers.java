// Part of the stand-in for the app's own server (see StandInServer): the AI helpers (ChatApi) and the words a
// user saves ("words"). No AI is rebuilt here: each answer is built plainly from what the call sends, so that
// the app's code runs. Subtitles are fixed-length cues over a WAV file's duration, read-aloud is a WAV tone as
// long as the sentence, a translation is the text marked as translated, a word's entry is built from the word.
// Subtitles the user keeps live in the note's blocks (NoteHandlers' jsonContent), where the app saves them.
package standin;

import static standin.AccountHandlers.NEED_LOGIN;
import static standin.AccountHandlers.str;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** ChatApi's AI calls (read-aloud, translation and subtitles for VIP users, as the app gates them) and addNewWord. */
public class AiHandlers {
    /** Length of one generated subtitle cue, and of the read-aloud tone per character, in ms. */
    static final int CUE_MS = 2000, MS_PER_CHAR = 60;

    static void register(StandInServer s) {
        s.on("chat", "aiGenerateSubtitle", c -> {
            JsonObject rsp = new JsonObject();
            long ms = wavMillis(s.fileAt(c.str("mediaUrl")));
            rsp.addProperty("code", vip(c.user) && ms > 0 ? 0 : 1);
            rsp.addProperty("message", !vip(c.user) ? refusal(c.user) : ms > 0 ? "字幕已生成" : "无法识别的音频");
            JsonArray cues = new JsonArray();
            for (long start = 0; vip(c.user) && start < ms; start += CUE_MS) {
                JsonObject cue = new JsonObject();
                cue.addProperty("text", "第" + (cues.size() + 1) + "段");
                cue.addProperty("start_time", start);
                cue.addProperty("end_time", Math.min(ms, start + CUE_MS));
                cues.add(cue);
            }
            rsp.add("utterances", cues);
            rsp.addProperty("duration", ms / 1000f);
            return rsp;
        });
        s.on("chat", "aiTtsAudio", c -> {
            String sentence = c.str("sentence");
            if (!vip(c.user) || sentence == null || sentence.isEmpty()) {
                return fail(vip(c.user) ? "没有要朗读的内容" : refusal(c.user));
            }
            JsonObject tts = new JsonObject();
            tts.addProperty("data", Base64.getEncoder().encodeToString(wav(sentence.length() * MS_PER_CHAR)));
            return ok("ttsData", tts);
        });
        s.on("chat", "aiParagraphTranslate", c -> vip(c.user) ? ok("translateText", "【译】" + c.str("paragraph")) : fail(refusal(c.user)));
        s.on("chat", "aiWordTranslate", c -> {
            String word = c.str("word");
            if (c.user == null || word == null || word.isBlank()) {
                return fail(c.user == null ? NEED_LOGIN : "没有要查的单词");
            }
            JsonObject entry = new JsonObject(), explain = new JsonObject();
            entry.addProperty("word", word);
            entry.addProperty("ipa", "/" + word.toLowerCase() + "/");
            explain.addProperty("pos", word.contains(" ") ? "phr." : "n.");
            explain.addProperty("tt", word + " 的释义");
            JsonArray explains = new JsonArray();
            explains.add(explain);
            entry.add("explains", explains);
            return ok("responseJson", entry.toString());
        });
        s.on("localNote", "addNewWord", c -> {
            if (c.user == null) {
                return fail(NEED_LOGIN);
            }
            JsonObject word = c.args.deepCopy();
            word.addProperty("userId", str(c.user, "userid"));
            s.table("words").put(str(c.user, "userid") + "/" + c.str("word"), word);
            return ok();
        });
    }

    static boolean vip(JsonObject user) {
        return user != null && user.has("vip") && user.get("vip").getAsInt() == 1;
    }

    private static String refusal(JsonObject user) {
        return user == null ? NEED_LOGIN : "请开通会员以使用AI功能";
    }

    /** A mono 8 kHz 8-bit PCM WAV of a 400 Hz square tone lasting ms. */
    public static byte[] wav(int ms) {
        int n = ms * 8;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) {
            b.put((byte) (i / 10 % 2 == 0 ? 160 : 96));
        }
        return b.array();
    }

    /** The duration of a plain (44-byte header) WAV file in ms, or 0 for anything else. */
    static long wavMillis(byte[] f) {
        if (f == null || f.length < 44 || !new String(f, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                || !new String(f, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) {
            return 0;
        }
        int byteRate = ByteBuffer.wrap(f, 28, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        return byteRate <= 0 ? 0 : (f.length - 44) * 1000L / byteRate;
    }
}
