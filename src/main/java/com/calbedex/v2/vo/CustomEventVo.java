package com.calbedex.v2.vo;

/**
 * Plain holder passed to CalbeDexV2API.CustomEventFlow, one event the game names itself. Unset fields stay 0 or null.
 */
public class CustomEventVo {
	/**
	 * 自定义事件ID
	 */
	private String EventId;

	/**
	 * 事件参数
	 */
	private String EventParam;

	/**
	 * 事件参数值
	 */
	private String EventParamValue;

	/**
	 * 扩展字段，自定义传送内容
	 */
	private String extStr1;

	/**
	 * 自定义事件ID
	 * @param EventId
	 */
	public void setEventId(String EventId){
		this.EventId=EventId;
	}

	/**
	 * 事件参数
	 * @param EventParam
	 */
	public void setEventParam(String EventParam){
		this.EventParam=EventParam;
	}

	/**
	 * 事件参数值
	 * @param EventParamValue
	 */
	public void setEventParamValue(String EventParamValue){
		this.EventParamValue=EventParamValue;
	}

	/**
	 * 扩展字段，自定义传送内容
	 * @param extStr1
	 */
	public void setExtStr1(String extStr1){
		this.extStr1=extStr1;
	}
}
