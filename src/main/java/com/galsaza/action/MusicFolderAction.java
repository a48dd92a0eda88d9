/*
 * Stores music folder names in tb_music_folder of the cache database and, on request, deletes the
 * album rows in tb_album_info that name a folder. Listings skip two reserved names and put the
 * highest id, the most recently inserted, first.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

public class MusicFolderAction
{
    SQLiteDatabase database;
    
    public MusicFolderAction()
    {
        database = WAApplication.instance.cacheDatabase;
    }
    
    /**
     * Inserts without checking for duplicates; folderExists answers whether the name is already
     * present.
     */
    public void addFolder(String s)
    {
        database.execSQL((new StringBuilder("insert into ")).append("tb_music_folder").append("(").append("folder_name").append(")values(?)").toString(), new Object[] {
            s
        });
    }
    
    public boolean folderExists(String s)
    {
        Cursor cursor = database.rawQuery((new StringBuilder("select ")).append("id").append(" from ").append("tb_music_folder").append(" where ").append("folder_name").append("=?").toString(), new String[] {
            s
        });
        boolean flag = cursor.getCount() != 0;
        cursor.close();
        return flag;
    }
    
    /**
     * Both listings exclude the two reserved names bound below. This one returns every other
     * folder, while getRecentFolderNames stops after two.
     */
    public List getFolderNames()
    {
        ArrayList arraylist = new ArrayList();
        Cursor cursor = database.rawQuery((new StringBuilder("select ")).append("folder_name").append(" from ").append("tb_music_folder").append(" where ").append("folder_name").append("!=? and ").append("folder_name").append("!=? order by ").append("id").append(" desc ").toString(), new String[] {
            "@Favorite5_@_2_@_0Default", "@TuneInStation5_@_2_@_0Default"
        });
        for(; cursor.moveToNext(); arraylist.add(cursor.getString(cursor.getColumnIndex("folder_name"))));
        cursor.close();
        return arraylist;
    }
    
    public List<String> getRecentFolderNames()
    {
        ArrayList arraylist = new ArrayList();
        Cursor cursor = database.rawQuery((new StringBuilder("select ")).append("folder_name").append("  from ").append("tb_music_folder").append(" where ").append("folder_name").append("!=? and ").append("folder_name").append("!=? order by ").append("id").append(" desc limit ").append(2).toString(), new String[] {
            "@Favorite5_@_2_@_0Default", "@TuneInStation5_@_2_@_0Default"
        });
        for(; cursor.moveToNext(); arraylist.add(cursor.getString(cursor.getColumnIndex("folder_name"))));
        cursor.close();
        return arraylist;
    }
    
    /**
     * Touches only tb_album_info; the folder's own row stays until deleteFolder removes it.
     */
    public void deleteAlbumsInFolder(String s)
    {
        database.execSQL((new StringBuilder("delete from ")).append("tb_album_info").append(" where ").append("folder_name").append("=?").toString(), new Object[] {
            s
        });
    }
    
    public void deleteFolder(String s)
    {
        database.execSQL((new StringBuilder("delete from ")).append("tb_music_folder").append(" where ").append("folder_name").append("=?").toString(), new Object[] {
            s
        });
    }
    
    /**
     * Deleting and re-inserting gives the renamed folder a new id, so it sorts as newest. Album
     * rows in tb_album_info keep the old folder_name.
     */
    public void renameFolder(String s, String s1)
    {
        deleteFolder(s);
        addFolder(s1);
    }
}
