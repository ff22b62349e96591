package com.calbedex.v2.vo;

/**
 * Plain holder passed to CalbeDexV2API.MoneyFlow, one change of a game currency. Unset fields stay 0 or null.
 */
public class MoneyVo {
	/**
	 * 【游戏货币】变化的类型
	 */
	private int AddOrReduce;

	/**
	 * 【游戏货币】事件发生后游戏货币剩余
	 */
	private int AfterMoney;

	/**
	 * 【游戏货币】变化的数值
	 */
	private int iMoney;

	/**
	 * 【游戏货币】类型
	 */
	private int iMoneyType;

	/**
	 * 货币流水事件的原因
	 */
	private int Reason;

	/**
	 * 货币流水事件子类原因
	 */
	private int SubReason;

	/**
	 * 游戏账号等级
	 */
	private int Level;

	/**
	 * 扩展字段，自定义传送内容
	 */
	private String extStr1;

	/**
	 * 【游戏货币】变化的类型
	 * @param AddOrReduce
	 */
	public void setAddOrReduce(int AddOrReduce){
		this.AddOrReduce=AddOrReduce;
	}

	/**
	 * 【游戏货币】事件发生后游戏货币剩余
	 * @param AfterMoney
	 */
	public void setAfterMoney(int AfterMoney){
		this.AfterMoney=AfterMoney;
	}

	/**
	 * 【游戏货币】变化的数值
	 * @param iMoney
	 */
	public void setiMoney(int iMoney){
		this.iMoney=iMoney;
	}

	/**
	 * 【游戏货币】类型
	 * @param iMoneyType
	 */
	public void setiMoneyType(int iMoneyType){
		this.iMoneyType=iMoneyType;
	}

	/**
	 * 货币流水事件的原因
	 * @param Reason
	 */
	public void setReason(int Reason){
		this.Reason=Reason;
	}

	/**
	 * 货币流水事件子类原因
	 * @param SubReason
	 */
	public void setSubReason(int SubReason){
		this.SubReason=SubReason;
	}

	/**
	 * 游戏账号等级
	 * @param Level
	 */
	public void setLevel(int Level){
		this.Level=Level;
	}

	/**
	 * 扩展字段，自定义传送内容
	 * @param extStr1
	 */
	public void setExtStr1(String extStr1){
		this.extStr1=extStr1;
	}
}
