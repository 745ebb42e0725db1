/*
 * Describes the reply of the startNearlyUser request, which carries only an int data plus status
 * and info. getInterface always returns that path and getTypeToken gives Gson this class's type;
 * obj is never read.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class NearPlayerBean implements GsonObj, Serializable
{

    private static final long serialVersionUID = 2211675288183861458L;
	@Expose
	public int data;
    public int                obj;
    @Expose
    public int status;
    @Expose
    public String             info;


    @Override
    public String getInterface()
    {
        return "index.php?app=mobile&mod=Index&act=startNearlyUser&";
    }

    @Override
    public Type getTypeToken()
    {
        return new TypeToken< NearPlayerBean >()
        {
        }.getType();
    }
}
