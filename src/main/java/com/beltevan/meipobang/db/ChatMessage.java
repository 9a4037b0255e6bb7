/*
 * Maps one chat message to a row of t_chatMessage through the ahibernate annotations. Each field
 * is bound to a column by its Column annotation, and cId is the primary key. ChatMessageImpl reads
 * and writes instances through these getters and setters, and Serializable lets an instance be
 * serialized whole.
 */
package com.beltevan.meipobang.db;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "t_chatMessage")
public class ChatMessage implements Serializable {
    /**
     * Queries must use the names given in the Column annotations, since those names, not the field
     * names, are the table's columns.
     */
    @Id
    @Column(name = "cId")
    private int cId;                          //主键
    /**
     * The sender and receiver ids. Each side's logo and name are stored on the message itself.
     */
    @Column(name = "from_uid", length = 100)
    private String from_uid;
    @Column(name = "to_uid", length = 100)
    private String to_uid;
    @Column(name = "uid_logo", length = 100)
    private String uid_logo;
    @Column(name = "uid_name", length = 100)
    private String uid_name;
    @Column(name = "touid_logo", length = 100)
    private String touid_logo;
    @Column(name = "touid_name", length = 100)
    private String touid_name;
    /**
     * content is the only text column here with no length given.
     */
    @Column(name = "content")
    private String content;
    /**
     * type, is_read and addtime are numeric fields even though their annotations give a length.
     */
    @Column(name = "type", length = 100)
    private int type;
    @Column(name = "sign", length = 100)
    private String sign;
    @Column(name = "is_read", length = 100)
    private int is_read;
    @Column(name = "addtime", length = 100)
    private long addtime;
    /**
     * oid is kept as a string, like the user ids.
     */
    @Column(name = "oid", length = 100)
    private String oid;

    public int getcId() {
        return cId;
    }

    public void setcId(int cId) {
        this.cId = cId;
    }

    public String getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(String from_uid) {
        this.from_uid = from_uid;
    }

    public String getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
    }

    public String getUid_logo() {
        return uid_logo;
    }

    public void setUid_logo(String uid_logo) {
        this.uid_logo = uid_logo;
    }

    public String getUid_name() {
        return uid_name;
    }

    public void setUid_name(String uid_name) {
        this.uid_name = uid_name;
    }

    public String getTouid_logo() {
        return touid_logo;
    }

    public void setTouid_logo(String touid_logo) {
        this.touid_logo = touid_logo;
    }

    public String getTouid_name() {
        return touid_name;
    }

    public void setTouid_name(String touid_name) {
        this.touid_name = touid_name;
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

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

}
