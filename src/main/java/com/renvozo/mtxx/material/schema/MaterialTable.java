/*
 * Holds SQLite DDL for the material table. getCreateSql gives the base schema, and six methods
 * each return a list of alter table statements that add columns. Because the create statement uses
 * if not exists, only the upgrade lists change an existing database. Each list can be applied only
 * once, since adding a column a second time fails.
 */
package com.renvozo.mtxx.material.schema;

import android.provider.BaseColumns;

import java.util.ArrayList;

/**
 *  素材表
 */
public class MaterialTable implements BaseColumns {
	
	public final static String getCreateSql() {
		StringBuffer sb = new StringBuffer();
		// material_id is unique with ON CONFLICT FAIL, so inserting a second row with the same
		// material_id stops that statement with a constraint error. Changes the statement already
		// made are kept, not rolled back.
		sb.append("create table if not exists ").append("material").append(" ( ")
		.append(_ID).append(" integer primary key autoincrement, ")
		.append("title").append(" text null, ")
		.append("description").append(" text null, ")
		.append("material_id").append(" integer not null, ")
		.append("is_online").append(" integer not null default 0, ")
		.append("catagory_id").append(" text not null, ")
		.append("downloaded_time").append(" text not null, ")
		.append("version").append(" integer, ")
		.append("ad_sina_message").append(" text null, ")
		.append("ad_qzone_message").append(" text null, ")
		.append("ad_tencent_message").append(" text null, ")
		.append("ad_renren_message").append(" text null, ")
		.append("ad_valid_time").append(" text null, ")
		.append("source_path").append(" text null, ")
		.append("type").append(" integer, ")
		.append("new").append(" integer not null default 1, ")
		.append("source_diwen_path").append(" text null, ")
		.append("source_thumbnail_path").append(" text null, ")
		.append("unique (").append("material_id").append(") ON CONFLICT FAIL")
		.append(");");
		return sb.toString();
	}
	
	public final static ArrayList<String> getUpgradeSql() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("alter table material add source_id text null");
		list.add("alter table material add source_version text null");
		list.add("alter table material add source_thumbnail_url text null");
		list.add("alter table material add source_has_preview int not null default 0");
		list.add("alter table material add source_preview_url text null");
		list.add("alter table material add vip int not null default 0");
		list.add("alter table material add has_ad int not null default 0");
		list.add("alter table material add ad_id text null");
		list.add("alter table material add source_url text null");
		return list;
	} 
	
	public final static ArrayList<String> getFilterUpgradeSql(){
		ArrayList<String> list = new ArrayList<String>();
		list.add("alter table material add filter_id text null");
		// Existing and new rows get -1 for filter_type, unlike the other not null columns added to
		// this table, which default to 0.
		list.add("alter table material add filter_type int not null default -1");
		list.add("alter table material add filter_clickcount text null");
		return list;
	}
	
	public final static ArrayList<String> getStatisticsUpgradeSql(){
		ArrayList<String> list = new ArrayList<String>();
		list.add("alter table material add statisticsId text null"); 
		return list;
	}
	public final static ArrayList<String> getEnnameUpgradeSql(){
		ArrayList<String> list = new ArrayList<String>();
		list.add("alter table material add enname text null"); 
		return list;
	}
	public static ArrayList<String> getLockUpgradeSql() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("alter table material add is_lock integer");
		// The extra spaces after photo_amount and subject_id are harmless, because SQLite ignores
		// extra whitespace in a column definition.
		list.add("alter table material add photo_amount  integer");
		list.add("alter table material add subject_id  text null");
		return list;
	}
	/**
	 * Adds the same two columns as MaterialOnlineTable.getActiveUpgradeSql, here to the material
	 * table.
	 */
	public static ArrayList<String> getActiveUpgradeSql() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("alter table material add is_active integer");
		list.add("alter table material add active_thumbnail_url text null");
		return list;
	}
}
