/*
 * Provides SQLite DDL strings for the material category and sub-category tables. getCreateSql
 * gives the base category schema, and three upgrade lists add columns with alter table statements.
 * The sub-category table is created in one step, through appendColumns, with most of the columns
 * that the category table only gains through upgrades. Each upgrade list can run only once per
 * table, because SQLite rejects adding a column that already exists.
 */
package com.renvozo.mtxx.material.schema;

import android.provider.BaseColumns;

import java.util.ArrayList;

/**
 *  素材分类表
 */
public class MaterialCategoryTable implements BaseColumns {
	/**
	 * Because of if not exists, running this on a database that already has the table keeps the
	 * old schema, so existing installs get new columns only through the upgrade lists.
	 */
	public static final String getCreateSql() {
		StringBuffer sb = new StringBuffer();
		sb.append("create table if not exists ").append("material_category").append(" ( ")
		.append(_ID).append(" integer primary key autoincrement, ")
		.append("catgory_id").append(" text not null, ")
		.append("name").append(" text null, ")
		.append("url").append(" text, ")
		.append("update_time").append(" text null, ")
		.append("count").append(" integer, ")
		.append("new_count").append(" integer ")
		.append(");");
		return sb.toString();
	}
	
	public static final ArrayList<String> getUpgradeSql() {
		ArrayList<String> list = new ArrayList<String>();
		// Every not null column added here has a default, which SQLite requires when adding a not
		// null column to an existing table.
		list.add("alter table material_category add need_update int not null default 1");
		list.add("alter table material_category add thumbnail text null");
		list.add("alter table material_category add innerthumb text null");
		list.add("alter table material_category add minversion int");
		list.add("alter table material_category add maxversion int");
		list.add("alter table material_category add district_type int not null default 0");
		list.add("alter table material_category add banner_title text null");
		list.add("alter table material_category add pop_title text null");
		list.add("alter table material_category add pop_describe text null");
		list.add("alter table material_category add download_url text null");
		list.add("alter table material_category add appid text null");
		list.add("alter table material_category add placementid text null");
		return list;
	}
	
	public static final ArrayList<String> getTypeOrderUpgradeSql() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("alter table material_category add type_order int");
		return list;
	} 
	
	public static final ArrayList<String> getBannerUpgradeSql() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("alter table material_category add banner_image text null");
		list.add("alter table material_category add banner_content text null");
		return list;
	}
	
	/**
	 * The trailing comma after sub_catgory_id is needed because appendColumns continues the same
	 * column list; appendColumns ends without a comma so the closing parenthesis can follow
	 * directly.
	 */
	public static final String getSubCategoryCreateSql() {
        StringBuffer sb = new StringBuffer();
        sb.append("create table if not exists ").append("material_sub_category").append(" ( ")
        .append(_ID).append(" integer primary key autoincrement, ")
        .append("catgory_id").append(" text not null, ")
        .append("sub_catgory_id").append(" text not null, ");
        appendColumns(sb);
        sb.append(");");
        return sb.toString();
    }
    
	/**
	 * Compared with the category upgrades, this list has no innerthumb, type_order, banner_image
	 * or banner_content, so sub-category rows have none of those columns.
	 */
	private static final void appendColumns(StringBuffer sb){
        sb.append("name").append(" text null, ")
        .append("url").append(" text, ")
        .append("update_time").append(" text null, ")
        .append("need_update").append(" integer not null default 1, ")
        .append("thumbnail").append(" text null, ")
        .append("minversion").append(" integer, ")
        .append("maxversion").append(" integer, ")
        .append("district_type").append(" integer not null default 0, ")
        .append("banner_title").append(" text null, ")
        .append("pop_title").append(" text null, ")
        .append("pop_describe").append(" text null, ")
        .append("download_url").append(" text null, ")
        .append("appid").append(" text null, ")
        .append("placementid").append(" text null, ")
        .append("count").append(" integer, ")
        .append("new_count").append(" integer ");
    }
}
