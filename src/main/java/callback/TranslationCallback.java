package callback;

/** The menu of a reading block: more actions, or show/hide its translation. */
public interface TranslationCallback {
    void onMoreClick();

    void onToggleClick();
}
