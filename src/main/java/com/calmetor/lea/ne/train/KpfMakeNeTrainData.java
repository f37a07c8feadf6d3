/*
 * Overrides MakeNeTrainData's label rewrite. When trimming is on, it maps listed subtags to PL, OC
 * or PR, turns any other subtag starting with TR, FD, MT, AM, PT, CV, AF or TM into "O", and cuts
 * the rest to TagTrimSize characters. If an accept list is set, any non-"O" label whose subtag
 * starts with none of the accepted prefixes then becomes "O".
 */
package com.calmetor.lea.ne.train;

import com.calmetor.lea.core.train.dataHandle.MakeNeTrainData;

public class KpfMakeNeTrainData extends MakeNeTrainData{
	@Override
	public String modify_tag(String cur_label, int TagTrimSize){
		if(cur_label.equals("O")) return cur_label;
		
		if(TagTrimSize != -1){
			// The first two characters are kept as a prefix and the subtag is what follows; a
			// non-"O" label shorter than two characters would throw here.
			String preStr = cur_label.substring(0, 2);
			String subTag = cur_label.substring(2);								
			// The exact CV_/AF_/TM mappings must come before the prefix checks below, since
			// CV_POLICY starts with CV and would otherwise become "O".
			if(subTag.equals("CV_POLICY")||subTag.equals("CV_LAW")){
				subTag = "PL";
				cur_label = preStr + subTag;
			} 
			else if(subTag.equals("CV_OCCUPATION")||subTag.equals("CV_POSITION")){
				subTag = "OC";
				cur_label = preStr + subTag;
			}
			else if(subTag.equals("AF_WARES")||subTag.equals("TMI_MODEL")){
				subTag = "PR";
				cur_label = preStr + subTag;
			}
			else if(subTag.startsWith("TR")||subTag.startsWith("FD")||
				subTag.startsWith("MT")||subTag.startsWith("AM")||
				subTag.startsWith("PT")||subTag.startsWith("CV")|| 
				subTag.startsWith("AF")||subTag.startsWith("TM")) {
				cur_label = "O";
			}
			else{
				if(cur_label.length() > (TagTrimSize+2)) {
					// Example: "B-PS_NAME" with TagTrimSize 2 becomes "B-PS".
					cur_label = cur_label.substring(0, (TagTrimSize+2));
				}	
			}
		}
			
		// This filter also runs when TagTrimSize is -1, so the accept list applies to untrimmed
		// labels too.
		if(super.getAcceptTag() != null && !cur_label.equals("O")){
			boolean find = false;	
			String tStr = cur_label.substring(2);
			for(String tag : super.getAcceptTag()){					
				if(tStr.startsWith(tag)) {
					find = true;
					break;
				}
			}
			if(!find) cur_label = "O";
		}
		return cur_label;
	}//modify tag
}
