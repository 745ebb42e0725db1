/*
 * Holds the version-check reply: besides status and info, data describes a published build with
 * its name, numeric version, download link and target device. The type token tells Gson to parse
 * the whole reply as an UpdateBean.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class UpdateBean implements GsonObj, Serializable {

    private static final long serialVersionUID = 2211675288183861458L;
    @Expose
    public int status;
    @Expose
    public String info;
    public int obj;

    @Expose
    public MobileVersion data;

    public class MobileVersion implements Serializable {

        private static final long serialVersionUID = 1L;
        @Expose
        public int id;
        @Expose
        public String version;//版本之前的版本名
        @Expose
        public int version_num;//版本之前的版本对应的安卓版本号
        @Expose
        public String link;
        @Expose
        public int ctime;
        @Expose
        public int device;//0 ios 1安卓


    }

    @Override
    public String getInterface() {
        return "index.php?app=mobile&mod=Public&act=checkVersion&";
    }

    @Override
    public Type getTypeToken() {
        return new TypeToken<UpdateBean>() {
        }.getType();
    }
}
