package com.calbedex.v2.vo;

/**
 * Plain holder passed to CalbeDexV2API.ItemFlow, one change of an item count. Unset fields stay 0 or null.
 */
public class ItemVo {
	/**
	 * 商品类型
	 */
	private int iGoodsType;

	/**
	 * 商品ID
	 */
	private int iGoodsId;

	/**
	 * 变化后的道具剩余数量
	 */
	private int AfterCount;

	/**
	 * 新增或者减少的道具数量
	 */
	private int Count;

	/**
	 * 道具事件的原因
	 */
	private int Reason;

	/**
	 * 道具事件子类型
	 */
	private int SubReason;

	/**
	 * 【道具】变化的类型
	 */
	private int AddOrReduce;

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
	 * 变化后的道具剩余数量
	 * @param AfterCount
	 */
	public void setAfterCount(int AfterCount){
		this.AfterCount=AfterCount;
	}

	/**
	 * 新增或者减少的道具数量
	 * @param Count
	 */
	public void setCount(int Count){
		this.Count=Count;
	}

	/**
	 * 道具事件的原因
	 * @param Reason
	 */
	public void setReason(int Reason){
		this.Reason=Reason;
	}

	/**
	 * 道具事件子类型
	 * @param SubReason
	 */
	public void setSubReason(int SubReason){
		this.SubReason=SubReason;
	}

	/**
	 * 【道具】变化的类型
	 * @param AddOrReduce
	 */
	public void setAddOrReduce(int AddOrReduce){
		this.AddOrReduce=AddOrReduce;
	}

	/**
	 * 扩展字段，自定义传送内容
	 * @param extStr1
	 */
	public void setExtStr1(String extStr1){
		this.extStr1=extStr1;
	}
}
