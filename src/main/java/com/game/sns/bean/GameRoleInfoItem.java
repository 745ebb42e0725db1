package com.game.sns.bean;

import com.google.gson.annotations.Expose;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

import java.io.Serializable;

/**
 * One LOL or DOTA2 hero from the server, also cached by FinalDb with the game in type (1 LOL,
 * 2 DOTA2). The flag columns hold 1/0: the LOL and shared ones are ints, the DOTA2-only ones
 * strings, as the hero filters compare them (melee=1, str='1').
 */
@Table(name = "GameRoleTable")
public class GameRoleInfoItem implements Serializable {
	private static final long serialVersionUID = -1517826004935467392L;

	/**
	 * Own key, so LOL and DOTA2 heroes with the same id can share the table.
	 */
	@Id(column = "_id")
	private int _id;
	@Expose
	public String id;
	@Expose
	public String name;
	@Expose
	public String title;
	@Expose
	public String icon;
	@Expose
	public int melee;
	@Expose
	public int range;
	@Expose
	public int physical;
	@Expose
	public int mage;
	@Expose
	public int tank;
	@Expose
	public int support;
	@Expose
	public int jungle;
	@Expose
	public int charge;
	@Expose
	public int boy;
	@Expose
	public int girl;
	@Expose
	public String str;
	@Expose
	public String agi;
	@Expose
	public String inte;
	@Expose
	public String ranged;
	// 1 英雄联盟, 2 DOTA2 (只存本地)
	public int type;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getMelee() {
		return melee;
	}

	public void setMelee(int melee) {
		this.melee = melee;
	}

	public int getRange() {
		return range;
	}

	public void setRange(int range) {
		this.range = range;
	}

	public int getPhysical() {
		return physical;
	}

	public void setPhysical(int physical) {
		this.physical = physical;
	}

	public int getMage() {
		return mage;
	}

	public void setMage(int mage) {
		this.mage = mage;
	}

	public int getTank() {
		return tank;
	}

	public void setTank(int tank) {
		this.tank = tank;
	}

	public int getSupport() {
		return support;
	}

	public void setSupport(int support) {
		this.support = support;
	}

	public int getJungle() {
		return jungle;
	}

	public void setJungle(int jungle) {
		this.jungle = jungle;
	}

	public int getCharge() {
		return charge;
	}

	public void setCharge(int charge) {
		this.charge = charge;
	}

	public int getBoy() {
		return boy;
	}

	public void setBoy(int boy) {
		this.boy = boy;
	}

	public int getGirl() {
		return girl;
	}

	public void setGirl(int girl) {
		this.girl = girl;
	}

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public String getAgi() {
		return agi;
	}

	public void setAgi(String agi) {
		this.agi = agi;
	}

	public String getInte() {
		return inte;
	}

	public void setInte(String inte) {
		this.inte = inte;
	}

	public String getRanged() {
		return ranged;
	}

	public void setRanged(String ranged) {
		this.ranged = ranged;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
