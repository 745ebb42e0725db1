/*
 * One chat message: time, id, rid and txt come from JSON, while the unexposed fields hold local
 * display state that starts as a text entity, with sentType 1 and unread true.
 */
package com.game.sns.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class MessageItem implements Serializable {

	private static final long serialVersionUID = -6312333204229349602L;


	public static enum EntityType {
		ET_TEXT, ET_AUDIO, ET_IMAGE
	}

	public boolean isComMeg = false;

	@Expose
	public String time;
	@Expose
	public String id;
	@Expose
	public String rid;
	@Expose
	public String txt;

	public int sentType = 1;
	public boolean unread = true;
	public String name;
	public String imageUrl;
	public String audioPath;
	public String audioUrl;
	public EntityType entityType = EntityType.ET_TEXT;
}
