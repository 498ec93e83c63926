/*
 * Holds a friend's name, icon and follow state, all strings, set by the constructor.
 */
package com.privovex.onepurse.bean;

public class GoodFriendsBean {
	public String firend_Name;
	public String friend_Icon;
	public String friend_Attention_State;//0是未关注，1是已关注。

	public GoodFriendsBean(String firend_Name, String friend_Icon, String friend_Attention_State) {
		this.firend_Name = firend_Name;
		this.friend_Icon = friend_Icon;
		this.friend_Attention_State = friend_Attention_State;
	}
}
