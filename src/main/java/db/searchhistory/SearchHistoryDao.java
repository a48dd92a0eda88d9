/*
 * Stores and reads search-history rows in tb_search_history, each identified by the pair of search
 * key and search type. save acts as an upsert: it asks exists whether that pair is present, then
 * either inserts a new row or rewrites only its date through updateDate. findByType returns one
 * type's rows newest first, and the two delete methods drop one pair or a whole type.
 */
package db.searchhistory;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.resources2.AppDatabase;

import com.zentalia.linkplayamazonmusicsdk.model.PrimeMusicSearchHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao {
    /**
     * Shared handle taken from AppDatabase.db; this class neither opens nor closes it.
     */
    SQLiteDatabase database;

    public SearchHistoryDao(Context context) {
        database = AppDatabase.db;
    }

    public void save(PrimeMusicSearchHistoryItem service) {
        if (!exists(service)) {
            database.execSQL("insert into tb_search_history(search_key,search_date,search_type)values(?,?,?)",
                    new Object[]{service.searchKey, service.searchDate, service.searchType});
        } else {
            updateDate(service);
        }
    }

    public void deleteByType(String type) {
        database.execSQL("delete from tb_search_history where search_type=?", new Object[]{type});
    }

    public boolean exists(PrimeMusicSearchHistoryItem item) {
        Cursor cursor = database.rawQuery("select id from tb_search_history where search_key=? " +
                "and search_type=?", new String[]{item.searchKey, item.searchType});
        // Any matching row counts; the id values themselves are never read.
        boolean result = cursor.getCount() != 0;
        cursor.close();
        return result;
    }

    public List findByType(String type) {
        List list = new ArrayList();
        Cursor cursor = database.rawQuery("select search_key,search_date ,search_type from tb_search_history" +
                " where search_type=? order by search_date desc", new String[]{type});
        while (cursor.moveToNext()) {
            PrimeMusicSearchHistoryItem historyItem = new PrimeMusicSearchHistoryItem();
            // Each row becomes a new item filled with its key and date.
            historyItem.searchKey = cursor.getString(cursor.getColumnIndex("search_key"));
            historyItem.searchDate = cursor.getLong(cursor.getColumnIndex("search_date"));
            list.add(historyItem);
        }
        cursor.close();
        return list;
    }

    public void delete(PrimeMusicSearchHistoryItem service) {
        database.execSQL("delete from tb_search_history where search_key=? and search_type=?", new Object[]{service.searchKey, service.searchType});

    }

    public void updateDate(PrimeMusicSearchHistoryItem service) {
        database.execSQL("update tb_search_history set  search_date=? where search_key=? and search_type=?", new Object[]{service.searchDate, service.searchKey, service.searchType});
    }
}
