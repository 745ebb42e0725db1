/*
 * Empty base type with only a no-argument constructor, for other beans to extend.
 */
package com.pellevel.bean;

public class BaseBean{
	
	public BaseBean(){}
}
