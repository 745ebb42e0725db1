/*
 * Plain Gson record for one collection entry; all seven fields are exposed strings, including the
 * ids and ctime, and it does not implement GsonObj, so it has no endpoint of its own.
 */
package com.game.sns.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class IsCollItem implements Serializable 
{
	private static final long serialVersionUID = 9034512846632735351L;
	@Expose
    public String collection_id;
    @Expose
    public String uid;
    @Expose
    public String colled;
    @Expose
    public String source_table_name;
    @Expose
    public String source_id;
    @Expose
    public String source_app;
    @Expose
    public String ctime;
}
