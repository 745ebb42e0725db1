/*
 * Describes the login reply: status as an int, info as a message and data as a single string.
 * getInterface always returns the doLogin path, and getTypeToken gives Gson this class's type.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class LoginBean implements GsonObj, Serializable 
{
	private static final long serialVersionUID = 2211675288183861458L;

	public int obj ;
	
	@Expose
	public int status ;
	
	@Expose
	public String info ;
	
	@Expose
	public String data ;
	
	@Override
	public String getInterface() 
	{
		return "index.php?app=mobile&mod=Public&act=doLogin&";
	}

	@Override
	public Type getTypeToken() 
	{
		return new TypeToken<LoginBean>(){}.getType();
	}
}
