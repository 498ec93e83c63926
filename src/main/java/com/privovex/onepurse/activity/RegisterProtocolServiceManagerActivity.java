package com.privovex.onepurse.activity;

/**
 * 服务管理协议页：调用方在 url 里带上 token，其余同 RegisterProtocolActivity
 */
public class RegisterProtocolServiceManagerActivity extends RegisterProtocolActivity {

	@Override
	protected String getPageTitle() {
		return "服务管理协议";
	}
}
