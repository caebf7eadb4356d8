package com.umeng.message;

/**
 * Stand-in for Umeng push's registration callback (see PushAgent).
 */
public interface IUmengRegisterCallback {

    void onRegistered(String registrationId);
}
