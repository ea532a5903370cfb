// Stands in for Rong IM's message content base (io.rong.imlib.model.MessageContent).
package io.rong.imlib.model;

public abstract class MessageContent {
    /** The content as UTF-8 JSON bytes. */
    public abstract byte[] encode();
}
