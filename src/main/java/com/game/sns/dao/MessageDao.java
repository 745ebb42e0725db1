/*
 * Describes one row of the afinal-mapped table MessageTable. For an owner id it keeps the other
 * party's id, name and icon, a count of unread messages, a position and a JSON string, all reached
 * through plain getters and setters.
 */
package com.game.sns.dao;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "MessageTable")
public class MessageDao {
    @Id(column = "mId")
    private int _id;
    private int position;//消息位置
    private int myId;//拥有者id
    /**
     * The other party's id is a String while the owner id myId is an int, so comparing the two
     * needs a conversion.
     */
    private String toId;//对方id
    private String toName;//对方
    private String toIcon;
    private int missMsgNum;//未读消息
    private String json;

    public String getToIcon() {
        return toIcon;
    }

    public void setToIcon(String toIcon) {
        this.toIcon = toIcon;
    }

    public int getMissMsgNum() {
        return missMsgNum;
    }

    public void setMissMsgNum(int missMsgNum) {
        this.missMsgNum = missMsgNum;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public int getMyId() {
        return myId;
    }

    public void setMyId(int myId) {
        this.myId = myId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
