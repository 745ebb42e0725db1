/*
 * Reply model for adding a favorite. getInterface returns one fixed query path, and status and
 * info carry the parsed reply.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class DoFavoriteBean implements GsonObj, Serializable {

	@Override
	public String getInterface() {
		return "index.php?app=mobile&mod=Index&act=doFavorite&";
	}

	@Override
	public Type getTypeToken() {
		return new TypeToken<DoFavoriteBean>() {
		}.getType();
	}

	/** serialVersionUID */
	private static final long serialVersionUID = 2211675288183861458L;

	/**
	 * getInterface never reads obj here, so any value requests the same doFavorite path.
	 */
	public int obj;

	@Expose
	public int status;

	/** 提示消息 */
	@Expose
	public String info;
}
