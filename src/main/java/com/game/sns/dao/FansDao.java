package com.game.sns.dao;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * Cached fans (type 0) and follows (type 1); json is a FansBean.FansData.
 */
@Table(name = "FansTable")
public class FansDao {
	@Id(column = "_id")
	private int _id;
	private int uid;//拥有者id
	private int type;//列表类型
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
