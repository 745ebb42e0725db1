/*
 * Serializable record of five string fields: id, pid, title, level and child. None of them carries
 * @Expose.
 */
package com.game.sns.bean;

import java.io.Serializable;

public class CityInfo implements Serializable{

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	
	public String id;
	public String child;
	public String title;
	public String level;
	public String pid;
}
