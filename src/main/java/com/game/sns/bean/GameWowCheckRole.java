/*
 * Holds the reply of the Wow role check: data carries one role's details, status a boolean and
 * info a message. getInterface always returns the same WowCheckRole path, and getTypeToken
 * supplies this class's type so Gson can decode the reply into it.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class GameWowCheckRole implements GsonObj, Serializable
{

    private static final long serialVersionUID = 2211675288183861458L;

    public int                obj;
    @Expose
    public WowCheckRoleItem   data;
    @Expose
    public boolean            status;
    @Expose
    public String             info;

    @Override
    public String getInterface()
    {
        return "index.php?app=mobile&mod=Card&act=WowCheckRole&";
    }

    @Override
    public Type getTypeToken()
    {
        // The empty anonymous subclass makes TypeToken capture GameWowCheckRole as a runtime Type.
        return new TypeToken< GameWowCheckRole >()
        {
        }.getType();
    }

    /**
     * Most role fields arrive as strings, even numeric ones such as level; only force is an int
     * and check_role a boolean.
     */
    public class WowCheckRoleItem implements Serializable
    {
        private static final long serialVersionUID = 1L;
        @Expose
        public int                force;
        @Expose
        public String             achievementPoints;
        @Expose
        public String             totalHonorableKills;
        @Expose
        public String             thumbnail;

        @Expose
        public String             name;
        @Expose
        public String             realm;
        @Expose
        public String             classid;
        @Expose
        public String             classname;
        @Expose
        public String             class_icon;
        @Expose
        public String             match2;
        @Expose
        public String             level;
        @Expose
        public String             averageItemLevelEquipped;
        @Expose
        public String             gender;
        @Expose
        public String             battlegroup;
        @Expose
        public String             race;
        @Expose
        public boolean            check_role;
        @Expose
        public String             calcClass;
    }
}
