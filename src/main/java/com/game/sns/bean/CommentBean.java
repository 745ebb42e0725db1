/*
 * Reply model for posting a comment or forwarding a post, where obj chooses the path. Only status
 * and info are parsed from the reply.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class CommentBean implements GsonObj, Serializable {

    public int obj;

    @Override
    public String getInterface() {
        String temp;
        // obj 1 selects doForward. Every other value, including the default 0, selects doComment.
        switch (obj){
            case 1:
                temp = "index.php?app=mobile&mod=Index&act=doForward&";
                break;
            default:
                temp = "index.php?app=mobile&mod=Index&act=doComment&";
                break;
        }

        return temp;
    }

    @Override
    public Type getTypeToken() {
        return new TypeToken<CommentBean>() {
        }.getType();
    }

    /** serialVersionUID */
    private static final long serialVersionUID = 2211675288183861458L;

    @Expose
    public int status;

    /** 提示消息 */
    @Expose
    public String info;
}
