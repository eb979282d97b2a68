/*
 * Four public String fields with no logic; the block comment below gives each field's meaning.
 */
package com.sellelix.Data;

public class CardData {

	public String cpw;
	public String cnu;
	public String name;
	public String type;
	/*
	名字(name)
	面值(type)
	充值卡号(cnu)
	充值卡密码(cpw)
	 * */
}
