/*
 * Serializable value holder for one row of a chat list. It carries the other party's uid and
 * avatar URL, plus the content and a long value for the most recent message, all through plain
 * getters and setters with no checks.
 */
package com.beltevan.meipobang.entity.temp;

import java.io.Serializable;

public class ChatListInfo implements Serializable {
    private String avatarUrl;//头像
    private String latestMessageContent;//聊天信息内容
    /**
     * An unset instance reports 0 here, as Java defaults int fields to zero.
     */
    private int chatToUid;//对方uid
    private long latestMessageData;//最近一次聊天

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getLatestMessageContent() {
        return latestMessageContent;
    }

    public void setLatestMessageContent(String latestMessageContent) {
        this.latestMessageContent = latestMessageContent;
    }

    public int getChatToUid() {
        return chatToUid;
    }

    public void setChatToUid(int chatToUid) {
        this.chatToUid = chatToUid;
    }

    public long getLatestMessageData() {
        return latestMessageData;
    }

    public void setLatestMessageData(long latestMessageData) {
        this.latestMessageData = latestMessageData;
    }
}
