/*
 * Holds a rule-based sentiment result. toString prints polarity:score followed by the positive
 * matches when polarity is above zero, and the negative matches otherwise.
 */
package com.calmetor.lea.impl.sa;

import java.util.HashSet;
import java.util.Set;

public class RuleBaseSaResult {

	public int polarity = 0;
	public double score = 0.0;
	public Set<String> PosList = new HashSet<String>(), NegList = new HashSet<String>();
		
	public String toString() {
	
		if(polarity > 0)
			return polarity+":"+score+":"+"["+PosList+"]";
		else
			return polarity+":"+score+":"+"["+NegList+"]";

	}
}
