// Stand-in for Market billing's local purchase database (the billing service, not rebuilt): an
// SQLite table of the products paid for, whose column _id is the product id.
package com.telvator.purchase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final String PURCHASED_ITEMS_TABLE = "purchased";
	private final SQLiteOpenHelper helper;

	public PurchaseDatabase(Context context) {
		helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Market billing's purchased table also has a quantity column, and it keeps a
				// history table besides; this one keeps only the product id.
				db.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE + " (_id TEXT PRIMARY KEY)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public Cursor queryAllPurchasedItems() {
		return helper.getWritableDatabase().query(PURCHASED_ITEMS_TABLE, new String[] {"_id"},
				null, null, null, null, null);
	}

	void insertPurchase(String productId) {
		ContentValues values = new ContentValues();
		values.put("_id", productId);
		helper.getWritableDatabase().insertWithOnConflict(PURCHASED_ITEMS_TABLE, null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void close() {
		helper.close();
	}
}
