/*
 * Opens the local shopping-cart database file and creates its single table the first time the file
 * is created.
 */
package com.privovex.onepurse.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ShoppingCartOpenHelper extends SQLiteOpenHelper {


    public ShoppingCartOpenHelper(Context context) {
        // Fixes the file name "shoppingCart.db", the default cursor factory and version 1.
        this(context, "shoppingCart.db", null, 1);
    }

    public ShoppingCartOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Only token and productId are NOT NULL; SQLite assigns _id through autoincrement.
        String sql = "create table shoppingCartTable(_id integer primary key autoincrement, " +
                "token varchar(50) not null, " +
                "productId varchar(50) not null, " +
                "productName varchar(50), " +
                " productFrom varchar(50), " +
                " rate varchar(50), " +
                " num integer, " +
                " price double)";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
