package com.jh.ccp.bean;

/**
 * 邀请码注册的返回（内容不读取，整体交给回调）。
 */
public class RegistResDTO {

}
