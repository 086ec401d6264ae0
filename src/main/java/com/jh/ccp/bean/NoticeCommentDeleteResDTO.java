package com.jh.ccp.bean;

/**
 * 删除评论的返回（内容不读取）。
 */
public class NoticeCommentDeleteResDTO {

}
