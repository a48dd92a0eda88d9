/*
 * The ten kinds of MessageItem notice: album and artist adds and deletes, playlist delete and
 * rename, login status, and three genre filters.
 */
package com.galsaza.model.veltabex.observable;

public enum MessageType {
    Type_Add_Albums,
    Type_Add_Artist,
    Type_Delete_Albums,
    Type_Delete_Artist,
    Type_Delete_Playlist,
    Type_Edit_Playlist_Name,
    Type_Favorites_Filter_Genres,
    Type_Login_Status,
    Type_MainPage_Filter_Genres,
    Type_Purchases_Filter_Genres
}
