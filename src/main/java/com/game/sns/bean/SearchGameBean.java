/*
 * Describes the role-search reply, with obj picking one of three search paths and the default 0
 * falling to the Wow search. data reuses the GetGameBean shape, so found roles arrive as GameItem
 * entries in data.data with totalPages beside them. getInterface here reads only this bean's obj,
 * not the nested bean's.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class SearchGameBean implements GsonObj, Serializable
{

    private static final long serialVersionUID = 2211675288183861458L;
    public int                obj;
    // 1为LOL 2为dota2 其他为魔兽
    @Expose
    public Object             status;
    @Expose
    public String             info;
    @Expose
    public GetGameBean        data;

    @Override
    public String getInterface()
    {
    	if ( obj == 1 )
        {
            return "index.php?app=mobile&mod=Teamfind&act=seachRole_Lol&";
        }
        else if (obj == 2)
        {
            return "index.php?app=mobile&mod=Teamfind&act=seachRole_Dota2&";
        }
    	else
        {
           return "index.php?app=mobile&mod=Teamfind&act=seachRole_Wow&";
        }
    }

    @Override
    public Type getTypeToken()
    {
        return new TypeToken< SearchGameBean >()
        {
        }.getType();
    }
}
