/*
 * Holds the reply to the online-check call: status, info and a plain string data field, parsed by
 * Gson through the type token, with getInterface naming the relative path.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class UserUpdateTime implements GsonObj, Serializable{
	private static final long serialVersionUID = 2211675288183861458L;
	@Expose
	public int status;
	@Expose
	public String info;
	public int obj;
	@Expose
	public String data;
	

	@Override
	public String getInterface() {
		return "index.php?app=mobile&mod=Index&act=setOnlineCheck&";
	}

	@Override
	public Type getTypeToken() {
		return new TypeToken<UserUpdateTime>() {}.getType();
	}
}
