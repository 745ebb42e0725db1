package com.game.sns.dao;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * Cached contacts, one row per friend; json is a FriendBeanNew.FriendBean.
 */
@Table(name = "FriendTable")
public class FriendDao {
	@Id(column = "_id")
	private int _id;
	private int uid;//拥有者id
	private String json;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
