package callback;

/** A date picked in the date picker; month counts from 1. */
public interface DateSelectCallback {
    void onSelected(int year, int month, int day);
}
