/*
 * Holds a page of chat messages and selects between two chat endpoints by obj: 1 gives
 * getmessagelist and every other value gives gethistorymessage. data is created eagerly with an
 * empty message list, so a fresh bean can be read before any reply arrives; getTypeToken gives
 * Gson the full generic type.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MessageChatBean implements GsonObj, Serializable
{

    private static final long                                            serialVersionUID = 2211675288183861458L;
    public int                                                           obj;
    public MessageChatBean()
    {
        super();
        // Field initializers run after super() and before this line, so data is already a
        // MessageBean here; when Gson builds the bean through this constructor, it replaces data
        // only if the reply contains it.
        data.message=new ArrayList<MessageItem>();
    }

    @Expose
    public MessageBean                                                   data        = new MessageBean();

    @Expose
    public int                                                           status;

    @Expose
    public String                                                        info;

    public class MessageBean implements Serializable
    {
        private static final long serialVersionUID = 1L;
        @Expose
        public List< MessageItem >  message;
        @Expose
        public String               tid;
        
        @Expose
        public int                  countpage;
        @Expose
        public int                  page;

    }

    @Override
    public String getInterface()
    {
        if(obj==1)
        {
            return "index.php?app=mobile&mod=ChatBar&act=getmessagelist&"; 
        }
        else
        {
            return "index.php?app=mobile&mod=ChatBar&act=gethistorymessage&"; 
        }
    }

    @Override
    public Type getTypeToken()
    {
        return new TypeToken< MessageChatBean >()
        {
        }.getType();
    }
}
