/*
 * Names the table and columns that DataBaseOpenHelper uses to build the finger table. SqlParames
 * implements BaseColumns, so its inherited _ID constant names the _id primary key that table
 * creates.
 */
package com.selnerex.sqlprocess;

import android.provider.BaseColumns;

public final class DBSqlParame {
	public  final static String AUTHORITY = "finger";

	private DBSqlParame() {
	}

	/**
	 * 要操作的表的內容
	 */
	public final static class SqlParames implements BaseColumns {
		/**
		 * 表名
		 * */
		public static final String TABLE_INFO = "fingerdata";

		public static final String UID = "uid";
		public static final String FPID = "fpid";
		public static final String FINGER_NAME = "fingername";
		public static final String RESERVER = "Reserve";
		public static final String FINGERDATA = "fingerdata";

		private SqlParames() {
		}

	}

}
