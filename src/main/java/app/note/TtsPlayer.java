/*
 * Reads a note's text aloud in one of two ways and highlights the part being spoken in the note's
 * EditText. speak splits the text into sentences and plays them one after another through a
 * sequential RxJava chain. Each sentence's audio comes from a disk LRU cache or is fetched over
 * the network, then played by MediaPlayer from a temp file. play instead hands the whole text to
 * the Android TextToSpeech engine and highlights from utterance progress callbacks. One shared
 * instance holds the playback flags that speak, play and stop2 use to cancel a running chain, and
 * setContext must be called before the first getInstance.
 */
package app.note;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Editable;
import android.text.Spanned;
import android.widget.ImageView;

import com.zensatra.superplan.bean.note.EditBean;
import com.zensatra.superplan.bean.response.SentenceAiAudioRspData;
import com.zensatra.superplan.httpmanager.HttpHelper;
import com.zensatra.superplan.netdao.NetNoteDao;
import com.zensatra.superplan.utils.CommonUtils;

import app.span.HighlightSpan;
import task.Task;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Only one instance is created, lazily, by getInstance.
 */
public class TtsPlayer {

    /**
     * Static and set by setContext; the instance uses it for network calls, temp files,
     * MediaPlayer and the TextToSpeech engine.
     */
    private static Context appContext;
    private static TtsPlayer instance;
    private TextToSpeech tts;
    private EditBean currentBean;//当前的文本
    private MediaPlayer mediaPlayer;//mp3播放器
    private File tempAudioFile;
    /**
     * Character position in the note text where the next sentence highlight search starts; it
     * moves forward as sentences play and is reset to 0 when a chain ends.
     */
    private int readOffset=0;
    /**
     * True from the start of a sentence chain until resetPlayback runs in its doFinally.
     */
    private boolean active=false;
    /**
     * Once set, every remaining task in the chain fails in runIfNotStopped, so the chain drains
     * without playing anything.
     */
    private boolean stopRequested=false;
    /**
     * Emitter of the sentence now playing; completing it lets the chain move on, which is how
     * stop2 and play end the current clip early.
     */
    private ObservableEmitter<Object> completionCallback=null;
    // 缓存存储的最大容量为500MB
    private DiskLruCache diskCache ;

