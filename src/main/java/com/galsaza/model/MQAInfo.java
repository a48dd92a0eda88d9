package com.galsaza.model;

public class MQAInfo {
}
