package com.calbedex.v2.vo;

/**
 * Plain holder passed to CalbeDexV2API.ItemMoneyFlow, one item bought with a game currency. Unset fields stay 0 or null.
 */
public class ItemMoneyVo {
	/**
	 * 商品类型
	 */
	private int iGoodsType;

	/**
	 * 商品ID
	 */
	private int iGoodsId;

	/**
	 * 新增或者减少的道具数量
	 */
	private int Count;

	/**
	 * 货币数量
	 */
	private int iMoney;

	/**
	 * 游戏账号等级
	 */
	private int Level;

	/**
	 * 货币类型
	 */
	private int iMoneyType;

	/**
	 * 扩展字段，自定义传送内容
	 */
	private String extStr1;

	/**
	 * 商品类型
	 * @param iGoodsType
	 */
	public void setiGoodsType(int iGoodsType){
		this.iGoodsType=iGoodsType;
	}

	/**
	 * 商品ID
	 * @param iGoodsId
	 */
	public void setiGoodsId(int iGoodsId){
		this.iGoodsId=iGoodsId;
	}

	/**
	 * 新增或者减少的道具数量
	 * @param Count
	 */
	public void setCount(int Count){
		this.Count=Count;
	}

	/**
	 * 货币数量
	 * @param iMoney
	 */
	public void setiMoney(int iMoney){
		this.iMoney=iMoney;
	}

	/**
	 * 游戏账号等级
	 * @param Level
	 */
	public void setLevel(int Level){
		this.Level=Level;
	}

	/**
	 * 货币类型
	 * @param iMoneyType
	 */
	public void setiMoneyType(int iMoneyType){
		this.iMoneyType=iMoneyType;
	}

	/**
	 * 扩展字段，自定义传送内容
	 * @param extStr1
	 */
	public void setExtStr1(String extStr1){
		this.extStr1=extStr1;
	}
}
