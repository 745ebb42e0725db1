/*
 * Reply model for adding or updating game card data for Wow, Lol and Dota2, where obj picks the
 * path. status, data and info carry the reply.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class GameAddData implements GsonObj, Serializable {

    public int obj;

    @Override
    public String getInterface() {
        String temp;
        // Values 1 to 3 add and 4 to 6 update, each in the order Wow, Lol, Dota2. Any other value,
        // the default 0 included, falls back to LolAddData, the same path as obj 2.
        switch (obj) {
            case 1:
                temp = "index.php?app=mobile&mod=Card&act=WowAddData&";
                break;
            case 2:
                temp = "index.php?app=mobile&mod=Card&act=LolAddData&";
                break;
            case 3:
                temp = "index.php?app=mobile&mod=Card&act=Dota2AddData&";
                break;
            case 4:
                temp = "index.php?app=mobile&mod=Card&act=WowUpdateData&";
                break;
            case 5:
                temp = "index.php?app=mobile&mod=Card&act=LolUpdateData&";
                break;
            case 6:
                temp = "index.php?app=mobile&mod=Card&act=Dota2UpdateData&";
                break;
            default:
                temp = "index.php?app=mobile&mod=Card&act=LolAddData&";
                break;
        }
        return temp;
    }

    @Override
    public Type getTypeToken() {
        return new TypeToken<GameAddData>() {
        }.getType();
    }

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 2211675288183861458L;

    /**
     * Declared as Object, so status can arrive as any JSON type. Gson gives a Double for a number,
     * so 1 reads as 1.0. It gives a String for text and a Boolean for true or false, so callers
     * must check which type arrived.
     */
    @Expose
    public Object status;

    @Expose
    public String data;

    @Expose
    public String info;

}
