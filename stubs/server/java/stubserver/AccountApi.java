// Part of the stand-in for the app's backend server (tests and local runs only).
package stubserver;

import java.util.Map;

import com.google.gson.JsonObject;

/** Accounts: register with an SMS code, log in, profile and avatar, login password, pay password. */
public class AccountApi extends Api {
	static final String PHONE = "1[3-9]\\d{9}";

	public AccountApi(State st) {
		super(st);
	}

	@Override
	public void register(Map<String, Handler> m) {
		m.put("getRegisterValidCode", this::getRegisterValidCode);
		m.put("register", this::register);
		m.put("login", this::login);
		m.put("getProfile", this::getProfile);
		m.put("updateIconFile", this::updateIconFile);
		m.put("updateProfile", this::updateProfile);
		m.put("getFindPwdValidCode", this::getFindPwdValidCode);
		m.put("findPwd", this::findPwd);
		m.put("setPayPwdNoValidCode", this::setPayPwdNoValidCode);
		m.put("getPayPwdValidCode", this::getPayPwdValidCode);
		m.put("payPwdAuthentication", this::payPwdAuthentication);
		m.put("resettingPayPwd", this::resettingPayPwd);
	}

	JsonObject getRegisterValidCode(Req r) {
		String phone = r.get("phoneNo");
		if (!phone.matches(PHONE)) return fail("手机号格式不正确");
		if (st.userByPhone(phone) != null) return fail("该手机号已注册");
		st.issueCode(phone, "register");
		return ok("验证码已发送", null);
	}

	JsonObject register(Req r) {
		String phone = r.get("phoneNo"), pwd = r.params.containsKey("pwd") ? r.params.get("pwd") : "";
		if (!phone.matches(PHONE)) return fail("手机号格式不正确");
		if (st.userByPhone(phone) != null) return fail("该手机号已注册");
		if (pwd.length() < 6) return fail("密码至少6位");
		if (!st.checkCode(phone, "register", r.get("validCode"), true)) return fail("验证码错误或已过期");
		User u = st.addUser(phone, pwd);
		return ok("注册成功", obj("token", st.newToken(u)));
	}

	JsonObject login(Req r) {
		User u = st.userByPhone(r.get("phoneNo"));
		if (u == null) return fail("该手机号未注册");
		if (!u.pwd.equals(r.params.get("pwd"))) return fail("用户名或密码错误");
		return ok("登录成功", st.newToken(u));
	}

	JsonObject getProfile(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		User.Card c = u.defaultCard();
		return ok(obj("gender", u.gender, "webName", u.webName, "icon", st.url(u.icon), "phone", u.phone,
				"hasPayPwd", u.payPwd != null ? "1" : "0", "hasBankCard", c != null ? "1" : "0",
				"bankCardNo", c != null ? c.cardNumber : "", "bankName", c != null ? c.bankName : ""));
	}

	/** Multipart: token, source, version, iconFile. The picture is kept and served back at data (its URL). */
	JsonObject updateIconFile(Req r) {
		User u = st.userByToken(Req.decode(r.get("token")));
		if (u == null) return fail(NOT_LOGGED_IN);
		Req.Upload f = r.files.get("iconFile");
		if (f == null || f.data.length == 0) return fail("请选择头像图片");
		String name = f.fileName == null ? "" : f.fileName.toLowerCase();
		u.icon = "icon/" + u.id + "-" + st.nextId("icon") + (name.endsWith(".png") ? ".png" : ".jpg");
		st.files.put(u.icon, f.data);
		return ok("上传头像成功", st.url(u.icon));
	}

	JsonObject updateProfile(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		String name = r.get("webName"), gender = r.get("gender");
		if (name.isEmpty()) return fail("昵称不能为空");
		if (name.length() > 20) return fail("昵称不能超过20个字");
		if (!gender.matches("[012]")) return fail("性别有误");
		u.webName = name;
		u.gender = gender;
		return ok(null);
	}

	JsonObject getFindPwdValidCode(Req r) {
		String phone = r.get("phoneNo");
		if (!phone.matches(PHONE)) return fail("手机号格式不正确");
		if (st.userByPhone(phone) == null) return fail("该手机号未注册");
		st.issueCode(phone, "findPwd");
		return ok("验证码已发送", null);
	}

	JsonObject findPwd(Req r) {
		User u = st.userByPhone(r.get("phoneNo"));
		if (u == null) return fail("该手机号未注册");
		String pwd = r.params.containsKey("newPwd") ? r.params.get("newPwd") : "";
		if (pwd.length() < 6) return fail("密码至少6位");
		if (!st.checkCode(u.phone, "findPwd", r.get("validCode"), true)) return fail("验证码错误或已过期");
		u.pwd = pwd;
		return ok("重置密码成功", null);
	}

	/** First pay password, for a user who has none. */
	JsonObject setPayPwdNoValidCode(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		if (u.payPwd != null) return fail("已设置过支付密码，请通过找回支付密码修改");
		if (!r.get("payPwd").matches("\\d{6}")) return fail("支付密码须为6位数字");
		u.payPwd = r.get("payPwd");
		return ok("设置支付密码成功", null);
	}

	/** Find back, step 1: a code to the user's phone. */
	JsonObject getPayPwdValidCode(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		if (u.cards.isEmpty()) return fail("请先绑定银行卡");
		st.issueCode(u.phone, "payPwd");
		return ok("验证码已发送", null);
	}

	/** Find back, step 2: card, holder, ID number, phone and code must match; the code then allows one reset. */
	JsonObject payPwdAuthentication(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		User.Card c = u.card(r.getInt("userBankCardID", -1));
		if (c == null || !c.cardNumber.equals(r.get("bankCardNo"))) return fail("银行卡信息不正确");
		if (!u.realName.equals(r.get("userName")) || !u.idNo.equalsIgnoreCase(r.get("IDCardNO"))) return fail("持卡人姓名或身份证号码不正确");
		if (!u.phone.equals(r.get("phoneNo"))) return fail("手机号与账户不一致");
		if (!st.checkCode(u.phone, "payPwd", r.get("validCode"), false)) return fail("验证码错误或已过期");
		u.payPwdAuthCode = r.get("validCode");
		return ok("身份验证成功", null);
	}

	/** Find back, step 3: the new pay password, with the code that passed step 2. */
	JsonObject resettingPayPwd(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		String code = r.get("validCode");
		if (u.payPwdAuthCode == null || !u.payPwdAuthCode.equals(code) || !st.checkCode(u.phone, "payPwd", code, true))
			return fail("身份验证已失效，请重新验证");
		if (!r.get("payPwd").matches("\\d{6}")) return fail("支付密码须为6位数字");
		u.payPwd = r.get("payPwd");
		u.payPwdAuthCode = null;
		return ok("重置支付密码成功", null);
	}
}
