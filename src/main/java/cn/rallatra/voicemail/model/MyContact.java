package cn.rallatra.voicemail.model;

/**
 * 联系人
 */
public class MyContact {
}
