/*
 * Describes the reply that loads the messages of one private conversation. Gson fills the chain
 * data, then message, then data, ending in an ArrayList of MessageInfo entries, each with sender
 * info, content and attachment fields. getInterface always returns the loadMessage path, and
 * getTypeToken gives Gson the full generic type so the nested list decodes.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 私信内容BEAN
 */
public class PrivateMsgInfoBean implements GsonObj, Serializable
{
    private static final long serialVersionUID = 2211675288183861458L;
    @Expose
    public Object             info;
    @Expose
    public int                status;
    @Expose
    public MsgData            data;

    @Override
    public String getInterface()
    {
        return "index.php?app=mobile&mod=Message&act=loadMessage&";
    }

    @Override
    public Type getTypeToken()
    {
        return new TypeToken< PrivateMsgInfoBean >()
        {
        }.getType();
    }

    public class MsgData implements Serializable
    {
        private static final long serialVersionUID = 1L;
        @Expose
        public MsgInfoData        message;
    }

    public class MsgInfoData implements Serializable
    {
        private static final long         serialVersionUID = 1L;
        @Expose
        public ArrayList< MessageInfo > data;

    }

    public class MessageInfo implements Serializable
    {
        private static final long      serialVersionUID = 1L;
        @Expose
        public String                  friendlyDate;
        @Expose
        public UserBean.UserInfo                user_info;
        @Expose
        public String                  attach_type;
        /**
         * is_del and from_uid are ints and read as 0 when the reply omits them.
         */
        @Expose
        public int                     is_del;
        @Expose
        public String                  mtime;
        @Expose
        public int                     from_uid;
        @Expose
        public String                  content;
        @Expose
        public int                        message_id;
        @Expose
        public String                  attach_ids;
        /**
         * Element type is Object, so each attachment decodes to Gson's generic form, such as a map
         * for a JSON object, rather than to a typed class.
         */
        @Expose
        public ArrayList< Object > attach_infos;
        @Expose
        public int                     list_id;
    }
}
