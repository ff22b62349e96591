package com.main.support;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.calbedex.v2.CalbeDexV2API;
import com.calbedex.v2.vo.CustomEventVo;
import com.calbedex.v2.vo.ItemMoneyVo;
import com.calbedex.v2.vo.ItemVo;
import com.calbedex.v2.vo.MoneyVo;
import com.calbedex.v2.vo.RequestVo;

/**
 * 	@category Dlog帮助类
 *
 */
public class DLogManager {
	/**
	 * Created lazily without locking. Every other member is static, so this instance holds no
	 * state and no call needs it.
	 */
	public static DLogManager minstance=null;
	/**
	 * Set only by startSetup. InitDlog dereferences it, so calling InitDlog first throws
	 * NullPointerException.
	 */
	public static Activity mActivity;
	/**
	 * These hold the arguments of the last LoginEvent so JavaLogin and JavaLogOut can resend them.
	 * _vGameId is filled by InitDlog instead.
	 */
	private static String _vUsersid = null;
	private static String _GameSvrId =null;
	private static String _ZoneId =null;
	private static int _Level =0;
	private static int _PlayerFriendsNum = 0;
	private static String _vGameId;
	private static String _vOpenId;
	private static String _extStrl;
	private static String _vGameUsersid;
	private static String _roleId;
	private static String _band_flag;
	private static String _userProperty;
	private static int _GuestFlag =0;
	private static String _ChannelOpenId;

	public static DLogManager instance(){
		if (minstance == null) {
			minstance = new DLogManager();
		}

		return minstance;
	}

	/**
	 *	@category 分析启动
	 *	@param context
	 */
	public static void startSetup(Context context) {
		// Throws ClassCastException unless the context is an Activity.
		mActivity = (Activity) context;
	}

	/**
	 *	@category 初始化的DLOG
	 *	@param udid
	 */
	public static void InitDlog(String udid) {
		Context ctx = mActivity.getApplicationContext();
		Resources res = ctx.getResources();


		// getIdentifier returns 0 for a missing name, and getString(0) throws
		// Resources.NotFoundException. These lookups sit outside the try, so a missing string
		// aborts InitDlog before initApi runs.
		int resId = res.getIdentifier("IDS_game_id", "string", ctx.getPackageName());
		String GameId =res.getString(resId);
		// Stored before initApi, so LoginEvent sends this game id even if initApi fails.
		_vGameId = GameId;

		resId = res.getIdentifier("IDS_app_key", "string", ctx.getPackageName());
		String appkey = res.getString(resId);

		resId = res.getIdentifier("IDS_channel_id", "string", ctx.getPackageName());
		String channelId =res.getString(resId);

		try {
			// Failures are only logged, and later event calls still go to CalbeDexV2API.
			CalbeDexV2API.initApi(mActivity.getApplicationContext(), GameId, appkey, channelId, udid, "1.0");
		}catch(Exception ex) {
			Log.e("Dlog", ex.toString());
		}
		Log.e("Dlog","gameid = "+ GameId +" appid = "+channelId);
	}

	/**
	 *	@category 注册事件(与登陆事件不同)
	 *	@param GameSvrId
	 *	@param vUsersid
	 *	@param ZoneId
	 *	@param extStrl
	 */
	public static void RegisterEvent(String GameSvrId, String vUsersid, String ZoneId, String extStrl) {
		RequestVo entity = new RequestVo();
		entity.setGameSvrId(GameSvrId);  //游戏区服id
		entity.setvUsersid(vUsersid);    //游戏内的玩家id
		entity.setZoneId(ZoneId);   //服务器分组id
		// Only four fields are set, and extStrl goes into vGameUsersid. This sends through
		// PlayerLogin and caches nothing for JavaLogin.
		entity.setvGameUsersid(extStrl);
		CalbeDexV2API.PlayerLogin(entity);
		Log.e("e", "register event push success");

	}

	/**
	 *	@category JAVA 登录
	 */
	public static void JavaLogin() {
		// Does nothing until a LoginEvent has stored a non-empty user id. Replaying calls
		// LoginEvent, which stores the same values again.
		if (_vUsersid != null && ! _vUsersid.isEmpty()) {
			LoginEvent(_GameSvrId, _vUsersid, _ZoneId,_Level, _PlayerFriendsNum, _vGameId, _vOpenId, _vGameUsersid, _roleId,
					_extStrl, _band_flag, _userProperty, _GuestFlag, _ChannelOpenId);
			Log.e("Dlog",	"login event push from Java " +
					"  GameSvrId"+_GameSvrId + ", Usersid"+_vUsersid);
		}
	}

