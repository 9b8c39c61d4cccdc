package com.dorraren.tobmobile.activity;

/**
 * 用户详情
 *
 */
public class UserProfileActivity {

}
