package com.galsaza.model;

public class MRMNotifyBean {
}
