package com.game.sns.volley;

import java.lang.reflect.Type;

/**
 * 这个接口是获取API接口使用的
 * 
 */
public interface GsonObj
{
    /**
     * 当前解析出来的内容获取接口Body字段所属的具体实体类型. <br>
     * 用于反序列化过程中对于真正的结果的定义
     * 
     * @return Type 结果类型
     */
    Type getTypeToken();

    /**
     * 返回关联的接口名称
     * @return 接口名称
     */
    String getInterface();
}
