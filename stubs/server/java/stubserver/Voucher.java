// Part of the stand-in for the app's backend server (tests and local runs only).
package stubserver;

/** A user's coupon (kept in User.vouchers); the voucher endpoints own this class and may add fields. */
public class Voucher {
	public int id;
	public int voucherType; // 1 投资券, 2 代金券, 3 加息券
	public String voucherTypeName = "", userRule = "";
	public double amount, satisfying; // 加息券: amount is the added rate in %
	public long endDate; // epoch seconds
	public boolean used;
	public int orderId; // the order it was used on

	public boolean usable(long nowSeconds) {
		return !used && endDate > nowSeconds;
	}

	public static String typeName(int type) {
		return type == 1 ? "投资券" : type == 3 ? "加息券" : "代金券";
	}
}
