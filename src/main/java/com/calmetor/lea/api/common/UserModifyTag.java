/*
 * Hook over a sentence; this base modify leaves it unchanged.
 */
package com.calmetor.lea.api.common;

import com.calmetor.lea.api.util.Tag.Sentence;

public class UserModifyTag {

	public void modify(Sentence sentence) {
	}

}
