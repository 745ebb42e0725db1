/*
 * Reply model for either the friend list or the IM message list, chosen by obj. data is parsed as
 * a list of FriendBean entries, each holding group, online-state and contact fields.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

//好友实体类
public class FriendBeanNew implements GsonObj, Serializable {

    @Expose
    public int obj;

    @Override
    public String getInterface() {
        String temp;

        // obj 1 selects the IM plugin path under addons instead of index.php. Any other value
        // selects the ChatBar friend list.
        if (obj == 1) {

            temp = "addons/plugin/IM/hooks/ajax.php?act=getmessagelist&";
        } else {
            temp = "index.php?app=mobile&mod=ChatBar&act=getfriendlist&";
        }
        return temp;
    }

    @Override
    public Type getTypeToken() {
        return new TypeToken<FriendBeanNew>() {
        }.getType();
    }

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 2211675288183861458L;

    @Expose
    public int status;

    @Expose
    public String info;

    // 好友信息
    @Expose
    public List<FriendBean> data;

    public class FriendBean implements Serializable {
        /**
         * serialVersionUID
         */
        private static final long serialVersionUID = 1L;

        @Expose
        public int host_id;

        @Expose
        public int groupId;

        @Expose
        public int group_mid;

        @Expose
        public String group_name;

        @Expose
        public int is_team;

        @Expose
        public int line_status;

        @Expose
        public String pals_intro;

        @Expose
        public int pals_id;

        @Expose
        public String pals_ico;

        @Expose
        public String pals_name;

        @Expose
        public int num;
    }

}
