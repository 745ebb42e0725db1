/*
 * Generic reply for calls whose response is only a status, a message and a plain string payload.
 * The caller sets obj to choose which of twenty-one query paths getInterface returns. These cover
 * messages, profile and privacy saving, chat, registration, password recovery by email, comment
 * deletion, game card delete checks and deletes, user checks and feedback. The same class then
 * acts as the Gson target through getTypeToken.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class BaseBean implements GsonObj, Serializable {

    public int obj;

    @Override
    public String getInterface() {
        String temp;

        // The values 1 to 20 each map to one path. Any other value falls through to IMInit, so an
        // untouched bean, whose obj is 0, requests IMInit. For example, obj = 13 returns the
        // WowDeleteCheck path and obj = 21 returns IMInit.
        switch (obj) {
            case 1:
                temp = "index.php?app=mobile&mod=Message&act=doPost&";
                break;
            case 2:
                temp = "index.php?app=mobile&mod=Message&act=doReply&";
                break;
            case 3:
                temp = "index.php?app=mobile&mod=Index&act=doSaveProfile&";
                break;
            case 4:
                temp = "index.php?app=mobile&mod=ChatBar&act=bindKey&";
                break;
            case 5:
                temp = "index.php?app=mobile&mod=ChatBar&act=initwin&";
                break;
            case 6:
                temp = "index.php?app=mobile&mod=ChatBar&act=postnewmessage&";
                break;
            case 7:
                temp = "index.php?app=mobile&mod=Index&act=doSavePrivacy&";
                break;
            case 8:
                temp = "index.php?app=mobile&mod=Public&act=doRegister&";
                break;
            case 9:
                temp = "index.php?app=mobile&mod=Public&act=doFindPasswordByEmail&";
                break;
            case 10:
                temp = "index.php?app=mobile&mod=Index&act=delComment&";
                break;
            case 11:
                temp = "index.php?app=mobile&mod=Message&act=doDelete&";
                break;
            case 12:
                temp = "index.php?app=mobile&mod=Message&act=doDeleteSession&";
                break;
            case 13:
                temp = "index.php?app=mobile&mod=Card&act=WowDeleteCheck&";
                break;
            case 14:
                temp = "index.php?app=mobile&mod=Card&act=LolDeleteCheck&";
                break;
            case 15:
                temp = "index.php?app=mobile&mod=Card&act=Dota2DeleteCheck&";
                break;
            case 16:
                temp = "index.php?app=mobile&mod=Card&act=WowDoDelete&";
                break;
            case 17:
                temp = "index.php?app=mobile&mod=Card&act=LolDoDelete&";
                break;
            case 18:
                temp = "index.php?app=mobile&mod=Card&act=Dota2DoDelete&";
                break;
            case 19:
                temp = "index.php?app=mobile&mod=Public&act=checkUser&";
                break;
            case 20:
                temp = "index.php?app=mobile&mod=Index&act=feedback&";
                break;
            default:
                temp = "index.php?app=mobile&mod=ChatBar&act=IMInit&";
                break;
        }
        return temp;
    }

    @Override
    public Type getTypeToken() {
        return new TypeToken<BaseBean>() {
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

    /**
     * The payload is a plain string, so a JSON object or array in this position fails to parse
     * into this field.
     */
    @Expose
    public String data;
}
