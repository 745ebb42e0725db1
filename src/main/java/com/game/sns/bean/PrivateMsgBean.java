/*
 * Describes the private-message inbox reply. The list sits three levels down: data holds list, a
 * PrivateMsgList with paging counts, html and an ArrayList of PrivateMsgInfo conversations. Each
 * conversation carries its partner's user info and a LastMsg preview. getInterface always returns
 * the Message index path, and getTypeToken gives Gson the full generic type so the nested lists
 * decode as these classes.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 私信BEAN
 */
public class PrivateMsgBean implements GsonObj, Serializable
{
    private static final long serialVersionUID = 2211675288183861458L;
    /**
     * Typed Object so any JSON kind fits; a number decodes as a Double and text as a String.
     */
    @Expose
    public Object             info;
    @Expose
    public int                status;
    @Expose
    public PrivateMsgData     data;

    @Override
    public String getInterface()
    {
        return "index.php?app=mobile&mod=Message&act=index&";
    }

    @Override
    public Type getTypeToken()
    {
        return new TypeToken< PrivateMsgBean >()
        {
        }.getType();
    }

    public class PrivateMsgData implements Serializable
    {
        private static final long serialVersionUID = 1L;
        @Expose
        public PrivateMsgList     list;
    }

    /**
     * One conversation; ids and counts such as from_uid, list_id and message_num are ints that
     * stay 0 when absent, while times such as ctime and mtime are strings.
     */
    public class PrivateMsgInfo implements Serializable
    {
        private static final long serialVersionUID = 1L;
        @Expose
        public UserBean.UserInfo     to_user_info;
        @Expose
        public String             min_max;
        @Expose
        public String             ctime;
        @Expose
        public int                is_del;
        @Expose
        public int                type;
        @Expose
        public int                from_uid;
        @Expose
        public int                list_id;
        @Expose
        public int                member_num;
        @Expose
        public String             title;
        @Expose
        public LastMsg            last_message;
        @Expose
        public String             friendlyDate;
        @Expose
        public String             list_ctime;
        @Expose
        public int                member_uid;
        @Expose
        public String             mtime;
        @Expose
        public int                message_num;
    }

    public class LastMsg implements Serializable
    {
        private static final long    serialVersionUID = 1L;
        @Expose
        public String                content;
        @Expose
        public UserBean.UserInfo                user_info;
        @Expose
        public int                   from_uid;
        /**
         * Recipient ids as a list of strings, while from_uid is an int, so comparing sender and
         * recipient needs a conversion.
         */
        @Expose
        public ArrayList< String >   to_uid;
    }

    /**
     * Paging data: totalPages, nowPage and totalRows are ints defaulting to 0 when absent, and
     * data is null rather than empty when the key is missing.
     */
    public class PrivateMsgList implements Serializable
    {
        private static final long            serialVersionUID = 1L;
        @Expose
        public int                           totalPages;
        @Expose
        public int                           nowPage;
        @Expose
        public int                           totalRows;
        @Expose
        public String                        html;
        @Expose
        public ArrayList< PrivateMsgInfo > data;
        @Expose
        public int                           count;
    }
}
