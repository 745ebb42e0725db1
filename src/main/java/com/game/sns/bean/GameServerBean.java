/*
 * Describes the server-list reply and picks which endpoint to call. obj chooses between two query
 * paths; it carries no @Expose, so a Gson that maps only exposed fields never sets it from the
 * reply. getTypeToken hands back the full generic type so Gson can fill data, status and info.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 获取服务器
 * 
 */
public class GameServerBean implements GsonObj, Serializable
{

    private static final long serialVersionUID = 1L;
    public int obj;
    // 1魔兽里面选择 2 LOL
    @Expose
    public List< GetGameServerItem > data;
    @Expose
    public Object  status;
    @Expose
    public String  info;

    @Override
    public String getInterface()
    {
        // Only 1 selects the Wow path; every other value, including the default 0 and the 2 noted
        // above, falls to the Lol path.
        if ( obj == 1 )
        {
            return "index.php?app=mobile&mod=Card&act=WowGetServer&";
        }
        else
        {
            return "index.php?app=mobile&mod=Card&act=LolGetServer&";
        }
    }

    @Override
    public Type getTypeToken()
    {
        return new TypeToken< GameServerBean >()
        {
        }.getType();
    }

    public class GetGameServerItem implements Serializable
    {
        private static final long serialVersionUID = 1L;
        @Expose
        public String             id;
        @Expose
        public String             name;
        @Expose
        public String             ename;
        @Expose
        public String             chinese;
        @Expose
        public String             net;
        @Expose
        public String             battlegroup;
        @Expose
        public String             type;
    }
}
