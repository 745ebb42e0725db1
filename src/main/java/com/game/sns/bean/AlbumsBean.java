/*
 * Models the reply of the Photo albums call as a tree. The top level holds status and info, and
 * data holds a list of feed images, a paged list of album records and one more album record.
 * getInterface supplies the fixed query path, and getTypeToken gives the type that Gson fills.
 * Counts, times and flags in the album records arrive as strings, so callers parse them before
 * doing any arithmetic or comparison.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class AlbumsBean implements GsonObj, Serializable {

    @Override
    public String getInterface() {
        return "index.php?app=mobile&mod=Photo&act=albums&";
    }

    @Override
    public Type getTypeToken() {
        // The empty anonymous subclass lets TypeToken capture AlbumsBean as a runtime Type. The
        // nested classes are reached through the declared field types, so they need no tokens of
        // their own.
        return new TypeToken<AlbumsBean>() {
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
    public AlbumsData data;

    public class AlbumsData implements Serializable{
        /** serialVersionUID */
        private static final long serialVersionUID = 1L;

        @Expose
        public ArrayList<FeedImages> feedImages;//新鲜事图片

        @Expose
        public AlbumsWeiboData data;

        @Expose
        public WeiboImage weibo;
    }

    public class FeedImages implements Serializable{
        /** serialVersionUID */
        private static final long serialVersionUID = 1L;

        @Expose
        public String publish_time;

        @Expose
        public String feed_id;

        @Expose
        /** 图片路径 */
        public String savepath;

        @Expose
        public String feed_data;

        @Expose
        public String body;

        @Expose
        public String name;
    }

    /**
     * One page of album records. totalRows, count and totalPages are strings, so a value such as
     * "3" must be parsed before it is compared with a page index.
     */
    public class AlbumsWeiboData implements Serializable{
        /** serialVersionUID */
        private static final long serialVersionUID = 1L;

        @Expose
        public String totalRows;

        @Expose
        public String count;

        @Expose
        public String html;

        @Expose
        public String totalPages;


        @Expose
        public ArrayList<WeiboImage> data;
    }

    /**
     * One album record, used both as the single weibo entry of AlbumsData and as each element of
     * the data list in AlbumsWeiboData. Its ids, counts and times are all kept as strings.
     */
    public class WeiboImage implements Serializable{
        /** serialVersionUID */
        private static final long serialVersionUID = 1L;

        @Expose
        public String photoCount;

        @Expose
        public String readCount;

        @Expose
        public String privacy_data;

        @Expose
        public String name;

        @Expose
        public String privacy;


        @Expose
        public String userId;

        @Expose
        public String share;

        @Expose
        public String mTime;

        @Expose
        public String rTime;

        @Expose
        public String id;

        @Expose
        public String coverImagePath;

        @Expose
        public String status;

        @Expose
        public String coverImageId;

        @Expose
        public String isHot;

        @Expose
        public String info;

        @Expose
        public String isDel;

        @Expose
        public String cTime;
    }

    public class UserPrivacy implements Serializable{
        /** serialVersionUID */
        private static final long serialVersionUID = 1L;

        @Expose
        public String atme_email;

        @Expose
        public String comment_email;

        @Expose
        public String comment_weibo;

        @Expose
        public String space;

        @Expose
        public String message_email;

        @Expose
        public String message;
    }
}
