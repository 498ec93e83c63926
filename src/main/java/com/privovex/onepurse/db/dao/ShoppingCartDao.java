/*
 * Reads and writes shopping-cart rows through ShoppingCartOpenHelper. Each method gets its own
 * database, runs one insert, delete, update or query, and closes it before returning, so no
 * connection or cursor is held between calls. One group of methods keys rows by token and
 * productId; another filters on zhanghao, name and shuxing. The inserts report success as a
 * boolean, while the deletes and updates report nothing.
 */
package com.privovex.onepurse.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privovex.onepurse.bean.ProductInfo;
import com.privovex.onepurse.db.ShoppingCartOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartDao {

    /**
     * Holds only the helper; every method asks it for a database and closes that database itself,
     * and the next call reopens it.
     */
    private ShoppingCartOpenHelper openHelper;

    public ShoppingCartDao(Context context) {
        this.openHelper = new ShoppingCartOpenHelper(context);
    }


    /**
     * productId arrives as an int, but its column is varchar, so SQLite's text affinity stores 42
     * as "42". That is the form the String-based delete and isExist compare against.
     */
    public boolean insert(String token,int productId,String productName,String productFrom,String rate,int num,double price) {
        boolean success = false;

        SQLiteDatabase db = openHelper.getWritableDatabase();
        // 判断数据库是否打开
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("token", token);
            values.put("productId", productId);
            values.put("productName", productName);
            values.put("productFrom", productFrom);
            values.put("rate", rate);
            values.put("num", num);
            values.put("price", price);

            // insert returns the new row id, or -1 on error, which maps to false; success also
            // stays false if the database is not open.
            if (db.insert("shoppingCartTable", null, values) == -1) {
                success = false;
            } else {
                success = true;
            }
            // 关闭数据库
            db.close();
        }
        return success;

    }

    /**
     * 删除该token的所有数据
     */
    public void deleteAll(String token) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // 判断数据库是否打开
        if (db.isOpen()) {
            String sql = "delete from shoppingCartTable where token=?;";
            // The token is bound as a parameter, so quotes inside it need no escaping, and rows of
            // other tokens are untouched.
            db.execSQL(sql, new Object[]{token});
            // 关闭数据库
            db.close();
        }
    }

    public void delete(String token,String productId) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // 判断数据库是否打开
        if (db.isOpen()) {
            // insert never checks for an existing row, so this removes every duplicate of the
            // product saved under the token.
            String sql = "delete from shoppingCartTable where token=? and productId=?";
            db.execSQL(sql, new Object[]{token, productId});
            // 关闭数据库
            db.close();
        }
    }

    public List<ProductInfo> queryAll( String token){
        // Returns a new list, which is empty when the token has no rows or the database is not
        // open; there is no ORDER BY, so rows come in whatever order SQLite returns them.
        List<ProductInfo> productInfoList = new ArrayList<>();
        SQLiteDatabase db = openHelper.getReadableDatabase();
        // 判断数据库是否打开
        if (db.isOpen()) {
            Cursor cursor = db.query("shoppingCartTable", null, "token=?",
                    new String[]{token}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // _id is read and discarded, so ProductInfo carries no row id.
                        cursor.getInt(cursor.getColumnIndex("_id"));
                        String productId = cursor.getString(cursor.getColumnIndex("productId"));
                        String productName = cursor.getString(cursor.getColumnIndex("productName"));
                        String productFrom = cursor.getString(cursor.getColumnIndex("productFrom"));
                        String rate = cursor.getString(cursor.getColumnIndex("rate"));
                        int num = cursor.getInt(cursor.getColumnIndex("num"));
                        double price = cursor.getDouble(cursor.getColumnIndex("price"));
                        ProductInfo productInfo = new ProductInfo(token,productId,productName,productFrom,rate,num,price);
                        productInfoList.add(productInfo);
                    }
                    cursor.close();
                }
            }
             cursor.close();
            // 关闭数据库
            db.close();
        }
        return productInfoList;
    }

    /**
     * 判断某条数据是不是存在
     */
    public boolean isExist(String productId) {
        boolean isExist = false;
        SQLiteDatabase db = openHelper.getReadableDatabase();
        // 判断数据库是否打开
        if (db.isOpen()) {
            // Matches productId across all tokens, so a row saved under a different token still
            // counts as existing.
            Cursor cursor = db.query("shoppingCartTable", null, "productId=?",
                    new String[]{productId}, null, null, null);
            if (cursor == null) {
                isExist = false;
            } else {
                if (cursor.moveToFirst()) {
                    isExist = true;
                } else
                    isExist = false;
            }
            // 关闭游标
            cursor.close();
            // 关闭数据库
            db.close();
        }
        return isExist;
    }

    public void updateNumByOne(String zhanghao,String name,String shuxing) {
        int num = 1;
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // 判断数据库是否打开
        if (db.isOpen()) {
            // Reads num from the first matching row, defaulting to 1 when none matches, then
            // writes num+1 to every matching row: a stored 3 becomes 4, and with no match the
            // update touches zero rows.
            Cursor cursor = db.query("shoppingCartTable", new String[]{"num"}, "zhanghao=? and name=? and shuxing=?",
                    new String[]{zhanghao,name,shuxing}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        num = cursor.getInt(cursor.getColumnIndex("num"));
                        break;
                    }
                }
            }
            ContentValues values = new ContentValues();
            num = num+1;
            values.put("num",num);

            db.update("shoppingCartTable",values, "zhanghao=? and name=? and shuxing=?",new String[]{zhanghao,name,shuxing});
            // 关闭数据库
            db.close();
        }
    }
    public void updateNum(String zhanghao,int num,String name,String shuxing) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // 判断数据库是否打开
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("num",num);
            // Sets num on every row that matches all three filters; num is not range-checked.
            db.update("shoppingCartTable",values, "zhanghao=? and name=? and shuxing=?",new String[]{zhanghao,name,shuxing});
            // 关闭数据库
            db.close();
        }
    }

    public void updateZhanghao(String Zhanghao){
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // 判断数据库是否打开
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("zhanghao",Zhanghao);
            // Writes the new zhanghao only into rows selected by the fixed selection argument; all
            // other rows keep theirs.
            db.update("shoppingCartTable",values, "zhanghao=?",new String[]{""});
            // 关闭数据库
            db.close();
        }
    }

    /**
     * 添加数据
     */
    public boolean insert(String zhanghao,String name,String imageUrl, String zhuanChang, String shuxing, int num,double costPrice, double currentPrice) {
        boolean success = false;

        SQLiteDatabase db = openHelper.getWritableDatabase();
        // 判断数据库是否打开
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("zhanghao", zhanghao);
            values.put("name", name);
            values.put("imageUrl", imageUrl);
            values.put("zhuanChang", zhuanChang);
            values.put("shuxing", shuxing);
            values.put("num", num);
            values.put("costPrice", costPrice);
            values.put("currentPrice", currentPrice);

            // Uses the same success rule as the token-based insert: -1 gives false.
            if (db.insert("shoppingCartTable", null, values) == -1) {
                success = false;
            } else {
                success = true;
            }
            // 关闭数据库
            db.close();
        }
        return success;

    }

    /**
     * 删除数据库所有数据
     */
    public void deleteAll() {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // 判断数据库是否打开
        if (db.isOpen()) {
            String sql = "delete from shoppingCartTable";
            // Empties the table for every token, unlike deleteAll(token), which binds a token.
            db.execSQL(sql);
            // 关闭数据库
            db.close();
        }
    }

    /**
     * 根据账号、名称和属性删除数据
     */
    public void delete(String zhanghao,String name,String shuxing) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // 判断数据库是否打开
        if (db.isOpen()) {
            // db.delete returns the number of deleted rows, which is discarded here.
            db.delete("shoppingCartTable", "zhanghao=? and name=? and shuxing=?",new String[]{zhanghao,name,shuxing});
            // 关闭数据库
            db.close();
        }
    }

    /**
     * 判断某条数据是不是存在
     */
    public boolean query(String zhanghao,String name,String shuxing) {
        boolean isExist = false;
        SQLiteDatabase db = openHelper.getReadableDatabase();
        // 判断数据库是否打开
        if (db.isOpen()) {
            Cursor cursor = db.query("shoppingCartTable", null, "zhanghao=? and name=? and shuxing=?",
                    new String[]{zhanghao,name,shuxing}, null, null, null);
            if (cursor == null) {
                isExist = false;
            } else {
                // Any row is enough: the result is true as soon as moveToFirst finds one, just as
                // in isExist.
                if (cursor.moveToFirst()) {
                    isExist = true;
                } else
                    isExist = false;
            }
            // 关闭游标
            cursor.close();
            // 关闭数据库
            db.close();
        }
        return isExist;
    }


}
