/*
 * Holds the reply to an avatar upload: status, plus data with the stored image in four sizes, big
 * through tiny.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class UploadIconBean implements GsonObj, Serializable{

	private static final long serialVersionUID = 2211675288183861458L;
	@Expose
	public int status;
	@Expose
	public Data data;
	
	public class Data implements Serializable{
		private static final long serialVersionUID = 1L;
		@Expose
		public String big;
		@Expose
		public String middle;
		@Expose
		public String small;
		@Expose
		public String tiny;
	}
	
	@Override
	public String getInterface() {
		// Returns null instead of a relative path, unlike the other beans, so this bean supplies
		// no endpoint of its own.
		return null;
	}

	@Override
	public Type getTypeToken() {
		return new TypeToken<UploadIconBean>() {}.getType();
	}

}
