package com.galsaza.model;

import com.galsaza.view.pagesdevcenter.audioOutput.FragMQASetting;

/** An MQA mode choice: its label and mode. */
public class MQAInfo {
    public String name = "";
    public FragMQASetting.EnumMQA enumMQA;
}
