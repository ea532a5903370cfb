package app.io;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Shared I/O constants of this package.
 */
final class IoUtils {
    /** The journal charset: LineReader accepts only this one. */
    static final Charset CHARSET = StandardCharsets.US_ASCII;

    private IoUtils() {
    }
}
