// Stands in for Rong IM's message model (io.rong.imlib.model.Message): target, type and content.
package io.rong.imlib.model;

public class Message {
    private String targetId;
    private Conversation.ConversationType conversationType;
    private MessageContent content;
    private int messageId;

    public String getTargetId() { return targetId; }

    public void setTargetId(String targetId) { this.targetId = targetId; }

    /**
     * This stub has no getter for the type, unlike Rong's Message, which has getConversationType.
     */
    public void setConversationType(Conversation.ConversationType type) { this.conversationType = type; }

    public MessageContent getContent() { return content; }

    public void setContent(MessageContent content) { this.content = content; }

    public int getMessageId() { return messageId; }

    public void setMessageId(int messageId) { this.messageId = messageId; }
}
