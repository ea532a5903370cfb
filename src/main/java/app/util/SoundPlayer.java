/*
 * Plays two chat sounds, from the send_chat and receive_chat resources, through one shared
 * SoundPool whose sound ids init fills in.
 */
package app.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.zensatra.superplan.R;

public class SoundPlayer {

    private static int secondSoundId;
    private static int firstSoundId;

    public static SoundPlayer instance;
    public static SoundPool soundPool=new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
    static Context context;
    public static SoundPlayer init(Context pcontext){
        if (instance == null) {
            instance = new SoundPlayer();
        }
        context = pcontext;
        // SoundPool.load is asynchronous, so a play call right after init may be silent. Each init
        // call loads both sounds again and replaces the stored ids.
        firstSoundId = soundPool.load(context, R.raw.send_chat, 1);
        secondSoundId = soundPool.load(context, R.raw.receive_chat, 1);
        return instance;
    }
    public static void playSecondSound(){
        // Full left and right volume, priority 0, no loop, normal rate.
        soundPool.play(secondSoundId, 1, 1, 0, 0, 1);
    }
    public static void playFirstSound(){
        soundPool.play(firstSoundId, 1, 1, 0, 0, 1);
    }

}
