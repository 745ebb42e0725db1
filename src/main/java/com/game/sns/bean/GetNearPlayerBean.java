/*
 * Describes the reply listing nearby users: data holds one GetNearPlayerItem per user with
 * distance, coordinates and a nested UserBean.UserInfo profile. getInterface always returns the
 * getNearlyUser path, and getTypeToken gives Gson this class's full type so the list element type
 * survives.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class GetNearPlayerBean implements GsonObj, Serializable
{

    private static final long          serialVersionUID = 2211675288183861458L;
    public int                         obj;
    @Expose
    public List< GetNearPlayerItem >   data;
    @Expose
    public int         status;
    @Expose
    public String                      info;

    @Override
    public String getInterface()
    {
        return "index.php?app=mobile&mod=Index&act=getNearlyUser&";
    }

    @Override
    public Type getTypeToken()
    {
        return new TypeToken< GetNearPlayerBean >()
        {
        }.getType();
    }

    public class GetNearPlayerItem implements Serializable
    {

        private static final long    serialVersionUID = -6419115819030472753L;
        /**
         * Distance, latitude and longitude are kept as strings, so numeric use needs parsing and
         * an absent value stays null.
         */
        @Expose
        public String                distance;
        @Expose
        public String                uid;
        @Expose
        public UserBean.UserInfo        userInfo;
        
        @Expose
        public String                friendlyData;
        @Expose
        public String                latitude;
        @Expose
        public String                longitude;
    }
}
