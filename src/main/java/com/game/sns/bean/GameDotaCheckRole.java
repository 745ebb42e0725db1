/*
 * Reply model for the Dota2 role check. data carries match statistics, a profile with an image and
 * a name, and two hero arrays. The path is fixed, so obj does not change the request.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class GameDotaCheckRole implements GsonObj, Serializable {

    @Override
    public String getInterface() {
        return "index.php?app=mobile&mod=Card&act=Dota2CheckRole&";
    }

    @Override
    public Type getTypeToken() {
        return new TypeToken<GameDotaCheckRole>() {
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
    public DotaCheckRoleItem data;

    public int obj;

    /**
     * 返回信息
     */
    public class DotaCheckRoleItem implements Serializable {
        /**
         * serialVersionUID
         */
        private static final long serialVersionUID = 1L;

        @Expose
        public MatchInfo match;

        @Expose
        public ProfileInfo profile;

        /**
         * hero holds strings, while hero_id holds boxed Integers. A JSON null inside hero_id
         * therefore becomes a null element instead of failing the parse.
         */
        @Expose
        public String[] hero;

        @Expose
        public Integer[] hero_id;
    }

    /**
     * profile的info
     */
    public class ProfileInfo implements Serializable{
        /**
         * serialVersionUID
         */
        private static final long serialVersionUID = 1L;

        @Expose
        public String img;

        @Expose
        public String name;
    }

    /**
     * Match and ladder counts are ints, while widths, rates and KDA figures stay as the strings
     * sent. A rate, for example, must be parsed before any arithmetic.
     */
    public class MatchInfo implements Serializable{
        /**
         * serialVersionUID
         */
        private static final long serialVersionUID = 1L;

        @Expose
        public String match_width;

        @Expose
        public int match_num;

        @Expose
        public String ladder_width;

        @Expose
        public int ladder_num;

        @Expose
        public String rate;

        @Expose
        public String kda;

        @Expose
        public String ladder_rate;

        @Expose
        public String ladder_kda;
    }

}
