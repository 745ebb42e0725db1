/*
 * Models a paged list of game cards for three games and chooses the card endpoint from obj.
 * getInterface maps obj 1 to the Lol card path, 2 to the Dota2 path and anything else to the Wow
 * path. getTypeToken returns this class's full type so Gson can fill status, totalPages, info and
 * the list of GameItem entries. GameItem is one flat record shared by all three games, so each
 * reply fills only the fields it sends and leaves the rest null or zero.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class GetGameBean implements GsonObj, Serializable
{

    private static final long serialVersionUID = 2211675288183861458L;

    public int                obj;
    // 1为LOL 2为dota2
    @Expose
    public Object             status;
    @Expose
    public int                totalPages;
    @Expose
    public String             info;
    @Expose
    public List< GameItem >   data;

    @Override
    public String getInterface()
    {
        // Example: obj 1 gives getLolCard, obj 2 gives getDota2Card, and the default 0 or any
        // other value such as 3 gives getWowCard.
        if ( obj == 1 )
        {
            return "index.php?app=mobile&mod=Card&act=getLolCard&";
        }
        else if ( obj == 2 )
        {
            return "index.php?app=mobile&mod=Card&act=getDota2Card&";
        }
        else
        {
            return "index.php?app=mobile&mod=Card&act=getWowCard&";
        }

    }

    @Override
    public Type getTypeToken()
    {
        // The anonymous subclass lets TypeToken keep the generic field types of GetGameBean,
        // including List<GameItem>, for Gson.
        return new TypeToken< GetGameBean >()
        {
        }.getType();
    }

    /**
     * One card entry. Nearly every field is a String even when it holds a number, so any numeric
     * use needs parsing; force and classtype are the only int fields.
     */
    public class GameItem implements Serializable
    {

        private static final long     serialVersionUID    = -6419115819030472753L;
        @Expose
        public String                 lv;
        @Expose
        public int                    force;

        @Expose
        public int                    classtype;

        /**
         * Achievement entries, decoded with the same AchievementsItem shape as ic below.
         */
        @Expose
        public List< AchievementsItem > achievements;

        @Expose
        public List< AchievementsItem > ic;
        /**
         * Nested string lists: each inner list is one row of strings as sent by the server, with
         * no fixed length enforced here.
         */
        @Expose
        public List< List< String >>  equ;
        
        @Expose
        public String                 realm;
        @Expose
        public String                 avatar;
        @Expose
        public String                 authenticate;

        @Expose
        public String                 classname;
        // 模式
        @Expose
        public String                 game_like1;
        @Expose
        public String                 time1;
        @Expose
        public String                 anime1;
        @Expose
        public String                 game_now1;
        @Expose
        public String                 game_like2;
        @Expose
        public String                 time2;
        @Expose
        public String                 anime2;
        @Expose
        public String                 game_now2;

        @Expose
        public String                 game_like3;
        @Expose
        public String                 time3;
        @Expose
        public String                 anime3;
        @Expose
        public String                 game_now3;
        @Expose
        public String                 time4;
        @Expose
        public String                 telent_1;
        @Expose
        public String                 telent_2;
        /**
         * match_num, victory_num and their 1 and 2 variants come as separate strings; no totals
         * are computed in this class.
         */
        @Expose
        public String                 match_num;
        @Expose
        public String                 match_num1;
        @Expose
        public String                 match_num2;
        @Expose
        public String                 match_width;
        @Expose
        public String                 ladder_kda;
        @Expose
        public String                 ladder_num;
        @Expose
        public String                 ladder_rate;
        @Expose
        public String                 victory_num;
        @Expose
        public String                 victory_num1;
        @Expose
        public String                 victory_num2;
        @Expose
        public String                 kda;
        @Expose
        public String                 uid;
        @Expose
        public String                 uname;

        // 魔兽
        @Expose
        public String                 level;
        @Expose
        public String                 level_duo;
        @Expose
        public String                 achievementPoints;
        @Expose
        public String                 averageItemLevelEquipped;
        @Expose
        public String                 gender;

        @Expose
        public String                 server;
        @Expose
        public String                 servername;
        /**
         * distance is a String, so sorting or comparing by it needs conversion first.
         */
        @Expose
        public String                 distance;
        /**
         * hero and herolist both use GameRoleInfoItem; each key is decoded on its own, so a reply
         * may fill either, both or neither.
         */
        @Expose
        public List< GameRoleInfoItem > hero;

        /**
         * Same nested string-list shape as equ.
         */
        @Expose
        public List< List< String >>  equipments;
        /**
         * Typed Object so any JSON kind is accepted; a numeric value comes back as a Double.
         */
        @Expose
        public Object                 isdigg;
        @Expose
        public String                 role_summary;
        @Expose
        public String                 area;
        @Expose
        public String                 domain;
        @Expose
        public String                 intro;
        @Expose
        public String                 name;
        @Expose
        public String                 first_letter;
        @Expose
        public String                 username;
        @Expose
        public String                 api_key;
        @Expose
        public String                 password;
        @Expose
        public String                 is_init;
        @Expose
        public String                 login;
        @Expose
        public String                 game_style;
        @Expose
        public String                 sex;
        @Expose
        public String                 identity;
        @Expose
        public String                 school;
        @Expose
        public String                 skilled_position;
        @Expose
        public String                 purpose;
        @Expose
        public String                 deadline;
        @Expose
        public String                 is_audit;
        @Expose
        public String                 is_del;
        @Expose
        public String                 is_active;
        @Expose
        public String                 lang;
        @Expose
        public String                 city;
        @Expose
        public String                 last_post_time;
        @Expose
        public String                 ctime;
        @Expose
        public String                 province;
        @Expose
        public String                 job;
        @Expose
        public String                 constellation;
        @Expose
        public String                 birthday;
        @Expose
        public String                 location;
        @Expose
        public String                 timezone;
        @Expose
        public String                 icon;
        @Expose
        public String                 diggnum;
        @Expose
        public String                 freeze;
        @Expose
        public String                 thumbnail;
        @Expose
        public String                 activeTime;
        @Expose
        public String                 id;
        @Expose
        public String                 last_feed_id;
        @Expose
        public String                 lasttime;
        @Expose
        public String                 email;
        @Expose
        public String                 search_key;
        @Expose
        public String                 reg_ip;
        @Expose
        public String                 login_salt;
        @Expose
        public String                 rank;
        @Expose
        public String                 rate;
        @Expose
        public String                 favourite_model;
        @Expose
        public String                 favourite_hero;
        @Expose
        public String                 game_time;
        @Expose
        public String                 vthree;
        @Expose
        public String                 feed_email_time;
        @Expose
        public String                 vtwo;
        @Expose
        public String                 vfive;
        @Expose
        public String                 steam_icon;
        @Expose
        public String                 game_icon;
        @Expose
        public String                 card_bg;
        @Expose
        public String                 invite_code;
        
        @Expose
        public String                 blood_type;
        @Expose
        public String                 race;
        @Expose
        public String                 send_email_time;
        @Expose
        public String                 update_cd;
        @Expose
        public String                 last_login_time;
        @Expose
        public List< GameRoleInfoItem > herolist;
        @Expose
        public String                 rbg;
    }

    /**
     * Achievement or item entry shared by achievements and ic; every field, including both id and
     * achievement_id, is a String.
     */
    public class AchievementsItem implements Serializable
    {
        private static final long serialVersionUID = -6419115819030472753L;
        @Expose
        public String             title;
        @Expose
        public String             icon;
        @Expose
        public String             id;
        @Expose
        public String             description;
        @Expose
        public String             achievement_id;
    }
}
