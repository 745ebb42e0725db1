/*
 * Describes the reply-to-me notification reply: data holds a count string, a headtitle and a
 * LinkedList of CommentItem entries. getInterface always returns the replyMe path, and
 * getTypeToken gives Gson the full generic type so the comment list decodes as CommentItem.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.LinkedList;

public class ReplyMeBean implements GsonObj, Serializable
{

    private static final long serialVersionUID = 2211675288183861458L;

    public int                obj;
    @Expose
    public ReplyMeData        data;       // 储存数据
    @Expose
    public int                status;     // 通知结果
    @Expose
    public String             info;       // 状态从信息

    @Override
    public Type getTypeToken()
    {
        return new TypeToken< ReplyMeBean >()
        {
        }.getType();
    }

    @Override
    public String getInterface()
    {
        return "index.php?app=mobile&mod=Index&act=replyMe&";
    }

    public class ReplyMeData implements Serializable
    {
        private static final long serialVersionUID = 9034512846632735351L;
        @Expose
        public String               count;
        /**
         * Gson fills a declared LinkedList with a LinkedList, so callers can add or remove items
         * at either end.
         */
        @Expose
        public LinkedList<CommentItem> commentlist;
        @Expose
        public String                  headtitle;
    }
}
