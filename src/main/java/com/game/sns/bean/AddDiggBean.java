/*
 * Reply model for adding a digg. getInterface returns one fixed query path, getTypeToken gives the
 * type Gson fills, and status and info carry the parsed reply.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class AddDiggBean implements GsonObj, Serializable {

	/**
	 * getInterface never reads obj here, so any value requests the same addDigg path.
	 */
	public int obj;
	@Override
	public String getInterface() {
        return "index.php?app=mobile&mod=Index&act=addDigg&";
	}

	@Override
	public Type getTypeToken() {
		return new TypeToken<AddDiggBean>() {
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