    private TtsPlayer(Context context) {
        this.appContext = context;
        // 初始化 DiskLruCache 实例
        File cacheDir = new File(context.getExternalCacheDir(), "audio_cache");
        try {
            // Version 1 with one value per entry. If opening fails, diskCache stays null, the
            // cache read and write are skipped, and every sentence is fetched over the network.
            diskCache = DiskLruCache.open(
                    cacheDir,
                    1,
                    1,
                    500*1024 * 1024
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 获取单例实例
    public static TtsPlayer getInstance() {
        // setContext must run before the first call, since the constructor reads the cache
        // directory from this Context.
        if (instance == null) {
            instance = new TtsPlayer(appContext);
        }
        return instance;
    }

    // 设置应用 Context
    public static void setContext(Context context) {
        // Later calls change the Context used for requests and temp files, but not the cache
        // directory already opened by the instance.
        appContext = context;
    }

    /**
     * Shuts down only the TextToSpeech engine; the next play builds a new one through initTts.
     */
    public void release() {
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
    }

    /**
     * Works as a toggle: when idle it starts the sentence chain, when a chain is running it stops
     * it, and then it starts over only if a different note was asked for.
     */
    public void speak(ImageView ivSpeak, EditBean bean) {
        if (tts != null &&tts.isSpeaking()) {
            tts.stop();
        }

        // Removes the previous note's highlight before any new playback starts.
        if(currentBean!=null){
            clearHighlights(currentBean);
        }

        // A non-null completionCallback also means a chain is still in progress, even if active is
        // already false.
        if(!active && completionCallback==null) {

            active=true;

            // Bracketed parts are removed, then the text is split at punctuation. Each trimmed
            // piece that is not empty becomes one sentence to fetch and play, in order.
            String[] arr=bean.getContent().toString()
                    .replaceAll("\\[.*?\\]", "").split("[,.;?:!]");

            String[] strings = Arrays.stream(arr)
                    .map(String::trim)
                    .filter(sentence -> !sentence.isEmpty())
                    .toArray(String[]::new);

            // concatMap subscribes to the next sentence's task only after the previous one
            // completes, so clips play strictly in order. doFinally resets the state whether the
            // chain ends normally or after a stop.
            List<Task> tasks=new ArrayList<>();
            for(String string:strings) {
                tasks.add(emitter -> {fetchAndPlay(bean, string, emitter);});
            }
            // 创建顺序执行链
            Observable.fromArray(tasks.toArray(new Task[0]))
                    .concatMap(this::createSpeakChain)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> {resetPlayback(ivSpeak, bean);})
                    .subscribe();
        }else{
            EditBean oldEditBean = currentBean;
            stop2();

            // The old note was read before stop2 because a different note means switch and
            // restart, while the same note means stop only.
            if(bean!=oldEditBean){
                // The delay gives the stopped chain time to reach resetPlayback; while active is
                // still true, speak would take this stop branch again instead of starting.
                bean.getEditText().postDelayed(() -> {
                    restartPlayback(ivSpeak,bean);
                }, 100);// 延迟 100ms
            }else{
                clearHighlights(currentBean);
            }
        }
    }

    /**
     * Stops a running sentence chain the same way stop2 does, then prepares the TextToSpeech
     * engine on an io thread and starts speaking on the main thread.
     */
    @SuppressLint("CheckResult")
    public void play(ImageView ivSpeak, EditBean bean) {

        if(active) {
            stopRequested=true;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                if (tempAudioFile != null) tempAudioFile.delete();
            }
            if (completionCallback != null) {
                completionCallback.onComplete();
            }
        }

        if(currentBean!=null){
            clearHighlights(currentBean);
        }

        // 创建一个可重用的 TextToSpeech 实例
        Observable
                .<Boolean>create(emitter -> initTts(bean,emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> startSpeaking(bean,ivSpeak,s));
    }

    
    /**
     * Stops both players. Completing completionCallback ends the current clip's task, and the
     * tasks after it then fail in runIfNotStopped.
     */
    public void stop2(){
        if (tts != null && tts.isSpeaking()) {
            tts.stop();
        }
        // Only a running chain is stopped: set while idle, the flag would cancel the next chain's first sentence.
        if(active) {
            stopRequested=true;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                if (tempAudioFile != null) tempAudioFile.delete();
            }
            if (completionCallback != null) {
                completionCallback.onComplete();
            }
        }
    }

    private static void ignoreError(Throwable throwable) throws Exception {
    }

    /**
     * Wraps one sentence task. Any error, including the one runIfNotStopped throws after a stop,
     * becomes a single "stop" item plus completion, so concatMap never receives an error and the
     * chain still reaches doFinally.
     */
    private Observable<Object> createSpeakChain(Task task) throws Exception {
        return Observable
                .create(emitter -> {
                    runIfNotStopped(task, emitter);
                })
                .doOnError(TtsPlayer::ignoreError) // 静默处理异常
                .onErrorReturn(TtsPlayer::stopOnError);
    }

    private static Object stopOnError(Throwable throwable) throws Exception {
        return "stop";
    }

    /**
     * This check runs when concatMap subscribes to the task, which is after the previous sentence
     * has completed.
     */
    private void runIfNotStopped(Task task, ObservableEmitter<Object> emitter) throws Exception {
        if (stopRequested) {
            throw new RuntimeException("停止执行");
        }
        task.execute(emitter);
    }

    /**
     * Must complete the emitter on every path, or concatMap waits forever and the chain never
     * resets.
     */
    private void fetchAndPlay(EditBean bean, String text,ObservableEmitter<Object> emitter) {
        try {
            currentBean = bean;

            // The cache key is HttpHelper's hash of the sentence text, so the same sentence in any
            // note reuses the stored audio.
            byte[] audioData = readAudioCache(HttpHelper.hashKey(text));
            if(audioData==null) {
                System.out.println("=========网络获取=========>");
                NetNoteDao.aiTtsAudio(appContext, text.trim(), new NetNoteDao.OnTtsSentenceRspDataListener() {

                    public void onSuccess(SentenceAiAudioRspData sentenceAiAudioRspData) {
                        // Only code "1" counts as success. Any other code sets stopRequested, so
                        // the rest of the note is skipped.
                        if ("1".equals(sentenceAiAudioRspData.getBody().getCode())) {
                            byte[] audioData = HttpHelper.decode(sentenceAiAudioRspData.getBody().getTtsData().getData());
                            // 保存到缓存
                            saveAudioCache(HttpHelper.hashKey(text), audioData);
                            // A stop may arrive while the request is in flight. The audio is still
                            // cached, but it is not played.
                            if (stopRequested) {
                                emitter.onComplete();
                            } else {
                                playAudio(bean,text,audioData,emitter);
                            }
                        }else{
                            stopRequested=true;
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onFailed(int i, String s) {
                        // A failed request ends the whole chain, not just this sentence.
                        stopRequested=true;
                        emitter.onComplete();
                    }
                });
            }else{
                System.out.println("=========缓存=========>");
                playAudio(bean,text,audioData,emitter);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A cache read failure ends only this sentence, since stopRequested stays false.
            emitter.onComplete();
        }
    }

    /**
     * Highlights the sentence, then plays the bytes. The emitter is completed from the MediaPlayer
     * completion listener, not here.
     */
    private void playAudio(EditBean bean, String text, byte[] audioData, ObservableEmitter<Object> emit) {
        this.completionCallback=emit;
        // 设置高亮范围
        int offset =bean.getContent().toString().indexOf(text,readOffset);
        // The search starts at readOffset so repeated sentences map to later positions. For "Hi.
        // Hi.", the first search finds 0 and sets readOffset to 2, and the second finds 4 and sets
        // readOffset to 6. If the text isn't found, for example when a removed bracket part sat
        // inside it, no highlight is set.
        if (offset >= 0) {
            int endOffset = readOffset =offset + text.length();
            HighlightSpan highlightSpan = new HighlightSpan();
            // The span is posted to the EditText because this method can run off the main thread,
            // since the chain subscribes on Schedulers.io.
            bean.getEditText().post(() -> bean.getEditText().getText().setSpan(highlightSpan, offset, endOffset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE));
        }

        // MediaPlayer：播放
        try {
            // 将音频数据写入临时文件
            File tempMp3 =  File.createTempFile("temp_audio", ".mp3", appContext.getCacheDir());
            // MediaPlayer.create takes a Uri, so the bytes are first written to a temp mp3 in the
            // app cache dir. Keeping the file here lets stop2 and play delete it.
            tempAudioFile = tempMp3;
            FileOutputStream fos = new FileOutputStream(tempMp3);
            fos.write(audioData);
            fos.close();

            // 初始化 MediaPlayer 并播放
            mediaPlayer = MediaPlayer.create(appContext, Uri.fromFile(tempMp3));
            mediaPlayer.start();

            // 播放完成后删除临时文件
            mediaPlayer.setOnCompletionListener(mp -> {
                onClipComplete(bean,emit,tempMp3,mp);
            });

        } catch (IOException e) {
            e.printStackTrace();
            emit.onComplete();
        }
    }

    /**
     * Completing the emitter here is what advances the chain to the next sentence.
     */
    private void onClipComplete(EditBean bean,ObservableEmitter<Object> emit,File tempMp3,MediaPlayer mp) {
        clearHighlights(bean);
        emit.onComplete();
        // mediaPlayer is cleared only if it still points to this player, so a newer player set in
        // the meantime is kept.
        if (mediaPlayer == mp) {
            mediaPlayer = null;
        }
        mp.release();
        // 删除临时文件
        if (tempMp3.exists()) tempMp3.delete();
    }

    /**
     * Emits true when the engine already exists. For a new engine, onTtsInit emits later, because
     * TextToSpeech starts up asynchronously.
     */
    private void initTts(EditBean bean,ObservableEmitter emitter) throws Exception{
        if (tts == null) {
            tts = new TextToSpeech(appContext, (status) -> onTtsInit(emitter,status));
        }else{
            // Switching to another note stops whatever is playing first.
            if(bean!=currentBean) {
                stop2();
            }
            emitter.onNext(true);
        }
    }

    private void onTtsInit(ObservableEmitter emitter, int status) {
        boolean rspData = false;
        // 初始化完成
        if (status == TextToSpeech.SUCCESS) {
            rspData = true;
            // The engine is set to US English, normal pitch and 0.8 speech rate only when
            // initialisation succeeded; otherwise false is emitted.
            tts.setLanguage(Locale.US);
            // 设置音调（保持默认或根据需要调整）
            tts.setPitch(1.0f);
            // 设置语速为80%
            tts.setSpeechRate(0.8f);
        }
        emitter.onNext(rspData);
    }

    private void startSpeaking(EditBean bean,ImageView ivSpeak,Boolean initSuccess) throws Exception {
        // Speaks only when the engine is idle and ready.
        if (!tts.isSpeaking()&&initSuccess) {
            stopRequested=false;
            currentBean = bean;
            // 设置 UtteranceProgressListener 来监听播放状态
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                // Position after the last highlighted utterance, used so later repeats of the same
                // text map to later positions.
                private int charOffset = 0;
                // The utterance id is searched as text in the note. If it isn't found, start is -1
                // and is clamped to 0 for the span; for an id of length 3 that gives span 0 to 2.
                @Override
                public void onStart(String utteranceId) {
                    // 找到语音开始时对应的文本范围
                    int start = bean.getContent().toString().indexOf(utteranceId, charOffset);
                    int end = start+utteranceId.length();
                    charOffset=end;
                    // 设置高亮范围
                    HighlightSpan highlightSpan = new HighlightSpan();
                    bean.getEditText().post(() -> bean.getEditText().getText().setSpan(highlightSpan, Math.max(0, start), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE));
                }

                @Override
                public void onDone(String utteranceId) {
                    // One trailing character after the last utterance is allowed. For "Hello."
                    // (length 6), an utterance "Hello" leaves charOffset at 5, and 5 + 1 >= 6
                    // marks it as last, so the icon animation stops.
                    boolean lastUtterance = charOffset + 1 >= bean.getContent().toString().trim().length();
                    ivSpeak.post(() -> {
                        // 语音播放完成时清除高亮
                        clearHighlights(bean);
                        if (lastUtterance) {
                            ((AnimationDrawable) ivSpeak.getDrawable()).stop();
                            ((AnimationDrawable) ivSpeak.getDrawable()).selectDrawable(0);
                        }
                    });
                }

                @Override
                public void onError(String utteranceId) {
                }

                // An interrupted utterance resets the icon to its first frame.
                @Override
                public void onStop(String utteranceId, boolean interrupted) {
                    super.onStop(utteranceId, interrupted);
                    ivSpeak.post(() -> {
                        ((AnimationDrawable) ivSpeak.getDrawable()).stop();
                        ((AnimationDrawable) ivSpeak.getDrawable()).selectDrawable(0);
                    });
                }
            });
            // 开始播放文本
            CommonUtils.speakText(tts,bean.getContent().toString());
        }else{
            ((AnimationDrawable) ivSpeak.getDrawable()).stop();
            ((AnimationDrawable) ivSpeak.getDrawable()).selectDrawable(0);
            // Reached when speech is already running or initialisation failed, so a second call to
            // play stops speech.
            clearHighlights(bean);
            tts.stop();
        }
    }

    //重置状态
    private void resetPlayback(ImageView ivSpeak, EditBean bean) throws Exception {
        ((AnimationDrawable) ivSpeak.getDrawable()).stop();
        ((AnimationDrawable) ivSpeak.getDrawable()).selectDrawable(0);
        // Clearing all the flags lets the next speak start a new chain instead of taking its stop
        // branch.
        stopRequested=false;
        completionCallback=null;
        readOffset = 0;
        active=false;
        clearHighlights(bean);
    }

    //重新开始
    private void restartPlayback(ImageView ivSpeak,EditBean bean) {
        // Simply calls speak again, after the delayed post in speak.
        speak(ivSpeak,bean);
    }

    /**
     * Removes only HighlightSpan instances and leaves other spans in the text untouched.
     */
    private void clearHighlights(EditBean bean) {
        Editable spannable = bean.getEditText().getText();
        int length = bean.getEditText().getText().length();
        Object[] spans = spannable.getSpans(0, length, Object.class);
        for (Object span : spans) {
            if (span instanceof HighlightSpan) {
                bean.getEditText().getText().removeSpan(span);
            }
        }
    }

    //缓存音频
    private void saveAudioCache(String sentence, byte[] audioData) {
        if (diskCache != null) {
            try {
                // edit returns null when another edit of the same key is in progress, and then
                // nothing is written.
                DiskLruCache.Editor editor = diskCache.edit(sentence);
                if (editor != null) {
                    try {
                        OutputStream outputStream = editor.newOutputStream(0);
                        outputStream.write(audioData);
                        outputStream.flush();
                        outputStream.close();
                        editor.commit();
                    } catch (IOException e) {
                        // Aborting on a write failure leaves no partial entry in the cache.
                        editor.abort();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //读取缓存音频
    private byte[] readAudioCache(String sentence) throws IOException {
        if (diskCache != null) {
            // Returns the whole stored value at index 0 as bytes. An IOException here propagates
            // to fetchAndPlay.
            DiskLruCache.Snapshot snapshot = diskCache.get(sentence);
            if (snapshot != null) {
                try {
                    InputStream in = snapshot.getInputStream(0);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                    return bos.toByteArray();
                } finally {
                    // The snapshot is closed even if reading fails.
                    snapshot.close();
                }
            }
        }
        // A null result, either with no cache open or no entry for the key, makes fetchAndPlay
        // fetch the audio over the network.
        return null;
    }
}
