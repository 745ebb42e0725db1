/*
 * Describes one attachment as Gson fills it: an id, a name, URLs for the full, small and middle
 * sizes, the extension and the size, all kept as strings.
 */
package com.game.sns.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AttachItem implements Serializable{

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 9034512846632735351L;

	@Expose
	public String attach_id;
	
	@Expose
	public String attach_name;
	
	@Expose
	public String attach_url;
	
	@Expose
	public String attach_small;
	
	@Expose
	public String attach_middle;
	
	@Expose
	public String extension;
	
	@Expose
	public String size;
}