	/**
	 *	@category JAVA 登出
	 */
	public static  void JavaLogOut() {
		// The cached user id is never cleared, so each call sends another logout with the last
		// login's values.
		if (_vUsersid != null && ! _vUsersid.isEmpty()) {
			 Logout(_GameSvrId, _vUsersid, _ZoneId,_Level, _PlayerFriendsNum, _roleId, _extStrl);
			 Log.e("Dlog",	"logout event push from Java " +
					"  GameSvrId"+_GameSvrId + ", Usersid"+_vUsersid);
		}

	}

	/**
	 *	@category 带角色ID的登录
	 *	@param GameSvrId
	 *	@param vUsersid
	 *	@param ZoneId
	 *	@param iLevel
	 *	@param FriendsNum
	 *	@param vGameid
	 *	@param vOpenId
	 *	@param vGameUsersid
	 *	@param vRoleid
	 *	@param extStrl
	 *	@param band_flag
	 */
	public static void LoginEvent(String GameSvrId, String vUsersid, String ZoneId, int iLevel, int FriendsNum
			                                   ,String vGameid, String vOpenId, String vGameUsersid,String vRoleid,
			                                   String extStrl,String band_flag,String userProperty,int GuestFlag,String ChannelOpenId) {
		// State is cached before the try, so the replay methods see these values even if the send
		// below throws.
		_GameSvrId = GameSvrId;
		_vUsersid = vUsersid;
		_ZoneId = ZoneId;
    	_Level = iLevel;
		_PlayerFriendsNum = FriendsNum;
		_vOpenId =vOpenId;
		_vGameUsersid = vGameUsersid;
		_roleId = vRoleid;
		_band_flag = band_flag;
		_userProperty = userProperty;
		_GuestFlag = GuestFlag;
		_ChannelOpenId = ChannelOpenId;
		_extStrl = extStrl;
		try {
			RequestVo entity = new RequestVo();
			entity.setGameSvrId(GameSvrId);        //游戏区服id
			entity.setvUsersid(vUsersid);          //游戏内的玩家id
		    entity.setLevel(iLevel);	                     //等级
		    entity.setPlayerFriendsNum(FriendsNum);          //活跃好友数
		    // Null if InitDlog has not run.
		    entity.setvGameId(_vGameId);        	 //游戏的id，取自初始化时读取的配置
		    entity.setvOpenId(vOpenId); 	 //渠道注册用户的OpenId
		    entity.setvGameUsersid(vGameUsersid);
		    entity.setRoleId(vRoleid);                //角色id
		    entity.setZoneId(ZoneId);
		    entity.setBandFlag(band_flag);
		    entity.setUserProperty(userProperty);
		    entity.setGuestFlag(GuestFlag);
		    entity.setChannelOpenId(ChannelOpenId);
		    // extStrl goes into InnerExtProps, not extStr1.
		    entity.setInnerExtProps(extStrl);
		    //调用游戏登录
		    CalbeDexV2API.PlayerLogin(entity);
			Log.e("Dlog",	"login event push success");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *	@category logout事件
	 */
	public static void Logout(String GameSvrId, String vUsersid, String ZoneId, int iLevel, int FriendsNum, String vRoleid,String extStrl) {
		// Only ids, level, friend count, role and extStrl are set. Game id and open ids stay null.
		// As in LoginEvent, extStrl goes into InnerExtProps.
		RequestVo entity = new RequestVo();
		entity.setGameSvrId(GameSvrId);        	//游戏区服id
		entity.setvUsersid(vUsersid);          	//游戏内的玩家id
		entity.setZoneId(ZoneId);
		entity.setLevel(iLevel);                     //等级
		entity.setPlayerFriendsNum(FriendsNum);         //活跃好友数
		entity.setRoleId(vRoleid);                //角色id
		entity.setInnerExtProps(extStrl);
		CalbeDexV2API.PlayerLogout(entity);
		Log.e("Dlog", "logout event push success");
	}

	/**
	 *	@category 货币流水
	 *	@param AfterMoney
	 *	@param iMoney
	 *	@param Reason
	 *	@param SubReason
	 *	@param AddOrReduce
	 *	@param iMoneyType
	 *	@param iLevel
	 */
	public static void CurrencyFlow(int AfterMoney,int iMoney,int Reason,int SubReason,int AddOrReduce,int iMoneyType,int iLevel,String extStrl) {
		// 货币流水事件
		MoneyVo entity = new MoneyVo();
		// SubReason is sent but is not in the log line below.
		entity.setAddOrReduce(AddOrReduce);       // 【游戏货币】变化的类型
		entity.setAfterMoney(AfterMoney);         // 【游戏货币】事件发生后游戏货币剩余
		entity.setiMoney(iMoney);                 // 【游戏货币】变化的数值
		entity.setiMoneyType(iMoneyType);         // 【游戏货币】类型
		entity.setReason(Reason);                 // 货币流水事件的原因
		entity.setSubReason(SubReason);           // 货币流水事件子类原因
		entity.setLevel(iLevel);                     // 游戏账号等级
		entity.setExtStr1(extStrl);
		CalbeDexV2API.MoneyFlow(entity);
		Log.e("Dlog",		"Currency Flow  "+"AfterMoney:"+AfterMoney+",iMoney:"+iMoney+",Reason:"+Reason
				+",AddOrReduce:"+AddOrReduce+",iMoneyType:"+iMoneyType+",Level:"+iLevel);
	}

	/**
	 *	@category 商品流水事件
	 *	@param iGoodsType
	 *	@param iGoodsId
	 *	@param AfterCount
	 *	@param Count
	 *	@param Reason
	 *	@param SubReason
	 *	@param AddOrReduce
	 *	@param extStrl
	 */
	public static void ItemFlow(int iGoodsType,int iGoodsId,int AfterCount,int Count,int Reason,int SubReason,int AddOrReduce,String extStrl) {
		// Item流水事件
		ItemVo entity = new ItemVo();
		entity.setiGoodsType(iGoodsType);              // 商品类型
		entity.setiGoodsId(iGoodsId);                    // 商品ID
		entity.setAfterCount(AfterCount);                // 变化后的道具剩余数量
		entity.setCount(Count);                          // 新增或者减少的道具数量
		entity.setReason(Reason);                    // 道具事件的原因
		entity.setSubReason(SubReason);               // 道具事件子类型
		entity.setAddOrReduce(AddOrReduce);              // 【道具】变化的类型
		entity.setExtStr1(extStrl);
		CalbeDexV2API.ItemFlow(entity);
		Log.e("Dlog",		"Item Flow   "+"iGoodsType:"+iGoodsType+",iGoodsId:"+iGoodsId+",AfterCount"+AfterCount
				+",Count:"+Count+",Reason:"+Reason+",AddOrReduce"+AddOrReduce);
	}

	/**
	 *	@category 商品货币流水
	 *	@param iGoodsType
	 *	@param iGoodsId
	 *	@param Count
	 *	@param iMoney
	 *	@param iLevel
	 *	@param iMoneyType
	 *	@param extStrl
	 */
	public static void ItemMoneyFlow(int iGoodsType,int iGoodsId,int Count,int iMoney,int iLevel,int iMoneyType,String extStrl) {
		ItemMoneyVo entity = new ItemMoneyVo();
		entity.setiGoodsType(iGoodsType);      // 商品类型
		entity.setiGoodsId(iGoodsId);            // 商品ID
		entity.setCount(Count);            // 新增或者减少的道具数量
		entity.setiMoney(iMoney);          // 货币数量
		entity.setLevel(iLevel);              // 游戏账号等级
		entity.setiMoneyType(iMoneyType);        // 货币类型
		entity.setExtStr1(extStrl);
		CalbeDexV2API.ItemMoneyFlow(entity);
		Log.e("Dlog",		"ItemMoneyFlow "+"iGoodsType:"+iGoodsType+",iGoodsId:"+iGoodsId+",Count:"+Count
				+",iMoney"+iMoney+",Level:"+iLevel+",iMoneyType"+iMoneyType);
	}

	/**
	 * 	@category  自定义事件
	 *	@param EventId
	 *	@param EventParam
	 *	@param EventParamValue
	 *	@param extStrl
	 */
	public static void CustomEventFlow(String EventId,String EventParam,String EventParamValue,String extStrl) {
		// All four strings are passed through as given, including null.
		CustomEventVo entity = new CustomEventVo();
		entity.setEventId(EventId);
		entity.setEventParam(EventParam);
		entity.setEventParamValue(EventParamValue);
		entity.setExtStr1(extStrl);
		CalbeDexV2API.CustomEventFlow(entity);
		Log.e("Dlog",		"EventId = "+ EventId + " EventParam "+ EventParam +
				                     " EventParamValue = "+EventParamValue);
	}


}
