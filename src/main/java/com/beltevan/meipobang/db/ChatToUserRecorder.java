/*
 * Maps one row of t_chatToUserRecorder through the ahibernate annotations. Each row holds one chat
 * partner's latest message with its type, read flag and time, a count num, and a second user id,
 * belong_uid. ChatToUserRecorderImpl stores and loads these beans, and ctid is the primary key.
 */
package com.beltevan.meipobang.db;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "t_chatToUserRecorder")
public class ChatToUserRecorder implements Serializable {
    @Id
    @Column(name = "ctid")
    private int ctid;                          //主键
    /**
     * The column name chat_to_uid differs from the field name, so raw SQL must use chat_to_uid.
     */
    @Column(name = "chat_to_uid")
    private String chatToUserId;   //最新聊天的人的ID
    @Column(name = "chat_to_uid_logo", length = 100)
    private String chatTouid_logo;
    @Column(name = "chat_to_uid_name", length = 100)
    private String chatTouid_name;
    @Column(name = "content")
    private String content; //最新的消息
    @Column(name = "type", length = 100)
    private int type;
    @Column(name = "is_read", length = 100)
    private int is_read;
    @Column(name = "addtime", length = 100)
    private long addtime;
    /**
     * num is the only column with an explicit type. It starts at 1 rather than 0, so a record
     * inserted without calling setNum stores 1.
     */
    @Column(name = "num",type = "int")
    private int num = 1;
    /**
     * belong_uid is kept beside chatToUserId, so rows can be filtered by the user they belong to.
     */
    @Column(name = "belong_uid",length = 100)
    private String belong_uid;

    public int getCtid() {
        return ctid;
    }

    public void setCtid(int ctid) {
        this.ctid = ctid;
    }

    public String getChatToUserId() {
        return chatToUserId;
    }

    public void setChatToUserId(String chatToUserId) {
        this.chatToUserId = chatToUserId;
    }

    public String getChatTouid_logo() {
        return chatTouid_logo;
    }

    public void setChatTouid_logo(String chatTouid_logo) {
        this.chatTouid_logo = chatTouid_logo;
    }

    public String getChatTouid_name() {
        return chatTouid_name;
    }

    public void setChatTouid_name(String chatTouid_name) {
        this.chatTouid_name = chatTouid_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getBelong_uid() {
        return belong_uid;
    }

    public void setBelong_uid(String belong_uid) {
        this.belong_uid = belong_uid;
    }
}
