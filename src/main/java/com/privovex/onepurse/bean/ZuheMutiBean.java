package com.privovex.onepurse.bean;

public class ZuheMutiBean {
	/**
	 * Each field name equals the key quoted in its comment. Change both together when renaming.
	 */
	public int iD; // "iD": iD,//组合产品ID
	public int combinationID; // "combinationID": combinationID,//组合ID
	public int productID; // "productID": productID,//产品ID
	public int productType; // "productType": productType,//产品类别
	public String productName; // "productName": productName,//产品名称
	public String productCode; // "productCode": productCode,//产品代码
	public String platFormName; // "platFormName": platFormName,//平台名字
	public double price; // "price": price,//价格
	public double nowPrice; // "nowPrice": nowPrice,//实时价格
	/**
	 * minRate and maxRate are Strings while price and nowPrice are doubles.
	 */
	public String minRate; // "minRate": minRate,最小收益率
	public String maxRate; // "maxRate": maxRate,最大收益率
	/**
	 * nowAmount and amount are each paired with a unit string and are not comparable without it.
	 */
	public double nowAmount; // "nowAmount": nowAmount,//现在资产值
	public String nowAmountUnit; // "nowAmountUnit": nowAmountUnit,//现在资产单位
	public int investDuration; // "investDuration": investDuration,//投资期限
	public double amount; // "amount": amount,//金额
	public String amountUnit; // "amountUnit": amountUnit,//金额单位
	/**
	 * This rate is a String share, not a yield like the rates in other beans.
	 */
	public String rate; // "rate": rate,//占比
	public String sequence; // "sequence": sequence,//排序
	public String createBy; // "createBy": createBy,//创建人
	public int endState; // "endState": endState//截止状态
	public String createTime; // "createTime": createTime,//创建时间
	public String lastUpdateBy; // "lastUpdateBy": lastUpdateBy,//最后更新人
	public String lastUpdateTime; // "lastUpdateTime": lastUpdateTime,//最后更新时间
	public String isDelete; // "isDelete": isDelete,//是否删除
	public String orderNum; // "orderNum": orderNum//订单编号

}
