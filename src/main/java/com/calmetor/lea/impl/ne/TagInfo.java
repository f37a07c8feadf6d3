/*
 * Holds an entity tag, its text buffer and span; getString drops the buffer's first and last
 * characters and collapses doubled backticks.
 */
package com.calmetor.lea.impl.ne;

public class TagInfo {
  public String netag;
  public final StringBuilder string = new StringBuilder();
  public int sp = -1;
  public int ep = -1;

  public String getString() {
    String tStr = string.substring(1, string.length() - 1);
    tStr = tStr.replaceAll("``", "`");
    return tStr;
  }
}
