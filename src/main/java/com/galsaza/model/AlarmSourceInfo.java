package com.galsaza.model;

public class AlarmSourceInfo {
}
