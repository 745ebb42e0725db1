/*
 * Maps one row of the afinal table UserTable, keyed by the column myId, to a JSON string held in
 * json.
 */
package com.game.sns.dao;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "UserTable")
public class UserBeanDao {
    @Id(column = "myId")
    private int _id;
    private String json;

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
}
