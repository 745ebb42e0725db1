/*
 * Reply model for removing a digg. getInterface returns one fixed query path, and status and info
 * carry the parsed reply.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class DelDiggBean implements GsonObj, Serializable {

	/**
	 * getInterface never reads obj here, so any value requests the same delDigg path.
	 */
	public int obj;

	@Override
	public String getInterface() {
		return "index.php?app=mobile&mod=Index&act=delDigg&";
	}

	@Override
	public Type getTypeToken() {
		return new TypeToken<DelDiggBean>() {
		}.getType();
	}

	/** serialVersionUID */
	private static final long serialVersionUID = 2211675288183861458L;

	@Expose
	public int status;

	/** 提示消息 */
	@Expose
	public String info;
}
