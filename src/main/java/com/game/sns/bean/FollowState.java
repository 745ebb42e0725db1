/*
 * Reply model for following or unfollowing a user. data returns follower and following figures and
 * a value string. FollowStateData is also the follow state embedded in the user records of
 * FansBean.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class FollowState implements GsonObj, Serializable {

    public int obj;

    @Override
    public String getInterface() {
        String temp;
        // obj 2 selects unFollow. Any other value, including the default 0 and 1, selects
        // doFollow.
        switch (obj) {
            case 2:
                temp = "index.php?app=mobile&mod=Index&act=unFollow&";
                break;
            default:
                temp = "index.php?app=mobile&mod=Index&act=doFollow&";
                break;
        }
        return temp;
    }

    @Override
    public Type getTypeToken() {
        return new TypeToken<FollowState>() {
        }.getType();
    }

    @Expose
    public int status;

    /**
     * 提示消息
     */
    @Expose
    public String info;

    @Expose
    public FollowStateData data;

    public class FollowStateData implements Serializable {
        /**
         * serialVersionUID
         */
        private static final long serialVersionUID = 9034512846632735351L;

        @Expose
        public int follower;

        @Expose
        public int following;

        @Expose
        public String value;
    }
}
