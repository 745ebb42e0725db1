/*
 * One bean serves three task requests chosen by obj, and the reply fills data with the user's
 * credit, the check-in state and three task groups. getInterface maps obj to the path through a
 * switch, and getTypeToken gives Gson the full type of this class.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * 任务bean
 * 
 */
public class RenWuBean implements GsonObj, Serializable
{

    private static final long serialVersionUID = -4769297099255909497L;
    @Expose
    public int                obj;
    // 0 获取任务列表   1 签到领取   2 任务领取
    @Expose
    public RenWuBeanData      data;
    @Expose
    public int                status;
    @Expose
    public String             info;

    public class RenWuBeanData implements Serializable
    {
        private static final long serialVersionUID = 6523264034359785573L;
        @Expose
        public UserCredit         userCredit;
        @Expose
        public CheckIn            checkin;
        @Expose
        public RenWuItems         post;
        @Expose
        public RenWuItems         commemt;
        @Expose
        public RenWuItems         repost;
    }

    public class UserCredit implements Serializable
    {
        private static final long serialVersionUID = -1634228194401207481L;
        @Expose
        public int                level;
        @Expose
        public int                score;
        @Expose
        public String             level_name;
        @Expose
        public int                exp;
    }

    public class RenWuItems implements Serializable
    {
        @Expose
        public String  progress_rate;
        @Expose
        public String  tid;
        @Expose
        public String  uid;
        @Expose
        public String  desc;
        @Expose
        public String  status;
        @Expose
        public String  receive;
        @Expose
        public String  id;
        @Expose
        public String  task_level;
        @Expose
        public String  step_name;
        /**
         * Completion arrives as a boolean, while status and receive are strings.
         */
        @Expose
        public boolean iscomplete;
        @Expose
        public Reward  reward;
        @Expose
        public String  step_desc;
        @Expose
        public String    ctime;
        
    }

    public class Reward implements Serializable
    {
        private static final long serialVersionUID = 495750830537119474L;
        @Expose
        public int         score;
        @Expose
        public int         exp;
    }

    public class CheckIn implements Serializable
    {
        /**
         * receive is an int here, unlike the string receive in RenWuItems, and con_num is a
         * string.
         */
        @Expose
        public int     receive;
        @Expose
        public String  con_num;
        @Expose
        public boolean iscomplete;
    }

    @Override
    public String getInterface()
    {
        String cmd = null;
        // Example: obj 0 gives the task path, 1 gives complete_checkin and 2 gives complete_task;
        // any other value matches no case, so null is returned.
        switch ( obj )
        {
            case 0:
                cmd = "index.php?app=mobile&mod=Index&act=task";
                break;
            case 1:
                cmd = "index.php?app=mobile&mod=Index&act=complete_checkin";
                break;
            case 2:
                cmd = "index.php?app=mobile&mod=Index&act=complete_task&";
                break;
        }
        return cmd;
    }

    @Override
    public Type getTypeToken()
    {
        return new TypeToken< RenWuBean >()
        {
        }.getType();
    }
}
