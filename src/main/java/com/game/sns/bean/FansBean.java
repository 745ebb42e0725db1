/*
 * Models a page of followers or followed users, where obj picks the path in getInterface. The
 * reply nests under data, which holds status, counts and a title, then userlist, where each
 * element wraps one user record under user. That record reuses the count type from UserBean and
 * the follow state type from FollowState, so a change to either class alters how this reply
 * parses.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.LinkedList;

public class FansBean implements GsonObj, Serializable {

    public int obj;

    @Override
    public String getInterface() {
        String temp;
        // obj 1 selects following. Any other value, including the default 0, selects followers.
        switch (obj) {
            case 1:
                temp = "index.php?app=mobile&mod=Index&act=following&";
                break;
            default:
                temp = "index.php?app=mobile&mod=Index&act=followers&";
                break;
        }
        return temp;
    }

    @Override
    public Type getTypeToken() {
        return new TypeToken<FansBean>() {
        }.getType();
    }

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 2211675288183861458L;

    /**
     * Unlike the other replies in this package, status and info sit inside data rather than at the
     * top level.
     */
    @Expose
    public FansBeanData data;

    public class FansBeanData implements Serializable {
        /**
         * serialVersionUID
         */
        private static final long serialVersionUID = 9034512846632735351L;

        @Expose
        public int status;

        @Expose
        public int count;

        @Expose
        public String headtitle;

        @Expose
        public int bcount;

        /**
         * In this reply, info is an int, not the message string that the other replies carry.
         */
        @Expose
        public int info;

        /**
         * Gson builds a LinkedList for this field, so get(i) walks the list from one end. Iterate
         * over a long list instead of indexing it.
         */
        @Expose
        public LinkedList<FansData> userlist;
    }

    public class FansData implements Serializable {
        /**
         * serialVersionUID
         */
        private static final long serialVersionUID = 9034512846632735351L;

        @Expose
        public FansInfo user;
    }

    public class FansInfo implements Serializable {
        /**
         * serialVersionUID
         */
        private static final long serialVersionUID = 9034512846632735351L;

        @Expose
        public String ctime;

        @Expose
        public int follow_id;

        @Expose
        public UserBean.CountInfo count_info;

        @Expose
        public String intro;

        @Expose
        public String avatar_middle;

        @Expose
        public FollowState.FollowStateData follow_state;

        @Expose
        public int uid;

        @Expose
        public String uname;

        @Expose
        public String avatar_small;

        @Expose
        public String space_url;

        @Expose
        public String avatar_big;

        @Expose
        public String remark;

        @Expose
        public String sex;
    }
}
