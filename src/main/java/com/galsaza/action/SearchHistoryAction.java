/*
 * Keeps search history rows in tb_search_history of the cache database, each identified by the
 * pair of keyword and search type. record inserts a new pair or updates the date of an existing
 * one, and getSearchHistory lists one type with the newest date first.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.HistoryItem;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAction
{
    SQLiteDatabase database;
    
    public SearchHistoryAction()
    {
        database = WAApplication.instance.cacheDatabase;
    }
    
    /**
     * Both branches take the stored date from historyitem.time, so a repeated search keeps a
     * single row whose date is replaced.
     */
    public void record(HistoryItem historyitem)
    {
        if (!exists(historyitem))
        {
            database.execSQL((new StringBuilder("insert into ")).append("tb_search_history").append("(").append("search_key").append(",").append("search_date").append(",").append("search_type").append(")values(?,?,?)").toString(), new Object[] {
                historyitem.keyword, Long.valueOf(historyitem.time), historyitem.type
            });
        } else
        {
            updateDate(historyitem);
        }
    }
    
    /**
     * Clears every entry of one search type and leaves other types untouched.
     */
    public void deleteByType(String s)
    {
        database.execSQL((new StringBuilder("delete from ")).append("tb_search_history").append(" where ").append("search_type").append("=?").toString(), new Object[] {
            s
        });
    }
    
    /**
     * A match needs both keyword and type, so the same keyword under two types gives two separate
     * rows.
     */
    public boolean exists(HistoryItem historyitem)
    {
        Cursor cursor = database.rawQuery((new StringBuilder("select ")).append("id").append(" from ").append("tb_search_history").append(" where ").append("search_key").append("=? and ").append("search_type").append("=?").toString(), new String[] {
            historyitem.keyword, historyitem.type
        });
        boolean flag = cursor.getCount() != 0;
        cursor.close();
        return flag;
    }
    
    /**
     * If reading a row throws, the exception is printed and the items read so far are returned.
     * The cursor is closed in both cases, because the catch does not rethrow.
     */
    public List getSearchHistory(String s)
    {
        ArrayList arraylist;
        Cursor cursor;
        arraylist = new ArrayList();
        cursor = database.rawQuery((new StringBuilder("select ")).append("search_key").append(",").append("search_date").append(" ,").append("search_type").append(" from ").append("tb_search_history").append(" where ").append("search_type").append("=? order by ").append("search_date").append(" desc").toString(), new String[] {
            s
        });
        try
        {
            while (cursor.moveToNext())
            {
                HistoryItem historyitem = new HistoryItem();
                historyitem.keyword = cursor.getString(cursor.getColumnIndex("search_key"));
                historyitem.time = cursor.getLong(cursor.getColumnIndex("search_date"));
                historyitem.type = cursor.getString(cursor.getColumnIndex("search_type"));
                arraylist.add(historyitem);
            }
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
        cursor.close();
        return arraylist;
    }
    
    /**
     * Removes the row for this keyword and type; the item's time field plays no part.
     */
    public void remove(HistoryItem historyitem)
    {
        database.execSQL((new StringBuilder("delete from ")).append("tb_search_history").append(" where ").append("search_key").append("=? and ").append("search_type").append("=?").toString(), new Object[] {
            historyitem.keyword, historyitem.type
        });
    }
    
    /**
     * Sets the date carried by the item, not the current time. time must be stamped before
     * record.
     */
    public void updateDate(HistoryItem historyitem)
    {
        database.execSQL((new StringBuilder("update ")).append("tb_search_history").append(" set ").append(" ").append("search_date").append("=? where ").append("search_key").append("=? and ").append("search_type").append("=?").toString(), new Object[] {
            Long.valueOf(historyitem.time), historyitem.keyword, historyitem.type
        });
    }
}
