/*
 * Pairs a space-separated feature string with its "#head"/"#mod" comment lines.
 */
package com.calmetor.lea.impl.sa;

import java.util.ArrayList;
import java.util.List;

public class SaFeature {
    public List<String> Comment = new ArrayList<String>();
    public StringBuilder Feature = new StringBuilder();
}
