package com.calbedex.v2.odr.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of reports waiting to be sent, one row each in report_data_table.
 */
public class ReportDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "calbedex_report.db";
	private static final int DB_VERSION = 1;

	public ReportDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS report_data_table ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "http_request_params TEXT, "
				+ "http_request_head TEXT, "
				+ "method TEXT, "
				+ "url TEXT, "
				+ "report_count INTEGER DEFAULT 0)");
	}

	// ServiceDB.onDbUpgrade rebuilds the table and keeps its rows.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS report_data_table");
	}
}
