/*
 * ORMLite maps this class to a table holding one version number per id. The fields are private and
 * have no accessors, so only ORMLite reads or writes them.
 */
package com.zenbetra.meetin.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Row of the "DataVersion" table: the version of one data set. The versions in use are kept in
 * the preferences instead.
 */
@DatabaseTable(tableName = "DataVersion")
public class DataVersionModel {

	/**
	 * Primary key, so each id holds one version row.
	 */
	@DatabaseField(columnName = "id", id = true)
	private int id;

	@DatabaseField(columnName = "version")
	private int version;
}
