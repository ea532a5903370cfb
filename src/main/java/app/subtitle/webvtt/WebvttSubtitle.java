/*
 * Holds decoded WebVTT cues and answers the player's time queries. cueTimesUs keeps each cue's
 * start at index 2i and its end at 2i+1, in cue order, and getCues scans it to find the cues
 * active at a time. sortedTimesUs holds the same boundaries in ascending order and serves the
 * event-time methods.
 */
package app.subtitle.webvtt;

import androidx.media3.common.text.Cue;

import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;

import androidx.media3.extractor.text.Subtitle;
import androidx.media3.extractor.text.webvtt.WebvttCueInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class WebvttSubtitle implements Subtitle {

    private final List<WebvttCueInfo> cues;
    private final long[] cueTimesUs;
    private final long[] sortedTimesUs;

    public WebvttSubtitle(List<WebvttCueInfo> cues) {
        // The cues are copied into a new list and wrapped as unmodifiable, so later changes to the
        // caller's list do not reach this subtitle.
        this.cues = Collections.unmodifiableList(new ArrayList<>(cues));
        cueTimesUs = new long[cues.size() * 2];
        for (int i = 0; i < cues.size(); i++) {
            WebvttCueInfo cue = cues.get(i);
            int startTimeIndex = i * 2;
            cueTimesUs[startTimeIndex] = cue.startTimeUs;
            cueTimesUs[startTimeIndex + 1] = cue.endTimeUs;
        }
        // Duplicate times are kept, so the event count is always twice the number of cues.
        sortedTimesUs = Arrays.copyOf(cueTimesUs, cueTimesUs.length);
        Arrays.sort(sortedTimesUs);
    }

    private static int compareByStartTime(WebvttCueInfo first, WebvttCueInfo second) {
        return Long.compare(first.startTimeUs, second.startTimeUs);
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        // With inclusive and stayInBounds both false, this finds the first boundary strictly after
        // timeUs. For sorted [1000, 2000, 3000], timeUs 2000 gives index 2; timeUs 3000 gives 3,
        // which is past the end and becomes -1.
        int index = Util.binarySearchCeil(sortedTimesUs, timeUs, false, false);
        return index < sortedTimesUs.length ? index : -1;
    }

    @Override
    public long getEventTime(int index) {
        Assertions.checkArgument(index >= 0);
        Assertions.checkArgument(index < sortedTimesUs.length);
        return sortedTimesUs[index];
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        List<Cue> currentCues = new ArrayList<>();
        List<WebvttCueInfo> bottomCues = new ArrayList<>();
        for (int i = 0; i < cues.size(); i++) {
            // Start is inclusive and end exclusive, so a cue spanning 1000–2000 shows at 1000 but
            // not at 2000.
            if ((cueTimesUs[i * 2] <= timeUs) && (timeUs < cueTimesUs[i * 2 + 1])) {
                WebvttCueInfo cue = cues.get(i);
                // -Float.MAX_VALUE is Cue.DIMEN_UNSET, meaning the cue has no explicit line.
                if (cue.cue.line == -Float.MAX_VALUE) {
                    bottomCues.add(cue);
                } else {
                    currentCues.add(cue.cue);
                }
            }
        }
        // Cues without a set line go to the bottom, ordered old-to-new.
        Collections.sort(bottomCues, WebvttSubtitle::compareByStartTime);
        for (int i = 0; i < bottomCues.size(); i++) {
            currentCues.add(
                    bottomCues.get(i).cue
                            .buildUpon()
                            .setLine(-1 - i, 1)
                            .build());
        }
        return currentCues;
    }

    @Override
    public int getEventTimeCount() {
        return sortedTimesUs.length;
    }
}
