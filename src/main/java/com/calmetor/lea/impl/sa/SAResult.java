/*
 * Holds the sentiment words found in a sentence and a target list.
 */
package com.calmetor.lea.impl.sa;

import com.calmetor.lea.api.util.Tag.SentiWord;

import java.util.Vector;

public class SAResult {
    public Vector<SentiWord> sentiwords;
    public Vector<String> targets;
}
