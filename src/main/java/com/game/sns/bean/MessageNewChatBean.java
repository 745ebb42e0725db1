/*
 * Describes the newest-messages reply: data lists MessageNewBean entries, each pairing one
 * MessageItem with pals_id, face and name. getInterface always returns the getmessagelist_new
 * path, and getTypeToken gives Gson the full generic type so list elements decode as
 * MessageNewBean.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class MessageNewChatBean implements GsonObj, Serializable
{

    private static final long                                            serialVersionUID = 2211675288183861458L;
    public int                                                           obj;
    @Expose
    public List< MessageNewBean >                                        data;
    @Expose
    public int                                                           status;
    @Expose
    public String                                                        info;

    public class MessageNewBean implements Serializable
    {
        private static final long serialVersionUID = 1L;
        /**
         * When Gson maps only exposed fields, only time, id, rid and txt are read into this
         * MessageItem; the rest keep their initial values, such as unread true.
         */
        @Expose
        public MessageItem          message;
        @Expose
        public String               pals_id;
        @Expose
        public String               face;
        @Expose
        public String               name;
    }

    @Override
    public String getInterface()
    {
        return "index.php?app=mobile&mod=ChatBar&act=getmessagelist_new&";
    }

    @Override
    public Type getTypeToken()
    {
        return new TypeToken< MessageNewChatBean >()
        {
        }.getType();
    }
}
