/*
 * Runs PostProcessing by hand on a fixed sentence: comma-separated B-/I-/O labels and B/I
 * word-start flags are parsed into the list and array the method expects, one dictionary entry is
 * inserted, and the relabelled list is printed. It then prints one substring taken two ways for
 * comparison.
 */
package com.calmetor.lea.impl.ne;

import com.calmetor.lea.util.TrieSearcher;

import java.util.ArrayList;
import java.util.List;

public class NetaggerinnerTest {
  public static void main(String[] args) throws Exception {
      Netagger tagger = new Netagger();
      String source = "소방당국에 따르면 15층짜리 건물 공사장 14층에서 용접작업을 하던 중 불꽃이 인근에 놓여 있던 목재 등에 튀면서 불이 나 작업자 42명이 대피하는 소동이 벌어졌다.";
      String outcomeStr = "B-OG, I-OG, I-OG, I-OG, O, O, O, O, B-QT, I-QT, I-QT, O, O, O, O, O, O, O, B-QT, I-QT, I-QT, O, O, O, O, O, O, O, O, O, O, O, O, O, O, O, O, O, O, O, O, O, O, O, O, O, O, O, O, O, O, O, O, O, B-QT, I-QT, I-QT, O, O, O, O, O, O, O, O, O, O, O, O, O";
      String infoStr = "B, I, I, I, I, B, I, I, B, I, I, I, I, B, I, B, I, I, B, I, I, I, I, B, I, I, I, I, B, I, B, B, I, I, B, I, I, B, I, B, I, B, I, B, I, B, I, I, B, I, B, B, I, I, B, I, I, I, B, I, I, I, B, I, I, B, I, I, I, I";
      List<String> outcome = new ArrayList<String>();
      for(String s : outcomeStr.split("\\,")) {
        outcome.add(s.trim());
      }

      // Sized from the label count, so each flag lines up with one label by index.
      char[] eojeol_info = new char[outcome.size()];
      String[] sp = infoStr.split("\\,");
      for(int i = 0; i < sp.length; i++) {
        eojeol_info[i] = sp[i].trim().charAt(0);
      }

      TrieSearcher matcher = new TrieSearcher();
      // Every syllable this entry covers in the source is relabelled B-EV or I-EV.
      matcher.insq("15층짜리 건물 공사장 14", "EV");

      tagger.PostProcessing(matcher,source, outcome, eojeol_info);
    System.out.println(outcome);

    String aa = "1234567890";

    // Both calls take the characters from index 9 up to 10, so each prints "0".
    int s_p = 9;
    int e_p = 10;
    String tt = new String(aa.toCharArray(), s_p, e_p-s_p);
    String tt2 = aa.substring(s_p, e_p);
    System.out.println(tt + "\t" + tt2);
  }


}
