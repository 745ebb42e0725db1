/*
 * Reply model for the Dota2 card settings view. data holds a hero list and a bind record that
 * tells whether the account is bound and synced. The path is fixed, so obj does not change the
 * request.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class DotaSetView implements GsonObj, Serializable {

    @Override
    public String getInterface() {
        return "index.php?app=mobile&mod=Card&act=Dota2SetView&";
    }

    @Override
    public Type getTypeToken() {
        return new TypeToken<DotaSetView>() {
        }.getType();
    }

    /** serialVersionUID */
    private static final long serialVersionUID = 2211675288183861458L;

    @Expose
    public int status;

    public int obj;

    /** 提示消息 */
    @Expose
    public String info;

    @Expose
    public DotaItem data;

    public class DotaItem implements Serializable{
        /** serialVersionUID */
        private static final long serialVersionUID = 1L;

        @Expose
        public List<GameRoleInfoItem> dota2_hero_list;

        @Expose
        public DotaBind bind;
    }

    /**
     * Binding state. isBind, isSync and canSync are booleans, while bind_time stays a string and
     * needs parsing before any time comparison.
     */
    public class DotaBind implements Serializable{
        /** serialVersionUID */
        private static final long serialVersionUID = 1L;

        @Expose
        public String bind_user;

        @Expose
        public String unbind_hook;

        @Expose
        public String bind_hook;

        @Expose
        public String type;

        @Expose
        public boolean isBind;

        @Expose
        public boolean isSync;

        @Expose
        public String bind_time;

        @Expose
        public String name;

        @Expose
        public boolean canSync;

        @Expose
        public String addon;
    }
}
