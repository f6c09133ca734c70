/*
 * Holds a message key and optional arguments; the text is looked up again on every getMessage
 * call.
 */
package com.dc.base.util.resources;

import java.text.MessageFormat;

/**
 * 消息：消息键与参数，文本取自{@link MessageReader}
 */
public class MessageInfo {

	private String id;

	private String[] params;

	public MessageInfo(String id) {
		this.id = id;
	}

	public MessageInfo(String id, String[] params) {
		this.id = id;
		this.params = params;
	}

	public String getId() {
		return id;
	}

	/**
	 * 填入参数后的消息文本；没有该键时为键本身
	 */
	public String getMessage() {
		String text = id == null ? null : MessageReader.getMessage(id);
		if (text == null) {
			return id;
		}
		// Without params the text is returned raw, so {0} stays literal. With params,
		// MessageFormat also treats single quotes as escapes.
		return params == null ? text : MessageFormat.format(text, (Object[]) params);
	}
}
