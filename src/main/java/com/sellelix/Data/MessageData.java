/*
 * Describes one pushed message that shows text, a link, an app to open, a resource detail or a
 * resource list. The String constants use a POP_ or SYS_ prefix for the two display modes. msgFrom
 * can hold MSG_FROM_LOGIN or MSG_FROM_LOOP, and the int constants pair login or loop with pop-up
 * or system display. toString prints every instance field for logging.
 */
package com.sellelix.Data;

import java.io.Serializable;

/*
 * 短信弹出定制接口
 * 
 * */
public class MessageData implements Serializable {
	/**
	 * A fixed value lets previously serialized instances still deserialize after compatible field
	 * changes. Changing it makes stored copies unreadable.
	 */
	private static final long serialVersionUID = -7764799026279103088L;
	public static final String MSG_FROM_LOGIN = "login";
	public static final String MSG_FROM_LOOP = "loop";

	public static final int NONE = 0;
	public static final int LOGIN_POP = 1;
	public static final int LOGIN_SYS = 2;
	public static final int LOOP_POP = 3;
	public static final int LOOP_SYS = 4;
	public String msgFrom;
	public static final String SYS_TXT = "SYS_TXT";
	public static final String SYS_LINK = "SYS_LINK";
	public static final String SYS_OPENAPP = "SYS_OPENAPP";
	public static final String SYS_RESDETAIL = "SYS_RESDETAIL";
	public static final String SYS_RESLIST = "SYS_RESLIST";
	public static final String POP_TXT = "POP_TXT";
	public static final String POP_LINK = "POP_LINK";
	public static final String POP_OPENAPP = "POP_OPENAPP";
	public static final String POP_RESDETAIL = "POP_RESDETAIL";
	public static final String POP_RESLIST = "POP_RESLIST";

	public String id;
	public String name;
	public String content;
	public String type;
	public String value;
	public String param;
	public String icon;
	public String buttonName;
	public String statisticparam;
	/**
	 * If ProductData is not Serializable, serializing a MessageData with a non-null res throws
	 * NotSerializableException.
	 */
	public ProductData res;

	@Override
	public String toString() {
		return "MessageData [id=" + id + ", name=" + name + ", content="
				+ content + ", type=" + type + ", value=" + value + ", param="
				+ param + ", icon=" + icon + ", buttonName=" + buttonName
				+ ", statisticparam=" + statisticparam + ", res=" + res
				+ ", msgFrom=" + msgFrom + "]";
	}

}
