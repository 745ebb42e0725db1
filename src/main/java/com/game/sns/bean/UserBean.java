/*
 * Models a user profile reply in which data.profile is a UserInfo. That UserInfo holds account,
 * avatar, location and interest fields, a ProfileData of name/value entries, a CountInfo of
 * counters and the follow state. Gson fills it through the type token, and each nested JSON object
 * maps to one of the inner classes. The field initializers give a bean made with new a non-null
 * chain down to the profile data. Every nested class is a non-static inner class, so each holds
 * its enclosing UserBean, and Java serialization of one carries that instance along.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class UserBean implements GsonObj, Serializable {

    private static final long serialVersionUID = 2211675288183861458L;
    @Expose
    public UserBeanData data = new UserBeanData();

    /**
     * Per-user counters and unread totals. Most are long, but unread_atme and unread_msg are int,
     * so a JSON number beyond the int range fails to parse into those two.
     */
    public class CountInfo implements Serializable {
        private static final long serialVersionUID = 9034512846632735351L;
        @Expose
        public long follower_count; // 听众总数
        @Expose
        public long following_count; // 关注总数
        @Expose
        public long favorite_count; // 收藏总数
        @Expose
        public long weibo_count; // 已发布新鲜事计数
        @Expose
        public long new_folower_count; // 新关注用户计数于new_follower的uid
        @Expose
        public long feed_count; // 当前用户已发布新鲜事

        @Expose
        public long unread_comment; // 未读评论
        @Expose
        public int unread_atme; // 未读@
        @Expose
        public int unread_msg; // 未读私信

        @Expose
        public long check_connum; // 待审核的登录会话数
        @Expose
        public long check_totalnum; // 待审核的话题数
        @Expose
        public String user_recentat; //允许进行@提醒的用户信息
        @Expose
        public String view_follower_time; // 当前登录用户新关注数的清空
        public int msg;

    }

    /**
     * Extended profile entries, each a name/value pair. The five peripheral entries start as empty
     * pairs while the contact and work entries start null, so only the peripheral entries can be
     * read without a null check on a freshly built bean.
     */
    public class ProfileData implements Serializable {
        private static final long serialVersionUID = 9034512846632735351L;
        @Expose
        public ProfileDataInfo email;
        @Expose
        public ProfileDataInfo intro;
        @Expose
        public ProfileDataInfo tel;
        @Expose
        public ProfileDataInfo mobile;
        @Expose
        public ProfileDataInfo work_director;
        @Expose
        public ProfileDataInfo work_position;
        @Expose
        public ProfileDataInfo department;

        @Expose
        public ProfileDataInfo mouse = new ProfileDataInfo();
        @Expose
        public ProfileDataInfo mouse_pad = new ProfileDataInfo();
        @Expose
        public ProfileDataInfo keyboard = new ProfileDataInfo();
        @Expose
        public ProfileDataInfo headset = new ProfileDataInfo();
        @Expose
        public ProfileDataInfo monitor = new ProfileDataInfo();

    }

    /**
     * Single name/value pair, the type used for every ProfileData entry.
     */
    public class ProfileDataInfo implements Serializable {
        private static final long serialVersionUID = 9034512846632735351L;
        @Expose
        public String name;
        @Expose
        public String value;
    }

    /**
     * Matches the JSON data object, whose only member is the profile.
     */
    public class UserBeanData implements Serializable {
        private static final long serialVersionUID = 9034512846632735351L;
        @Expose
        public UserInfo profile = new UserInfo();
    }

    /**
     * Full user record. Nearly everything is a string, including flags such as is_active and the
     * login and registration times, so callers must parse these before doing arithmetic or
     * comparisons.
     */
    public class UserInfo implements Serializable {
        private static final long serialVersionUID = 9034512846632735351L;
        @Expose
        public int uid;
        @Expose
        public String uname;
        @Expose
        public String first_letter; // 用户名首字
        @Expose
        public String sex;
        @Expose
        public String location;
        @Expose
        public String identity;
        @Expose
        public String intro;
        @Expose
        public String ctime;//用户注册时间
        @Expose
        public String last_login_time;
        @Expose
        public String reg_ip;

        @Expose
        public String avatar_big;//大头像
        @Expose
        public String avatar_middle;//中头像
        @Expose
        public String avatar_small;//小头像
        @Expose
        public String avatar_tiny;//普小头像
        @Expose
        public String avatar_original;
        @Expose
        public String avatar;
        @Expose
        public String avatar_url;

        @Expose
        public String is_init; // 0:不完整,1:完整，即是否第一登陆
        @Expose
        public String is_active;
        @Expose
        public String is_audit;
        @Expose
        public String is_del;

        @Expose
        public String area;// 用户账号所在
        @Expose
        public String province;
        @Expose
        public String city;
        @Expose
        public String api_key;
        @Expose
        public String login;
        @Expose
        public String login_salt;
        @Expose
        public String lang;
        @Expose
        public String space_link;// 旧微站点
        @Expose
        public String space_link_no;// 旧微站点id
        @Expose
        public String space_url;// 新微站点
        @Expose
        public String domain;// 个性域名
        @Expose
        public String blood_type;
        @Expose
        public String email;
        @Expose
        public String birthday;
        @Expose
        public String constellation;
        @Expose
        public String job;
        @Expose
        public String school;
        /**
         * Starts as an empty ProfileData, which gives profile.profile.mouse and the other
         * peripheral entries non-null defaults.
         */
        @Expose
        public ProfileData profile = new ProfileData();

        @Expose
        public String anime1;
        @Expose
        public String anime2;
        @Expose
        public String anime3;

        @Expose
        public String game_now1;
        @Expose
        public String game_now2;
        @Expose
        public String game_now3;

        @Expose
        public String game_like1;
        @Expose
        public String game_like2;
        @Expose
        public String game_like3;

        @Expose
        public String search_key;
        @Expose
        public String invite_code;
        /**
         * Has no initializer, so it stays null when the reply omits it.
         */
        @Expose
        public CountInfo count_info;
        @Expose
        public String last_post_time;
        @Expose
        public String send_email_time;
        @Expose
        public String feed_email_time;
        @Expose
        public String last_feed_id;
        @Expose
        public String user_tag;
        @Expose
        public String isMyContact; //关系链 0，虚拟通讯录。1本人关系链。2关系链
        @Expose
        public String timezone; // 所在的时区
        /**
         * Nested FollowState.FollowStateData object; it is null when the reply omits it.
         */
        @Expose
        public FollowState.FollowStateData follow_state;
    }

    @Override
    public String getInterface() {
        // Same relative path as WeiboBean uses for obj 2; the trailing & means any appended text
        // starts a new query parameter.
        return "index.php?app=mobile&mod=Index&act=weibo&";
    }

    @Override
    public Type getTypeToken() {
        // The anonymous TypeToken subclass captures UserBean as a Type that Gson can parse into.
        return new TypeToken<UserBean>() {
        }.getType();
    }
}
