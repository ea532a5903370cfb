package app.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Reads LF-terminated lines from a byte stream and drops one CR directly before the LF. Calls on
 * one instance are serialized by locking the stream, which close() also locks.
 */
class LineReader implements Closeable {
    private static final int DEFAULT_BUFFER_SIZE = 8192;

    /**
     * Underlying input stream.
     */
    private final InputStream in;
    private final Charset charset;

    /**
     * Buffer holding the input data.
     */
    private byte[] buf;

    /**
     * Current read position in the buffer.
     */
    private int pos;

    /**
     * Current limit of the read position in the buffer.
     */
    private int end;

    public LineReader(InputStream in, int capacity, Charset charset) {
        if (in == null || charset == null) {
            // Throwing null raises a NullPointerException.
            throw null;
        }
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }
        // Only IoUtils.CHARSET is accepted. Decoding by charset.name() below relies on that name
        // being supported.
        if (!charset.equals(IoUtils.CHARSET)) {
            throw new IllegalArgumentException("Unsupported encoding");
        }
        this.in = in;
        this.charset = charset;
        buf = new byte[capacity];
    }

    public LineReader(InputStream in, Charset charset) {
        this(in, DEFAULT_BUFFER_SIZE, charset);
    }

    /**
     * Reads new input data into the buffer. Call this method only when the buffer
     * is empty.
     */
    private void fillBuffer() throws IOException {
        // At end of stream this throws EOFException, so readLine() signals end of input by
        // throwing, not by returning null.
        int result = in.read(buf, 0, buf.length);
        if (result == -1) {
            throw new EOFException();
        }
        pos = 0;
        end = result;
    }

    /**
     * Returns the next line of input.
     */
    public String readLine() throws IOException {
        // The stream is also the lock in close(), so a line cannot be read while the buffer is
        // being released.
        synchronized (in) {
            if (buf == null) {
                throw new IOException("LineReader is closed");
            }
            // Read more data if we are at the end of the buffered data.
            if (pos >= end) {
                fillBuffer();
            }
            // Try to find LF in the buffered data and return the line if successful.
            for (int i = pos; i != end; ++i) {
                if (buf[i] == '\n') {
                    // We also check if the line ends with CR.
                    int lineEnd = (i != pos && buf[i - 1] == '\r') ? i - 1 : i;
                    String res = new String(buf, pos, lineEnd - pos, charset.name());
                    pos = i + 1;
                    return res;
                }
            }
            // Let's anticipate up to 80 characters on top of those already read.
            ByteArrayOutputStream out = new ByteArrayOutputStream(end - pos + 80) {
                @Override
                public String toString() {
                    // Here buf and count are the output stream's own fields, not the reader's. A
                    // CR written at the end of one chunk is therefore still stripped when its LF
                    // arrives in the next fill.
                    int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e); // Since we control the charset this will never happen.
                    }
                }
            };
            while (true) {
                out.write(buf, pos, end - pos);
                // Mark unhandled buffer empty
                end = -1;
                fillBuffer();
                // Try to find LF in the buffered data and return the line if successful.
                for (int i = pos; i != end; ++i) {
                    if (buf[i] == '\n') {
                        // An LF at the start of a fresh fill adds nothing. Any CR before it is
                        // already in out and is removed by toString().
                        if (i != pos) {
                            out.write(buf, pos, i - pos);
                        }
                        pos = i + 1;
                        return out.toString();
                    }
                }
            }
        }
    }

    @Override
    public void close() throws IOException {
        synchronized (in) {
            // The null buffer marks the reader closed, so a second close() does not close the
            // stream again.
            if (buf != null) {
                buf = null;
                in.close();
            }
        }
    }
}
