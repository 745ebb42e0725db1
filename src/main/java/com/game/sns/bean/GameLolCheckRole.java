/*
 * Reply model for the Lol role check. data carries check_role, two match arrays, rank, lv, an
 * image id and hero ids. The path is fixed, so obj does not change the request.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class GameLolCheckRole implements GsonObj, Serializable {

    @Override
    public String getInterface() {
        return "index.php?app=mobile&mod=Card&act=LolCheckRole&";
    }

    @Override
    public Type getTypeToken() {
        return new TypeToken<GameLolCheckRole>() {
        }.getType();
    }

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 2211675288183861458L;

    @Expose
    public int status;

    /**
     * 提示消息
     */
    @Expose
    public String info;

    @Expose
    public LolCheckRoleItem data;

    public int obj;

    /**
     * 返回信息
     */
    public class LolCheckRoleItem implements Serializable {
        /**
         * serialVersionUID
         */
        private static final long serialVersionUID = 1L;

        @Expose
        public boolean check_role;

        /**
         * The match values must be JSON arrays of strings; a single string in place of an
         * array fails to parse.
         */
        @Expose
        public String[] match1;

        @Expose
        public String rank;

        @Expose
        public String img_id;

        @Expose
        public String lv;

        @Expose
        public String[] match2;

        /**
         * hero_id is an array of strings, unlike the Integer array in GameDotaCheckRole, so Gson
         * reads a numeric JSON id as its text.
         */
        @Expose
        public String[] hero_id;

        public String[] heroName;
    }

}
