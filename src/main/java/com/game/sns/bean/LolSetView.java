/*
 * Describes the reply of the LolSetView request, whose data wraps one list of GameRoleInfoItem
 * entries. getInterface always returns that single path, so obj has no effect, and getTypeToken
 * gives Gson the full type of this class.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class LolSetView implements GsonObj, Serializable
{

    private static final long serialVersionUID = 2211675288183861458L;
    public int                obj;
    @Expose
    public LolSetViewItem        data;
    @Expose
    public int                status;
    @Expose
    public String             info;

    @Override
    public String getInterface()
    {
        return "index.php?app=mobile&mod=Card&act=LolSetView&";
    }

    @Override
    public Type getTypeToken()
    {
        return new TypeToken<LolSetView >()
        {
        }.getType();
    }

    public class LolSetViewItem implements Serializable
    {
        private static final long    serialVersionUID = 1L;
        /**
         * Null when the reply has no lol_hero_list key.
         */
        @Expose
        public List< GameRoleInfoItem >lol_hero_list;
    }
}
