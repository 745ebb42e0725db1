/*
 * Models the reply that lists the photos of one album. getInterface picks the query path from obj.
 * The parsed reply nests as data.photos.data: a list of images that each carry only a save path,
 * with paging figures kept beside the list.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class AlbumsChildBean implements GsonObj, Serializable {

    public int obj;
    @Override
    public String getInterface() {
        String temp;

        // An obj of 0, which is the field default, selects the album path. Every other value, for
        // example 1 or -1, selects the weiboalbum path.
        switch (obj) {
            case 0:
                temp = "index.php?app=mobile&mod=Photo&act=album&";
                break;
            default:
                temp = "index.php?app=mobile&mod=Photo&act=weiboalbum&";
                break;
        }
        return temp;
    }

    @Override
    public Type getTypeToken() {
        return new TypeToken<AlbumsChildBean>() {
        }.getType();
    }

    /** serialVersionUID */
    private static final long serialVersionUID = 2211675288183861458L;

    @Expose
    public int status;

    /** 提示消息 */
    @Expose
    public String info;

    @Expose
    public AlbumsChild data;


    public class AlbumsChild implements Serializable{
        /** serialVersionUID */
        private static final long serialVersionUID = 1L;

        @Expose
        public AlbumsChildData photos;
    }

    /**
     * The paging fields are strings. A caller must parse nowPage and totalPages, for example "2"
     * and "5", before it can tell whether another page exists.
     */
    public class AlbumsChildData implements Serializable{
        /** serialVersionUID */
        private static final long serialVersionUID = 1L;

        @Expose
        public String comment_email;

        @Expose
        public String count;

        @Expose
        public String totalPages;

        @Expose
        public String nowPage;

        @Expose
        public String totalRows;

        @Expose
        public ArrayList<AlbumsChildImage> data;
    }

    public class AlbumsChildImage implements Serializable{
        /** serialVersionUID */
        private static final long serialVersionUID = 1L;

        @Expose
        public String savepath;
    }
}
