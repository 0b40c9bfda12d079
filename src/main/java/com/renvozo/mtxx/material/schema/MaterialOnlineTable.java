/*
 * Holds SQLite DDL for the material_online table. getCreateSql returns the base create statement,
 * and four methods each return a list of alter table statements that add columns. A caller runs
 * each list one statement at a time. Running the same list twice on one table fails, because its
 * columns already exist.
 */
package com.renvozo.mtxx.material.schema;

import android.provider.BaseColumns;

import java.util.ArrayList;

/**
 * 素材在线
 */
public class MaterialOnlineTable implements BaseColumns {
	
	/**
	 * type_order is part of the base schema here, while the category table adds it later. The last
	 * column has no trailing comma, so the closing parenthesis gives valid SQL.
	 */
	public final static String getCreateSql() {
		StringBuffer sb = new StringBuffer();
    	sb.append("create table if not exists ").append("material_online").append(" ( ")
    	.append(_ID).append(" integer primary key autoincrement, ")
    	.append("material_id").append(" integer not null, ")
    	.append("catagory_id").append(" integer not null, ")
    	.append("preview_path").append(" text null, ")
    	.append("thumbnail_path").append(" text null, ")
    	.append("status").append(" integer default 0, ")
    	.append("vip").append(" integer default 0, ")
    	.append("version").append(" integer, ")
        .append("type_order").append(" integer")
    	.append(");");
    	return sb.toString();
    }
 	
	public final static ArrayList<String> getUpgradeSql() {
		ArrayList<String> list = new ArrayList<String>();
		// sub_catagory_id is stored as text, while catagory_id in the base schema is an integer
		// column.
		list.add("alter table material_online add sub_catagory_id text null");
		list.add("alter table material_online add minversion integer");
		list.add("alter table material_online add maxversion integer");
		list.add("alter table material_online add source_id text null");
		list.add("alter table material_online add source_thumbnail_url text null");
		// Every not null column added here has a default, which SQLite requires when adding such a
		// column to a table that may already hold rows.
		list.add("alter table material_online add source_has_preview int not null default 0");
		list.add("alter table material_online add source_preview_url text null");
		list.add("alter table material_online add has_ad int not null default 0");
		list.add("alter table material_online add ad_id text null");
		list.add("alter table material_online add source_url text null");
		return list;
	} 
	public final static ArrayList<String> getCategoryNameUpgradeSql() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("alter table material_online add sub_category_name text null");
		return list;
	} 

	public static final ArrayList<String> getActiveUpgradeSql() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("alter table material_online add is_active integer");
		list.add("alter table material_online add active_thumbnail_url text null");
		return list;
	} 
	public static final ArrayList<String> getFilterUpgradeSql() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("alter table material_online add filter_type integer");
		list.add("alter table material_online add title text null");
		list.add("alter table material_online add enname text null");
		return list;
	} 
}
