/*
 * Holds one voucher's id, type name, end date, amount, use state, user id and rule, all as
 * strings.
 */
package com.privovex.onepurse.bean;

/*
 * 未过期代金券
 */
public class UnOverdueVocherBean {

	public String ID;
	public String VoucherTypeName;
	public String EndDate;
	public String Amount;
	public String UseState;
	public String UserID;
	public String UserRule; // 使用规则：100|0 0-代表没有上限 0、1、2、3、4、5、、、没有规则，表示无限
}
