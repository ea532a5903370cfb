package callback;

/** A subtitle line entered in the subtitle dialog, with its start and end times as shown. */
public interface SubtitleCallback {
    void onConfirm(String subtitle, String startTime, String endTime);
}
