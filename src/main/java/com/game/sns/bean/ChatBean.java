/*
 * Reply model for setting a remark on another user or for adding them to or removing them from the
 * blacklist. obj chooses the path.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class ChatBean implements GsonObj, Serializable {


    public int obj;

    @Override
    public String getInterface() {
        String temp;

        // obj 2 adds to the blacklist and obj 3 removes from it. A value of 1, and every other
        // value including the default 0, selects setRemark.
        switch (obj) {
            case 1:
                temp = "index.php?app=mobile&mod=Index&act=setRemark&";
                break;
            case 2:
                temp = "index.php?app=mobile&mod=Index&act=addBlacklist&";
                break;
            case 3:
                temp = "index.php?app=mobile&mod=Index&act=removeBlacklist&";
                break;
            default:
                temp = "index.php?app=mobile&mod=Index&act=setRemark&";
                break;
        }
        return temp;


    }


    @Override
    public Type getTypeToken() {
        return new TypeToken<ChatBean>() {
        }.getType();
    }

    /** serialVersionUID */
    private static final long serialVersionUID = 2211675288183861458L;

    /**
     * This status is read as a boolean, while the other replies in this package read status as an
     * int.
     */
    @Expose
    public boolean status;

    @Expose
    public String data;


    @Expose
    public String info;
}
