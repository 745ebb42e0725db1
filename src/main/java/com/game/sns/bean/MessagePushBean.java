/*
 * Models a push notification payload: title and description, plus custom_content carrying badge,
 * act_type and the sender id in data.fromid. It implements GsonObj, and getTypeToken hands Gson
 * its full type; when decoding, each level of the chain custom_content, data, fromid is null if
 * the payload omits it.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class MessagePushBean implements GsonObj, Serializable
{

	private static final long serialVersionUID = 2211675288183861458L;
	
	@Expose
	public String title;
	@Expose
	public String description;
	@Expose
	public MessagePushItem custom_content;
	public int obj;

	@Override
	public String getInterface()
	{
		return "";
	}

	@Override
	public Type getTypeToken()
	{
		return new TypeToken< MessagePushBean >()
		{}.getType();
	}
	
	public class MessagePushItem implements Serializable
	{
		private static final long serialVersionUID = -4859168026211335518L;

		@Expose
		public int badge;
		@Expose
		public String act_type;
		@Expose
		public PushFromItem data;
	
	}
	
	public class PushFromItem implements Serializable
	{
		private static final long serialVersionUID = -4859168026211335518L;
		
		@Expose
		public String fromid;
	
	}
	
	
}
