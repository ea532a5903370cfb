package app.span;

/**
 * Marks the first character of a bullet or quote line (the space the list inserts). It draws
 * nothing: the editor moves the caret past it and removes it with the line's list spans.
 */
public class BulletMarkSpan {
}
