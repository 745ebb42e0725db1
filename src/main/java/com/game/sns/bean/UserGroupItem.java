package com.game.sns.bean;

import java.io.Serializable;

/**
 * One entry of a post author's user_group list; no field is read.
 */
public class UserGroupItem implements Serializable {

	private static final long serialVersionUID = -3906172425862207140L;
}
