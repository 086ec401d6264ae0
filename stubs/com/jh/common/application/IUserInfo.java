/*
 * Stand-in for the maker's framework interface IUserInfo: receives the logged-in user's id, name
 * and photo from PublicApplication.getUserInfo.
 */
package com.jh.common.application;

public interface IUserInfo {

	void userInfo(String userId, String userName, String photoUrl);
}
