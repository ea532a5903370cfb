package callback;

/** Told when the block menu has deleted its block, so the editor clears its styles. */
public interface BlockMenuClearListener {
    void clear();
}
