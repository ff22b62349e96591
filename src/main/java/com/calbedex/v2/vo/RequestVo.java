package com.calbedex.v2.vo;

/**
 * Plain holder passed to the CalbeDexV2API login and logout calls. Nothing is validated here, so
 * unset String fields stay null and unset int fields stay 0.
 */
public class RequestVo {
	/**
	 *  区服ID
	 */
	private String GameSvrId;

	/**
	 *  游戏内账号ID(用户唯一标识符)
	 */
	private String vUsersid;

	/**
	 * 等级
	 */
	private int Level;

	/**
	 *  游戏账号对应的OpenId(接入渠道用户账号)
	 */
	private String vOpenId;

	/**
	 * 服务器登录时间
	 */
	private String OnlineTime;

	/**
	 * 渠道传递下来的OpenId
	 */
	private String ChannelOpenId;

	/**
	 * 内部扩展属性
	 */
	private String InnerExtProps;

	/**
	 * 活跃好友数
	 */
	private int PlayerFriendsNum;

	/**
	 * 游戏内账号ID对应的OpenId
	 */
	private String vGameUsersid;

	/**
	 * 游戏区服号
	 */
	private String ZoneId;

	/**
	 * 游戏ID
	 */
	private String vGameId;

	/**
	 * 角色ID
	 */
	private String roleId;

	/**
	 * 渠道游戏账号的类型
	 */
	private String LoginType;

	/**
	 * 用户属性
	 */
	private String userProperty;

	/**
	 * 扩展字段，自定义传送内容
	 */
	private String extStr1;

	/**
	 * 是否为游客
	 */
	private int GuestFlag;

	/**
	 * 绑定登陆
	 */
	private String bandFlag;

	public String getBandFlag() {
		return bandFlag;
	}

	public void setBandFlag(String bandFlag) {
		this.bandFlag = bandFlag;
	}

	public int getGuestFlag() {
		return GuestFlag;
	}

	/**
	 * The parameter differs from the field only in the case of its first letter, so the
	 * unqualified name on the next line is the field.
	 */
	public void setGuestFlag(int guestFlag) {
		GuestFlag = guestFlag;
	}

	/**
	 * 渠道传递下来的OpenId
	 * @param ChannelOpenId
	 */
	public void setChannelOpenId(String ChannelOpenId){
		this.ChannelOpenId=ChannelOpenId;
	}

	/**
	 * 渠道传递下来的OpenId
	 */
	public String getChannelOpenId(){
		return this.ChannelOpenId;
	}

	/**
	 * 内部扩展属性
	 * @param InnerExtProps
	 */
	public void setInnerExtProps(String InnerExtProps){
		this.InnerExtProps=InnerExtProps;
	}

	/**
	 * 内部扩展属性
	 */
	public String getInnerExtProps(){
		return this.InnerExtProps;
	}

	/**
	 * 渠道游戏账号的类型
	 * @param LoginType
	 */
	public void setLoginType(String LoginType){
		this.LoginType=LoginType;
	}

	/**
	 * 渠道游戏账号的类型
	 */
	public String getLoginType(){
		return this.LoginType;
	}

	/**
	 * 用户属性
	 * @param userProperty
	 */
	public void setUserProperty(String userProperty){
		this.userProperty=userProperty;
	}

	/**
	 * 用户属性
	 */
	public String getUserProperty(){
		return this.userProperty;
	}

	/**
	 *  区服ID
	 * @param GameSvrId
	 */
	public void setGameSvrId(String GameSvrId){
		this.GameSvrId=GameSvrId;
	}

	/**
	 *  区服ID
	 */
	public String getGameSvrId(){
		return this.GameSvrId;
	}

	/**
	 *  游戏内账号ID(用户唯一标识符)
	 * @param vUsersid
	 */
	public void setvUsersid(String vUsersid){
		this.vUsersid=vUsersid;
	}

	/**
	 *  游戏内账号ID(用户唯一标识符)
	 */
	public String getvUsersid(){
		return this.vUsersid;
	}

	/**
	 * 游戏区服号
	 * @param ZoneId
	 */
	public void setZoneId(String ZoneId){
		this.ZoneId=ZoneId;
	}

	/**
	 * 游戏区服号
	 */
	public String getZoneId(){
		return this.ZoneId;
	}

	/**
	 * 服务器登录时间
	 * @param OnlineTime
	 */
	public void setOnlineTime(String OnlineTime){
		this.OnlineTime=OnlineTime;
	}

	/**
	 * 服务器登录时间
	 */
	public String getOnlineTime(){
		return this.OnlineTime;
	}

	/**
	 * 等级
	 * @param Level
	 */
	public void setLevel(int Level){
		this.Level=Level;
	}

	/**
	 * 等级
	 */
	public int getLevel(){
		return this.Level;
	}

	/**
	 * 活跃好友数
	 * @param PlayerFriendsNum
	 */
	public void setPlayerFriendsNum(int PlayerFriendsNum){
		this.PlayerFriendsNum=PlayerFriendsNum;
	}

	/**
	 * 活跃好友数
	 */
	public int getPlayerFriendsNum(){
		return this.PlayerFriendsNum;
	}

	/**
	 * 游戏ID
	 * @param vGameId
	 */
	public void setvGameId(String vGameId){
		this.vGameId=vGameId;
	}

	/**
	 * 游戏ID
	 */
	public String getvGameId(){
		return this.vGameId;
	}


	/**
	 * 游戏账号对应的OpenId(接入渠道用户账号)
	 * @param vOpenId
	 */
	public void setvOpenId(String vOpenId){
		this.vOpenId=vOpenId;
	}

	/**
	 * 游戏账号对应的OpenId(接入渠道用户账号)
	 */
	public String getvOpenId(){
		return this.vOpenId;
	}
	/**
	 * 游戏内账号ID对应的OpenId
	 * @param vGameUsersid
	 */
	public void setvGameUsersid(String vGameUsersid){
		this.vGameUsersid=vGameUsersid;
	}

	/**
	 * 游戏内账号ID对应的OpenId
	 */
	public String getvGameUsersid(){
		return this.vGameUsersid;
	}


	/**
	 * 角色ID
	 * @param RoleId
	 */
	public void setRoleId(String RoleId){
		// The parameter is capitalised and the field is not, so this.roleId is the field.
		this.roleId=RoleId;
	}

	/**
	 * 角色ID
	 */
	public String getRoleId(){
		return this.roleId;
	}

	/**
	 * 扩展字段，自定义传送内容
	 * @param extStr1
	 */
	public void setExtStr1(String extStr1){
		this.extStr1=extStr1;
	}

	/**
	 * 扩展字段，自定义传送内容
	 */
	public String getExtStr1(){
		return this.extStr1;
	}
}
