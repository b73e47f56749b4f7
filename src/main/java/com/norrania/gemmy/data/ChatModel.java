/*
 * An unchanging holder of a chat's id, title, message list, creation time and type. All fields are
 * set once in the constructor and read through getters.
 */
package com.norrania.gemmy.data;

import java.util.ArrayList;

/**
 * A stored chat with its messages, as ChatDatabaseHelper lists and reopens it. chatType is null
 * for text chats and "image" for image chats.
 */
public final class ChatModel {

    private final long id;
    private final String title;
    private final ArrayList<Messages> messages;
    /**
     * Boxed, so it can be null; callers that unbox it must check first.
     */
    private final Long createdAt;
    private final String chatType;

    public ChatModel(long id, String title, ArrayList<Messages> messages, Long createdAt, String chatType) {
        this.id = id;
        this.title = title;
        this.messages = messages;
        this.createdAt = createdAt;
        this.chatType = chatType;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the list given to the constructor, not a copy, so changes made through it change
     * this model.
     */
    public ArrayList<Messages> getMessages() {
        return messages;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public String getChatType() {
        return chatType;
    }
}
