// Stand-in for Tencent GDT's action-tracking SDK (com.qq.gdt.action): the action names used here.
package com.qq.gdt.action;

public class ActionType {
    public static final String START_APP = "START_APP";
    public static final String LOGIN = "LOGIN";
    public static final String REGISTER = "REGISTER";
    public static final String COMPLETE_ORDER = "COMPLETE_ORDER";
    public static final String PURCHASE = "PURCHASE";
    public static final String CUSTOM = "CUSTOM";
}
