/*
 * The notice kinds carried by MessageItem: the login states of several services and My Music
 * album, artist and playlist notices.
 */
package com.galsaza.model.tidal.obervable;

public enum MessageType {
    Type_AldiLife_Login_Status,
    Type_Deezer_Login_Status,
    Type_My_Music_Album,
    Type_My_Music_Artist,
    Type_My_Music_Playlists,
    Type_Tidal_Login_Status,
    Type_Torraria_Account_Is_In_Use_In_Another_Location,
    Type_Torraria_Login_Status,
    Type_jalsaLin_Login_Status
}
