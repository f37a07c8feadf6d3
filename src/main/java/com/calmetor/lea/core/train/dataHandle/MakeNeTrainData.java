/*
 * Turns a file of sentences with inline named-entity markup into per-character training lines for
 * a sequence labeller. MakeData sets up the dictionaries, and a POS tagger when a model is given,
 * then passes each trimmed input line to CreateTrainData. CreateTrainData strips the markup with
 * StripTextWithInfo into parallel lists of characters, spacing flags and B-/I-/O entity tags,
 * optionally collects entity spans for a dictionary dump, and hands the lists to print_feature.
 * print_feature writes one line per non-space character, holding its label and its character,
 * type, dictionary and (outside joint mode) POS and morpheme features, with a blank line after
 * each sentence. The dictionaries, tagger, accept list and dump list are instance fields that
 * MakeData fills, so the per-sentence methods rely on MakeData having run first.
 */
package com.calmetor.lea.core.train.dataHandle;

import com.calmetor.lea.api.common.EnvNe;
import com.calmetor.lea.api.common.EnvPos;
import com.calmetor.lea.core.resource.NeResourceManager;
import com.calmetor.lea.core.resource.PosResourceManager;
import com.calmetor.lea.impl.pos.Postagger;
import com.calmetor.lea.util.CommonUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MakeNeTrainData {
	/**
	 * Settings for one MakeData run; the dictionary names are handed to EnvPos and EnvNe, and
	 * input, output and dumpdic are file paths read or written as UTF-8.
	 */
	public static final class MakeDataOptions {
		public String input;
		public String output;
		public String noundic;
		public String posnedic;
		public String nedic;
		public String cldic;
		/**
		 * Model name for the POS tagger; any non-null value turns POS tagging on.
		 */
		public String pos = null;
		/**
		 * When set, each label is prefixed with the character's POS label and a colon, and the POS
		 * and morpheme features are left out.
		 */
		public boolean joint = false; // for training joint model
		/**
		 * Comma-separated entity type prefixes to keep, each trimmed of surrounding whitespace;
		 * labels whose type starts with none of them become O. Null keeps every type.
		 */
		public String accept = null ;
		/**
		 * Context width used by print_feature and make_feature; 4 adds the widest POS, type and
		 * dictionary spans, lexical features stop growing at 3, and a value below 1 writes no
		 * lexical features.
		 */
		public int window = 3; 
		public boolean verbose = false;
		/**
		 * Maximum length of an entity type name, with -1 keeping full names; applied after the
		 * two-character B-/I- prefix in labels and to the type column of the dump file.
		 */
		public int  TagTrimSize =-1;
		/**
		 * Path of the entity dictionary dump; null turns off span collection.
		 */
		public String dumpdic;
	}

	/**
	 * Set to true by MakeData when a POS model is given and never reset, so later calls on the
	 * same instance keep using the tagger created earlier.
	 */
	private boolean usePos=false;
	/**
	 * Entity dictionary keyed by surface string, used for character and morpheme lookups; taken
	 * from the tagger when POS is on, otherwise from NeResourceManager.
	 */
	private Map<String, String> dic = null;
	/**
	 * Cluster dictionary, always from NeResourceManager, queried with the same keys and under the
	 * same feature names as dic.
	 */
	private Map<String, String> cldic = null;
	private Postagger pos;
	/**
	 * Trimmed entries of option.accept, or null when that option is absent.
	 */
	private List<String> accept_tag =null;
	
	/**
	 * Entity spans as (type, text) pairs in sentence order with duplicates kept; null unless a
	 * dump path is given.
	 */
	private List<AbstractMap.SimpleEntry<String, String>> dumpNeDic = null;

	/**
	 * Exposes the accept list; null when no filter was configured.
	 */
	protected List<String> getAcceptTag() {
		return this.accept_tag;
	}

	/**
	 * Loads resources, converts option.input into training lines in option.output and, when
	 * requested, writes the collected entities to option.dumpdic. The fields set here stay on the
	 * instance after the call.
	 */
	public void MakeData(MakeDataOptions option) throws Exception {
		// use the POS tagger when a POS model is given
		if( option.pos != null ) usePos=true;
		
		// Builds the tagger from the noun, NE and model names; its NE dictionary then takes the
		// place of the manager's as dic.
		if (usePos) {			
			EnvPos PosParams = new EnvPos();
			PosParams.NounDicName = option.noundic;
			PosParams.NeDicName =option.posnedic;
			PosParams.ModelName =option.pos;
			PosResourceManager res =PosResourceManager.getinstance(PosParams);
			pos =new Postagger(PosParams,res);
		}
		
		EnvNe params = new EnvNe();
		params.ClusterDicName = option.cldic;
		params.NeDicName =option.nedic;
		params.NounDicName = option.noundic;
		// The manager also supplies the cluster dictionary, which is used whether or not POS
		// tagging is on.
		NeResourceManager manager = NeResourceManager.getInstance(params);
		if (usePos)	dic = pos.getSystemNeDic();
		else dic = manager.getSystemNeDic();
		cldic =manager.getClusterDic();
		
		// accept tag
		if( option.accept != null ) {
			this.accept_tag =new ArrayList<String>();
			// Splits on commas, so "PS, LC" gives [PS, LC] after trimming.
			String[] sp =option.accept.split("\\,");			
			for(int i=0; i< sp.length; i++ )
				this.accept_tag.add(sp[i].trim());
		}		
		
		// create dumpdic
		if( option.dumpdic != null ) {
			// Created empty here so CreateTrainData can add to it for every sentence of the input.
			dumpNeDic = new ArrayList<AbstractMap.SimpleEntry<String,String>>();
		}
		
		// Exceptions from this block are printed and not rethrown. The shared resource manager stays
		// open: its close() empties the dictionaries for a later MakeData in the same process.
		BufferedReader reader = null;
		BufferedWriter writer = null;
		try {
			reader =new BufferedReader(new InputStreamReader(new FileInputStream(option.input), "UTF-8"));			
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(option.output), "UTF-8"));
			String line = null;	
			// Each input line is treated as one sentence and produces one output block.
			while ((line = reader.readLine()) != null) {
				// Turns U+3000 ideographic spaces into plain spaces so they count as word breaks
				// in the B/I spacing flags; trim then removes them at the ends.
				line = line.replaceAll("\u3000", " ");	// 중간에 있는 space
				line = line.trim();
				// 처리
				CreateTrainData(line,option.window,option.joint,option.TagTrimSize,writer);
				}

			// Closed before the dump so the training file is complete; the same writer variable is
			// then reused for the dump file.
			reader.close();
			writer.close();
			
			// write ne dic
			if( (dumpNeDic != null) ) {
				// An empty list writes no dump file at all.
				if( !dumpNeDic.isEmpty()) {
					writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(option.dumpdic), "UTF-8"));
					
					Iterator<AbstractMap.SimpleEntry<String, String> > it = dumpNeDic.iterator();
					
					while( it.hasNext() ) {
						Map.Entry<String, String > entry =it.next() ;
						String tag =entry.getKey();
						String value =entry.getValue();
						
						// Each line holds the entity text, a space and its type cut to TagTrimSize
						// characters, e.g. NewYork LC; spaces inside entities are already gone
						// because span text is built from non-space characters only.
						writer.write(value);
						writer.write(" ");
						
						if( option.TagTrimSize != -1 && tag.length() > option.TagTrimSize )
							tag =tag.substring(0,option.TagTrimSize);
						
						writer.write(tag);
						writer.write("\n");
						
					} // iter
					
					writer.close(); 
				}
			}
		} catch (Exception exception) {
			// A read, write or parse failure stops processing of the remaining lines; the streams
			// are still closed in finally.
			exception.printStackTrace();
		} finally {
			// Closing an already closed reader or writer has no effect under the Closeable
			// contract, so after the normal closes these calls do nothing.
			if (reader != null) reader.close();
			if (writer != null) writer.close();
		}
	}
	
	// add char & tag into arrays
	private char addInfo(char CurrChar, char PrvChar, StringBuilder Content, List<Character> laxical, List<Character> space, List<String> neTag){
		// Every character, spaces included, goes into Content, the markup-free text later given to
		// the tagger; only non-space characters get an entry in the three lists, with neTag
		// starting as O. Returning CurrChar lets the caller keep it as the next PrvChar.
		Content.append(CurrChar);
		if (CurrChar != ' ' ){
			laxical.add(CurrChar);
			space.add(PrvChar == ' '? 'B':'I');
			neTag.add("O");
		}
		return CurrChar;
	}
	// parse NeTag string
	public List<String> StripTextWithInfo(String src, List<Character> laxical, List<Character> space, List<String> neTag)
    {
        StringBuilder Content = new StringBuilder();
        // 0 outside an entity, 1 inside its text, 2 while reading the type name after the
        // separating colon.
        int isTag = 0;
        // False after a '<' that opens an entity and true after a '<' kept as text; a '>' closes
        // an entity only while this is false and isTag is non-zero.
        boolean isContent = true;
        // Starts as a space so the first non-space character is flagged B.
        char prvCh = ' ';
        // Index in the lists of the entity's first character; -1 until one is added after the
        // opening '<'.
        int StartTaggedIdx = -1;
        StringBuilder NeTagName = new StringBuilder();

        int mx = src.length();
        for (int i = 0; i < mx; i++) {
            char ch = src.charAt(i);
            if (ch == '<')
            {
                // Looks ahead to decide whether this '<' opens an entity: status counts each colon
                // and then one more for the closing '>', and another '<' ends the scan. E.g. <ab>
                // stops at '>' with status 0, <ab:LC> ends with status 2, and <a:b with no '>'
                // ends with status 1.
                int j = i + 1;
                int status = 0;
                while (j < mx)
                {
                    char c = src.charAt(j);
                    if (c == '<') break;
                    if (c == ':') {
                        status ++;
                        j++;
                        continue;
                    }
                    if ((c == '>') && (status==0 || ++status>=2)) break;
                    
                    j++;
                }
                // A status below 2 (no colon, or a single colon with no closing '>') keeps the '<'
                // as ordinary text.
                if (status < 2) // <text>, <(
                {
                    isContent = true;
                    prvCh = addInfo(ch, prvCh, Content, laxical, space, neTag);
                }
                else {
                    // <<NE:name>>, <:NE:name> ==> <NE:name>, name
                    if (isTag ==0)
                        isTag = 1;
                    else
                        prvCh = addInfo(ch, prvCh, Content, laxical, space, neTag);
                    // Marks that the next '>' may close an entity; a '<' met while isTag is
                    // already non-zero was added as text above instead of opening a nested entity.
                    isContent = false;
                }
            }
            else if (ch=='>')
            {
                // A '>' with no open entity, or after a '<' kept as text, is ordinary text.
                if (isContent || isTag ==0) {
                    prvCh =  addInfo(ch, prvCh, Content, laxical, space, neTag);
                }
                else {
                    // Closes the entity: the list entries from StartTaggedIdx to the end get B-
                    // for the first and I- for the rest with the collected type, e.g. indices 4 to
                    // 10 with type LC become B-LC, then I-LC six times.
                    isTag = 0;
                    for (int j = StartTaggedIdx; j < space.size(); j++){
                        String pTag;
                        if (j == StartTaggedIdx) pTag = "B";
                        else pTag = "I";
                        String tag = pTag + "-" + NeTagName.toString();
                        // An entity with nothing after its colon is tagged O and reported.
                        if (NeTagName.length() == 0){
                            System.out.println("Error in " + src);
                            tag = "O";
                        }
                        neTag.set(j, tag);
                    }
                    // Reset so the next entity collects its own type and start index.
                    NeTagName.setLength(0);
                    StartTaggedIdx = -1;
                }
            }
            else if (ch==':')
            {
                // Inside entity text only the last colon before the next '>' separates text from
                // type; earlier colons stay in the text, so <a:b:PS> yields text a:b and type PS.
                if (isTag == 1) {
                    int colcnt = 0;
                    for (int j = i + 1; j < mx && src.charAt(j) != '>'; j++) {
                        if (src.charAt(j) == ':') colcnt++;
                    }
                    if (colcnt == 0) { // last colon before '>' starts the NE type
                        isTag = 2;
                    }
                    else{
                        prvCh = addInfo(ch, prvCh, Content, laxical, space, neTag);
                    }
                }
                else {
                    // Colons outside an entity are plain text.
                    prvCh = addInfo(ch, prvCh, Content, laxical, space, neTag);
                }
            }
            else if (isTag != 2) // not (< or >) & not NameType
            {
                // Ordinary character, outside an entity or inside its text.
                prvCh = addInfo(ch, prvCh, Content, laxical, space, neTag);
                // The first character added after an entity opens is recorded as its start.
                if (isTag == 1 && StartTaggedIdx == -1) StartTaggedIdx = laxical.size() -1;
            }
            else if (isTag==2) // parse NE Type (PS)
            {
                // Characters after the separating colon build the type name until the closing '>'.
                NeTagName.append(ch);
            }
            else System.out.println("parse Error");

        }
        
        // Later code indexes the three lists together, so they must stay the same length; a
        // mismatch is only reported.
        if( laxical.size() != space.size() || space.size()!= neTag.size() )
        	System.out.println("Error Sentence Parse " + src);
        
        // check 
        boolean result = check(src, laxical, space, neTag);
        if( !result )
            System.out.println("Error in {" + src + "}\n\n");
        // postagging

		List<String> pos_result = new ArrayList<String>();

		// The tagger gets Content, the sentence with markup removed and spaces kept; if its call
		// throws, the error is printed and getOutCome is still read.
		if( usePos ) {

			try {
				pos.setSource( Content.toString(), -1); 
				pos.setJustRun(true);
				pos.setRestoreMorpheme(false);
				pos.call();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			pos_result = pos.getOutCome();
		}

        // Feature code reads one POS label per list entry, so the sizes are compared; without the
        // tagger the list stays empty.
        if (space.size()  != pos_result.size())
            System.out.println("Error in {" + src + "}");
            
        return pos_result;
    }
	// check tagged string
    private boolean check(String orgstr, List<Character> laxical, List<Character> space, List<String> neTag)
    {
        // Serialises the lists back to markup: a B- tag opens '<', and a following B- or O tag, or
        // the end of the sentence, closes the previous entity with ':', its type and '>'. Spaces
        // come from the B flags.
        StringBuilder buf = new StringBuilder();
        String prvTagName = "O";
        for (int i = 0; i < laxical.size(); i++)
        {
            String currTag = neTag.get(i);
            if (currTag.startsWith("B-") ) {
                if (!prvTagName.equals("O")) {
                    buf.append(':');
                    buf.append(prvTagName.substring(2));
                    buf.append('>');
                }
                // A B flag on any character but the first means a space came before it in src.
                if (space.get(i)=='B' && i!=0) buf.append(' ');
                buf.append('<');
            }
            else if (currTag.equals("O")) {
                if (!prvTagName.equals("O")) {
                    buf.append(':');
                    buf.append(prvTagName.substring(2));
                    buf.append('>');
                }
                if (space.get(i)=='B' && i!=0) buf.append(' ');
            }
            else if (space.get(i)=='B' && i!=0) buf.append(' ');
            buf.append(laxical.get(i));
            prvTagName = currTag;
        }
        if (!prvTagName.equals("O")) {
            buf.append(':');
            buf.append(prvTagName.substring(2));
            buf.append('>');
        }

        String s1 = orgstr.replaceAll(" ", "");
        String s2 = buf.toString().replaceAll(" ", "");
        if (s1.equals(s2)) return true;
        else {
            System.out.println(buf.toString());
            return false;
        }

    }
    
	// create training data
	private void CreateTrainData(String sentence, int window, boolean is_joint, int TagTrimSize, BufferedWriter writer) throws Exception {
        	   
		// skip empty and comment lines
        if(sentence.length() == 0 || sentence.charAt(0) == '!') {
        	// Lines that are empty after trimming or start with '!' produce no output, not even
        	// the blank sentence separator.
        	return;
        }
        // ne tag
        List<Character> laxical = new ArrayList<Character>();
        // Filled by StripTextWithInfo with one entry per non-space character: the character, its
        // B/I spacing flag and its entity tag.
        List<Character> space = new ArrayList<Character>();
        List<String> neTag = new ArrayList<String>();

        List<String> pos_result = StripTextWithInfo(sentence, laxical, space, neTag);
        
        // Spans are taken from the raw tags, so the accept filter does not apply to the dump; type
        // trimming happens only when the dump is written.
        if( dumpNeDic != null ) {
        	createNeDic(laxical,neTag);        	
        }
        print_feature(laxical, neTag, space, pos_result, window, is_joint, TagTrimSize, writer);
        
	}

	/**
	 * Splits the tag sequence into spans: a B- tag starts a span and flushes any open one, I-
	 * extends it, and any other tag flushes it. E.g. characters a,b,c,d tagged B-PS,I-PS,B-LC,O
	 * give (PS, ab) and (LC, c).
	 */
	private void createNeDic(List<Character> laxical, List<String> neTag) {
		StringBuilder buf= new StringBuilder();
		String tagName = null;
		
		for( int i=0; i< neTag.size(); i++ ) {
			String tag =neTag.get(i);
			if( tag.startsWith("B-")) {
				// an entity right after another one ends it
				if( buf.length() > 0 ) {
					this.dumpNeDic.add(new AbstractMap.SimpleEntry<String,String>(tagName,buf.toString()));
					buf.setLength(0);
				}
				tagName =tag.substring(2);
				buf.append(laxical.get(i));
			} else if( tag.startsWith("I-")) {
				buf.append(laxical.get(i));				
			} else {
				if( buf.length() > 0 ) {
					this.dumpNeDic.add(new AbstractMap.SimpleEntry<String,String>(tagName,buf.toString()));
					buf.setLength(0);
				}
			}
			
		}
		
		// entity at the end of the sentence
		if( buf.length() > 0 ) {
			// Flushes a span that runs to the last character.
			this.dumpNeDic.add(new AbstractMap.SimpleEntry<String,String>(tagName,buf.toString()));
			buf.setLength(0);
		}
	}
    
	/**
	 * Trims and filters one label and leaves O unchanged. The length limit adds 2 for the B-/I-
	 * prefix, so with TagTrimSize 2, B-LCX becomes B-LC. With an accept list the type must start
	 * with an entry: with [PS], B-PSN is kept and B-LC becomes O.
	 */
	protected String modify_tag(String cur_label, int TagTrimSize) {
		if( !cur_label.equals("O")){
			if(TagTrimSize!=-1 && cur_label.length()>TagTrimSize+2)
				 cur_label =cur_label.substring(0,TagTrimSize+2);
			
			if( this.accept_tag != null ) {
				boolean find=false;
				String tStr =cur_label.substring(2);
				for(String tag : this.accept_tag ) {
					if( tStr.startsWith(tag)) {
						find=true;
						break;
					}
				}
				if( !find ) cur_label="O";				
			}
		}
		
		return cur_label;
		
	}
	
	/**
	 * Writes one line per character: the label, the lexical features, the type and dictionary
	 * features from make_feature and, when POS labels exist and joint mode is off, the POS and
	 * morpheme features. lexical, label and space must be index-aligned, and pos either empty or
	 * of the same length.
	 */
	private void print_feature(List<Character> lexical,
    		List<String> label, List<Character> space, List<String> pos, int window, boolean is_joint, int TagTrimSize, BufferedWriter writer) throws Exception {

        int labelSize = label.size();
        for (int i = 0; i < labelSize; i++) {
        	
        	// label context
            Character N4Char = null, N3Char= null, N2Char = null, N1Char= null, P1Char = null, P2Char= null, P3Char = null, P4Char= null;
            // Context up to four places away; out-of-range characters stay null, and the marker is
            // '_' only for characters flagged B, so absent values drop out of the output.
            Character N4Sp=null, N3Sp=null, N2Sp =null, N1Sp=null, CurrSp=null, P1Sp=null, P2Sp=null, P3Sp=null, P4Sp=null;
            
            // set context -- label & space
            Character CurrChar = lexical.get(i);
            if (space.get(i) == 'B') CurrSp = '_';
            
            if (i - 4 >= 0) {
                P4Char = lexical.get(i - 4);
                if (space.get(i - 4) == 'B') P4Sp='_';
            }
            if (i - 3 >= 0) {
                P3Char = lexical.get(i - 3);
                if (space.get(i - 3) == 'B') P3Sp='_';
            }
            if (i - 2 >= 0) {
                P2Char = lexical.get(i - 2);
                if (space.get(i - 2) == 'B') P2Sp='_';
            }
            if (i - 1 >= 0) {
                P1Char = lexical.get(i - 1);
                if (space.get(i - 1) == 'B') P1Sp='_';
            }

            if (i + 1 < labelSize) {
                N1Char = lexical.get(i + 1);
                if (space.get(i + 1) == 'B') N1Sp='_';
            }
            if (i + 2 < labelSize) {
                N2Char = lexical.get(i + 2);
                if (space.get(i + 2) == 'B') N2Sp='_';
            }
            if (i + 3 < labelSize) {
                N3Char = lexical.get(i + 3);
                if (space.get(i + 3) == 'B') N3Sp='_';
            }
            if (i + 4 < labelSize) {
                N4Char = lexical.get(i + 4);
                if (space.get(i + 4) == 'B') N4Sp='_';
            }
            
            // morp context
            StringBuilder PosFeature = new StringBuilder();
            
            // POS labels are read at every in-range offset, so pos needs an entry for each
            // character; offsets outside the sentence add empty strings, e.g. at i=0 nothing
            // follows P-1=.
            if (pos.size() > 0 && !is_joint ) {

            	String N4Pos = "";
        		String N3Pos = "";
        		String N2Pos = "";
        		String N1Pos = "";
        		String P1Pos = "";
        		String P2Pos = "";
        		String P3Pos = "";
        		String P4Pos = "";
        		
	        	String CurrPos = pos.get(i);
	        	
	        	if (i-4 >= 0) P4Pos = pos.get(i-4);
	        	if (i-3 >= 0) P3Pos = pos.get(i-3);
	        	if (i-2 >= 0) P2Pos = pos.get(i-2);
	        	if (i-1 >= 0) P1Pos = pos.get(i-1);
	        	
	        	if (i+1 < labelSize) N1Pos = pos.get(i+1);
	        	if (i+2 < labelSize) N2Pos = pos.get(i+2);
	        	if (i+3 < labelSize) N3Pos = pos.get(i+3);
	        	if (i+4 < labelSize) N4Pos = pos.get(i+4);

	            append(PosFeature, " P0=",CurrPos);

	            append(PosFeature, " P-1=",P1Pos );

	            append(PosFeature, " P1=",N1Pos);
	                            
	            append(PosFeature, " P-2-1=",P2Pos,"_",P1Pos);
	            append(PosFeature, " P-10=",P1Pos,"_",CurrPos );
	            append(PosFeature, " P01=",CurrPos,"_",N1Pos );
	            append(PosFeature, " P12=",N1Pos,"_",N2Pos);
	            
	            append(PosFeature, " P-3-1=",P3Pos,"_",P2Pos,"_",P1Pos);		            				
	            append(PosFeature, " P-20=",P2Pos,"_",P1Pos, "_",CurrPos );
	            append(PosFeature, " P02=", CurrPos,"_",N1Pos, "_",N2Pos );
	            append(PosFeature, " P13="  ,N1Pos,"_",N2Pos, "_",N3Pos);		                

				// Window 4 adds four-label POS spans; smaller windows stop at three.
				if( window >= 4 ) {
					append(PosFeature, " P-4-1=",P4Pos,"_",P3Pos,"_",P2Pos,"_",P1Pos);
					append(PosFeature, " P-30=" ,P3Pos,"_",P2Pos, "_",P1Pos, "_",CurrPos );
		            append(PosFeature, " P03="  ,CurrPos,"_",N1Pos, "_",N2Pos,"_",N3Pos);
		            append(PosFeature, " P14="  ,N1Pos,"_",N2Pos,"_",N3Pos,"_",N4Pos);
				}

		
				// Morphemes are runs of characters grouped by the B-/I- POS labels; e.g. for
				// labels B-X,I-X,B-Y on a,b,c at i=1 the current morpheme is ab, the previous one
				// is empty and the next is c.
				String cur_morp = get_cur_morp(lexical, pos, i);    	        		
				String prev_morp =get_prev_morp(lexical, pos, i);
				String next_morp =get_next_morp(lexical, pos, i);
				
				append(PosFeature, " M0=", CurrPos,"_",cur_morp);
				append(PosFeature, " M-1=",prev_morp);
				append(PosFeature, " M1=", next_morp);
				
	        	// bigram
				append(PosFeature, " M-10=" ,CurrPos,"_",prev_morp,"_",cur_morp) ;
				append(PosFeature," M01=" ,CurrPos,"_",cur_morp,"_",next_morp);
	        	
				String DicObj=null;
	      
		        // Each dictionary hit on the current morpheme, a neighbour or a concatenation adds
		        // the dictionary value under the same name as the matching plain feature, e.g. a
		        // second M0= entry.
		        if( (DicObj=dicGet(dic,cur_morp)) != null ) {
		        	append(PosFeature, " M0=",CurrPos,"_",DicObj);	
		        }
		        // An empty neighbour, at the sentence edge or after an empty POS label, skips its
		        // lookups.
		        if( prev_morp.length() > 0 ) {
		        	if( (DicObj=dicGet(dic,prev_morp)) != null ) {
		        		append(PosFeature, " M-1=",DicObj);	
		        	}
		        	if( (DicObj=dicGet(dic,prev_morp+cur_morp)) != null ) {		        		
		        		append(PosFeature, " M-10=" ,CurrPos,"_",DicObj);	
		        	}	        	
		        }
		        
		        // next
		        if( next_morp.length() > 0 ) {
		        	if( (DicObj=dicGet(dic,next_morp)) != null ) {
		        		append(PosFeature, " M1=",DicObj);	
		        	}
		        	if( (DicObj=dicGet(dic,cur_morp+next_morp)) != null ) {		        		
		        		append(PosFeature, " M01=" ,CurrPos,"_",DicObj);	
		        	}		        	
		        }
		        
		        // trigram
		        if( prev_morp.length() > 0  && next_morp.length()> 0 ) {
		        	if( (DicObj=dicGet(dic,prev_morp+cur_morp+next_morp)) != null ) {		        		
		        		append(PosFeature," M-11=",CurrPos,"_",DicObj);	
		        	}
		        }
				
		        // 클러스터링 사전
	      
		        if( (DicObj=dicGet(cldic,cur_morp)) != null ) {
		        	// The cluster dictionary goes through the same lookups and writes the same
		        	// feature names.
		        	append(PosFeature, " M0=",CurrPos,"_",DicObj);	
		        }
		        if( prev_morp.length() > 0 ) {
		        	if( (DicObj=dicGet(cldic,prev_morp)) != null ) {
		        		append(PosFeature, " M-1=",DicObj);	
		        	}
		        	if( (DicObj=dicGet(cldic,prev_morp+cur_morp)) != null ) {		        		
		        		append(PosFeature, " M-10=" ,CurrPos,"_",DicObj);	
		        	}	        	
		        }
		        
		        // next
		        if( next_morp.length() > 0 ) {
		        	if( (DicObj=dicGet(cldic,next_morp)) != null ) {
		        		append(PosFeature, " M1=",DicObj);	
		        	}
		        	if( (DicObj=dicGet(cldic,cur_morp+next_morp)) != null ) {		        		
		        		append(PosFeature, " M01=" ,CurrPos,"_",DicObj);	
		        	}		        	
		        }
		        
		        // trigram
		        if( prev_morp.length() > 0  && next_morp.length()> 0 ) {
		        	if( (DicObj=dicGet(cldic,prev_morp+cur_morp+next_morp)) != null ) {		        		
		        		append(PosFeature," M-11=",CurrPos,"_",DicObj);	
		        	}
		        }		
		        
	        } // end syntactic context
            
            // label
            String cur_label = label.get(i);
            
            // The label is trimmed and filtered before the joint prefix is added, so the POS part
            // is never trimmed.
            cur_label =modify_tag(cur_label, TagTrimSize);
            
            // if joint restore model
            if( pos.size()> 0 && is_joint ) {
            	// E.g. POS label B-X and entity label O give B-X:O.
            	cur_label =pos.get(i) + ":" +cur_label;
            }
            
            // make_feature uses label only for its size, so modify_tag has no effect on these
            // features.
            String feature= make_feature(lexical, label, i, window);            
            StringBuilder result = new StringBuilder(cur_label);         
            
            // lexical
            if (window >= 3) {

	            append(result, " L0=" , CurrSp, CurrChar);
	            
	            append(result, " L-1=" , P1Sp , P1Char);
	            append(result, " L1=" , N1Sp , N1Char);                
	            append(result, " L-2-1=" , P2Sp, P2Char, P1Sp, P1Char);
	            append(result, " L-10=" , P1Sp, P1Char, CurrSp, CurrChar);
	            append(result, " L01=" , CurrSp, CurrChar, N1Sp , N1Char);
	            append(result, " L12=" , N1Sp , N1Char, N2Sp , N2Char);
	            
	            append(result," L-3-1=" , P3Sp, P3Char , P2Sp, P2Char,P1Sp, P1Char );
	            append(result," L-20=" , P2Sp, P2Char , P1Sp, P1Char, CurrSp, CurrChar);
	            append(result," L-11=" , P1Sp, P1Char , CurrSp, CurrChar, N1Sp, N1Char);
	            
	            append(result, " L02=" , CurrSp, CurrChar, N1Sp , N1Char, N2Sp , N2Char );
	            append(result, " L13=" , N1Sp , N1Char, N2Sp , N2Char, N3Sp , N3Char );
            	
            } else if (window >= 2) {

	            // Window 2 keeps the bigrams and only those trigrams that include the current
	            // character.
	            append(result, " L0=" , CurrSp, CurrChar);
	            
	            append(result, " L-1=" , P1Sp , P1Char);
	            append(result, " L1=" , N1Sp , N1Char);                
	            
	            append(result, " L-10=" , P1Sp, P1Char, CurrSp, CurrChar);
	            append(result, " L01=" , CurrSp, CurrChar, N1Sp , N1Char);
	            
	            append(result," L-20=" , P2Sp, P2Char , P1Sp, P1Char, CurrSp, CurrChar);
	            append(result," L-11=" , P1Sp, P1Char , CurrSp, CurrChar, N1Sp, N1Char);                
	            
	            append(result, " L02=" , CurrSp, CurrChar, N1Sp , N1Char, N2Sp , N2Char );
            		
            } else if (window >= 1) {

	            // Window 1 keeps only features on the current character and its direct neighbours.
	            append(result, " L0=" , CurrSp, CurrChar);
	            
	            append(result, " L-1=" , P1Sp , P1Char);
	            append(result, " L1=" , N1Sp , N1Char);                
	            
	            append(result, " L-10=" , P1Sp, P1Char, CurrSp, CurrChar);
	            append(result, " L01=" , CurrSp, CurrChar, N1Sp , N1Char);
	            
	            append(result," L-11=" , P1Sp, P1Char , CurrSp, CurrChar, N1Sp, N1Char);                
            }
            
  			// Type and dictionary features follow the lexical ones, and POS features come last.
  			result.append(feature);
  			result.append(PosFeature);
  			
  			writer.write(result.toString());
  			writer.write("\n");
            
        }
        // A blank line separates sentences in the output.
        writer.write("\n");
    }
    
    // add morp string
    private static void append(StringBuilder buf,Object... str) {
    	for(Object s : str )
    		buf.append(s);
    }
    
    /**
     * Chosen for all-String arguments, such as the POS and morpheme features.
     */
    private static void append(StringBuilder buf,String... str) {
    	for(String S : str )
    		buf.append(S);
    }
    
	/**
	 * Chosen for a String followed by Characters; null characters are skipped, which is how
	 * missing context and spacing markers drop out.
	 */
	private static void append(StringBuilder buf,String str, Character... ch) {
		buf.append(str);
		for( Character c : ch )
			if( c !=null )
				buf.append(c);
	}
	
	/**
	 * Joins the characters into one key; each argument must be non-null because a null Character
	 * fails when unboxed, which is why callers check the range first.
	 */
	private static String dicGet(Map<String, String> dic, char ...ch) {
		return dic.get(new String(ch));
	} 
	
	private static String dicGet(Map<String, String> dic, String Str) {
		return dic.get(Str);
	

	} 
	
	//--------------------------------------------------------------------------
	//-- builds the feature string for the character at position i
	//--------------------------------------------------------------------------
	private String make_feature(List<Character> lexical,
			List<String> label, int i, int window) {
	

		// Builds character-type patterns from CommonUtil.get_str_type over a nine-character
		// window, then greedy dictionary matches against dic and then cldic. Type patterns are
		// named by their start (p4 to p, c, n to n4) and list the types in order; a pattern starts
		// only from a character whose type is not 'O', and each longer pattern checks just its
		// newest type.
		Character nnnn = null, nnn = null, nn = null, n = null, c = null, p = null, pp = null, ppp = null, pppp = null;
		Character nnnnt = null, nnnt = null, nnt = null, nt = null, ct = null, pt = null, ppt = null, pppt = null, ppppt = null;
		
		c = lexical.get(i);
		ct = CommonUtil.get_str_type(c);
		
		if (i - 4 >= 0) {
			pppp = lexical.get(i - 4);
			ppppt = CommonUtil.get_str_type(pppp);
		}
		if (i - 3 >= 0) {
			ppp = lexical.get(i - 3);
			pppt = CommonUtil.get_str_type(ppp);
		}

		if (i - 2 >= 0) {
			pp = lexical.get(i - 2);
			ppt=CommonUtil.get_str_type(pp);	
		}
		if (i - 1 >= 0) {
			p = lexical.get(i - 1);
			pt=CommonUtil.get_str_type(p); 
		}

		if (i + 1 < label.size()) {
			n = lexical.get(i + 1);
			nt=CommonUtil.get_str_type(n); 
		}
		if (i + 2 < label.size()) {
			nn = lexical.get(i + 2);
			nnt=CommonUtil.get_str_type(nn);
		}
		if (i + 3 < label.size()) {
			nnn = lexical.get(i + 3);
			nnnt=CommonUtil.get_str_type(nnn);
		}
		if (i + 4 < label.size()) {
			nnnn = lexical.get(i + 4);
			nnnnt=CommonUtil.get_str_type(nnnn);
		}
		// character type features
		StringBuilder feature= new StringBuilder();
		
       	// types starting at -4
		if (pppp !=null && ppppt != 'O' && window >= 4) {
			append(feature," ","p4",ppppt);
			if (pppt != 'O') append(feature," ","p4",ppppt,pppt);
			if (ppt != 'O') append(feature," ","p4",ppppt,pppt,ppt);
			if (pt != 'O') append(feature," ","p4",ppppt,pppt,ppt,pt );
			
		}
		// types starting at -3
		if (ppp !=null && pppt != 'O' && window >= 3) {

			append(feature," ","p3", pppt);
			if ( ppt != 'O')	append(feature," ","p3",pppt,ppt );
			if (pt != 'O') append(feature," ","p3", pppt,ppt ,pt);
			if ( window >= 4 && ct != 'O')	append(feature," ","p3", pppt,ppt,pt, ct);
				
		}
		if (pp !=null && ppt != 'O' && window >=2 ) {

			append(feature, " ","p2", ppt);
			if (pt != 'O') append(feature, " ","p2", ppt,pt );
			if (ct != 'O')	append(feature," ","p2",ppt,pt,ct );
				if (window >= 4 && n !=null && nt != 'O') append(feature," ","p2",ppt,pt,ct,nt);
			
			
		}
		// The four-type pattern after p depends only on nn being present and not 'O', not on the
		// check just before it.
		if (p !=null && pt != 'O') {
			append(feature," ", 'p', pt);
			if ( ct != 'O')
				append(feature," ", 'p', pt, ct);
			if (n !=null && nt != 'O')
				append(feature," ", 'p', pt, ct,nt);
				if ( window >= 4 && nn !=null && nnt != 'O')
					append(feature," ", 'p', pt, ct, nt,nnt);
		}
		if (c !=null && ct != 'O') {
			append(feature," ", 'c', ct);
			if ( n !=null && nt != 'O')
				append(feature," ", 'c', ct, nt);
			if (nn !=null && nnt != 'O')
				append(feature," ", 'c', ct, nt, nnt);
			if ( window >= 4 && nnn !=null && nnnt != 'O')
				append(feature," ", 'c', ct, nt, nnt, nnnt);
		}
		if (n !=null && nt != 'O') {
			append(feature," ", 'n', nt);
			if ( nn !=null && nnt != 'O')
				append(feature," ", 'n', nt,nnt);
			if (nnn !=null && nnnt != 'O')
				append(feature," ", 'n', nt, nnt, nnnt);
			if ( window >= 4 && nnnn !=null && nnnnt != 'O')
				append(feature," ", 'n', nt, nnt, nnnt, nnnnt);
		}
		if (nn !=null && nnt != 'O' && window >= 2) {
			append(feature," ","n2", nnt);
			if (nnn !=null && nnnt != 'O')
				append(feature," ","n2", nnt, nnnt);
			if ( window >= 4 && nnnn !=null && nnnnt != 'O')
				append(feature," ","n2", nnt, nnnt, nnnnt);
		}
		if (nnn !=null && nnnt != 'O' && window >= 3 ) {
			append(feature," ","n3", nnnt);
			if ( window >= 4 && nnnn !=null && nnnnt != 'O')
				append(feature," ","n3", nnnt, nnnnt);
		}
		if (nnnn !=null && nnnnt != 'O' && window >= 4 ) 
			append(feature," ","n4", nnnnt);

		
		// dictionary features

		int next_pos = -4;
		// For each start offset from -4 to +1, spans are tried longest first and the first hit is
		// written as start and end offsets followed by its value, e.g. -21 for the span i-2 to
		// i+1. next_pos then holds the first offset after that span, and start offsets below it
		// are skipped, so the spans chosen for one dictionary do not overlap.
		String DicTag = null;
		// dictionary match starting at -4

		if (i - 4 >= 0 && window >= 4) {

			// The full -4 to +4 span needs i+4 inside the sentence so no null reaches dicGet; each
			// shorter try drops one character from the right.
			if (i + 4 < label.size() && (DicTag = dicGet(dic,pppp,ppp,pp,p,c,n,nn,nnn,nnnn)) != null ) {
				append(feature," ","-44",DicTag);
				next_pos = 5;
			}
			else if (i + 3 < label.size() && (DicTag = dicGet(dic,pppp,ppp,pp,p,c,n,nn,nnn)) != null) {
				append(feature," ","-43",DicTag);
				next_pos = 4;
			}
			else if (i + 2 < label.size() && (DicTag = dicGet(dic,pppp,ppp, pp ,p,c,n,nn)) != null) {
				append(feature," ","-42",DicTag);
				next_pos = 3;
			}
			else if (i + 1 < label.size() && (DicTag = dicGet(dic,pppp,ppp,pp,p, c,n)) != null) {
				append(feature," ","-41",DicTag);
				next_pos = 2;
			}
			else if ((DicTag=dicGet(dic,pppp,ppp, pp,p,c )) != null) {
				append(feature," ","-40",DicTag);
				next_pos = 1;
			}
			else if ((DicTag = dicGet(dic,pppp,ppp,pp,p)) != null) {
				// The shortest span from -4 ends at -1; with no hit, next_pos -3 lets the next
				// start offset be tried.
				append(feature," ","-4-1",DicTag);
				next_pos = 0;
			}
			else
				next_pos = -3;
		}
		// dictionary match starting at -3
		if (i - 3 >= 0 && next_pos <= -3 && window >= 3 ) {

			if ( window >= 4 && i + 4 < label.size() && (DicTag = dicGet(dic,ppp,pp,p,c,n,nn,nnn,nnnn)) != null) {
				append(feature," ","-34",DicTag);
				next_pos=5;
			}
			else if ( i + 3 < label.size() && (DicTag = dicGet(dic,ppp,pp,p,c,n,nn,nnn)) != null) {
				append(feature," ","-33",DicTag);
				next_pos=4;
			}
			else if (i + 2 < label.size()&& (DicTag = dicGet(dic,ppp,pp,p,c,n, nn)) != null) {
				append(feature," ","-32",DicTag);
				next_pos=3;
			}
			else if (i + 1 < label.size() && (DicTag = dicGet(dic,ppp,pp, p, c, n)) != null) {
				append(feature," ","-31",DicTag);
				next_pos=2;
			}
			else if ((DicTag = dicGet(dic,ppp,pp,p, c)) != null) {
				append(feature," ","-30",DicTag);
				next_pos=1;
			}
			else if ((DicTag = dicGet(dic,ppp, pp,p)) != null) {
				append(feature," ","-3-1",DicTag);
				next_pos=0;
			}
			else
				next_pos=-2;
		}
		// dictionary match starting at -2
		if (i - 2 >= 0 && next_pos <= -2 && window >= 2){

			// E.g. window 3, i=2 in a six-character sentence with only the span i-2..i in dic: the
			// -4 and -3 blocks are skipped since i-3 < 0, this block misses up to +3, +2 and +1
			// and hits pp,p,c, writing -20 with next_pos 1; the -1 and 0 blocks are then skipped
			// and the +1 block still tries its spans.
			if ( window >= 4 && i + 4 < label.size() && (DicTag = dicGet(dic,pp,p,c,n,nn,nnn,nnnn)) != null) {
				append(feature," ","-24",DicTag);
				next_pos=5;
			}
			else if ( window >= 3 && i + 3 < label.size() && (DicTag = dicGet(dic,pp,p,c,n,nn,nnn)) != null) {
				append(feature," ","-23",DicTag);
				next_pos=4;
			}
			else if (i + 2 < label.size() && (DicTag = dicGet(dic,pp,p, c,n, nn)) != null) {
				append(feature," ","-22",DicTag);
				next_pos=3;
			}
			else if (i + 1 < label.size() && (DicTag = dicGet(dic,pp,p,c,n)) != null) {
				append(feature," ","-21",DicTag);
				next_pos=2;
			}
			else if ((DicTag = dicGet(dic,pp,p, c)) != null) {
				append(feature," ","-20",DicTag);
				next_pos=1;
			}
			else if ((DicTag = dicGet(dic,pp, p)) != null) {
				append(feature," ","-2-1",DicTag);
				next_pos=0;
			}
			else
				next_pos=-1;
		}
		// dictionary match starting at -1
		if (i - 1 >= 0 && next_pos <= -1) {

			// Spans from -1 have at least two characters, p and c.
			if ( window >= 4 && i + 4 < label.size() && (DicTag = dicGet(dic,p, c,n,nn,nnn,nnnn)) != null) {
				append(feature," ","-14",DicTag);
				next_pos=5;
			}
			else if ( window >= 3 && i + 3 < label.size() && (DicTag = dicGet(dic,p,c,n,nn,nnn)) != null) {
				append(feature," ","-13",DicTag);
				next_pos=4;
			}			
			else if ( window >= 2 && i + 2 < label.size() && (DicTag = dicGet(dic,p,c,n,nn)) != null) {
				append(feature," ","-12",DicTag);
				next_pos=3;
			}
			else if (i + 1 < label.size() && (DicTag = dicGet(dic,p,c,n)) != null) {
				append(feature," ","-11",DicTag);
				next_pos=2;
			}
			else 
				if ((DicTag = dicGet(dic,p, c)) != null) {
					append(feature," ","-10",DicTag);
					next_pos=1;
				}
				else
					next_pos=0;
		}
		// dictionary match starting at 0
		if (next_pos <= 0) {

			// From offset 0 the shortest span is c,n; the current character alone is never looked
			// up.
			if ( window >= 4 && i + 4 < label.size() && (DicTag = dicGet(dic,c,n,nn,nnn,nnnn)) != null) {
				append(feature," ","04",DicTag);
				next_pos=5;
			}
			else if ( window >= 3 && i + 3 < label.size() && (DicTag = dicGet(dic,c,n,nn,nnn)) != null) {
				append(feature," ","03",DicTag);
				next_pos=4;
			}
			else if ( window >= 2 && i + 2 < label.size() && (DicTag = dicGet(dic,c,n,nn)) != null) {
				append(feature," ","02",DicTag);
				next_pos=3;
			}
			else if (i + 1 < label.size() && (DicTag = dicGet(dic,c, n)) != null) {
				append(feature," ","01",DicTag);
				next_pos=2;
			}
			else 
				next_pos=1;
		}
		// dictionary match starting at +1
		if (next_pos <= 1) {

			// Spans from +1 need at least n and nn, and window 2 or more.
			if ( window >= 4 && i + 4 < label.size() && (DicTag = dicGet(dic,n,nn,nnn,nnnn)) != null) {
				append(feature," ","14",DicTag);
				next_pos=5;
			}
			else if ( window >= 3 && i + 3 < label.size() && (DicTag = dicGet(dic,n,nn,nnn)) != null) {
				append(feature," ","13",DicTag);
				next_pos=4;
			}			
			else if ( window >= 2  && i + 2 < label.size() && (DicTag = dicGet(dic,n,nn)) != null) {
				append(feature," ","12",DicTag);
				next_pos=3;
			}
			else
				next_pos=2;
		}
		
		// same matching against the cluster dictionary
		next_pos = -4;

		// Cluster pass: same order and feature names as the dic pass, with next_pos reset to -4 so
		// its spans are chosen independently.
		if (i - 4 >= 0 && window >= 4) {

			if (i + 4 < label.size() && (DicTag = dicGet(cldic,pppp,ppp,pp,p,c,n,nn,nnn,nnnn)) != null ) {
				append(feature," ","-44",DicTag);
				next_pos = 5;
			}
			else if (i + 3 < label.size() && (DicTag = dicGet(cldic,pppp,ppp,pp,p,c,n,nn,nnn)) != null) {
				append(feature," ","-43",DicTag);
				next_pos = 4;
			}
			else if (i + 2 < label.size() && (DicTag = dicGet(cldic,pppp,ppp, pp ,p,c,n,nn)) != null) {
				append(feature," ","-42",DicTag);
				next_pos = 3;
			}
			else if (i + 1 < label.size() && (DicTag = dicGet(cldic,pppp,ppp,pp,p, c,n)) != null) {
				append(feature," ","-41",DicTag);
				next_pos = 2;
			}
			else if ((DicTag=dicGet(cldic,pppp,ppp, pp,p,c )) != null) {
				append(feature," ","-40",DicTag);
				next_pos = 1;
			}
			else if ((DicTag = dicGet(cldic,pppp,ppp,pp,p)) != null) {
				append(feature," ","-4-1",DicTag);
				next_pos = 0;
			}
			else
				next_pos = -3;
		}
		// dictionary match starting at -3
		if (i - 3 >= 0 && next_pos <= -3 && window >= 3) {
			
			if ( window >= 4 && i + 4 < label.size() && (DicTag = dicGet(cldic,ppp,pp,p,c,n,nn,nnn,nnnn)) != null) {
				append(feature," ","-34",DicTag);
				next_pos=5;
			}
			else if ( i + 3 < label.size() && (DicTag = dicGet(cldic,ppp,pp,p,c,n,nn,nnn)) != null) {
				append(feature," ","-33",DicTag);
				next_pos=4;
			}
			else if (i + 2 < label.size()&& (DicTag = dicGet(cldic,ppp,pp,p,c,n, nn)) != null) {
				append(feature," ","-32",DicTag);
				next_pos=3;
			}
			else if (i + 1 < label.size() && (DicTag = dicGet(cldic,ppp,pp, p, c, n)) != null) {
				append(feature," ","-31",DicTag);
				next_pos=2;
			}
			else if ((DicTag = dicGet(cldic,ppp,pp,p, c)) != null) {
				append(feature," ","-30",DicTag);
				next_pos=1;
			}
			else if ((DicTag = dicGet(cldic,ppp, pp,p)) != null) {
				append(feature," ","-3-1",DicTag);
				next_pos=0;
			}
			else
				next_pos=-2;
		}
		// dictionary match starting at -2
		if (i - 2 >= 0 && next_pos <= -2 && window >= 2) {
			
			if ( window >= 4 && i + 4 < label.size() && (DicTag = dicGet(cldic,pp,p,c,n,nn,nnn,nnnn)) != null) {
				append(feature," ","-24",DicTag);
				next_pos=5;
			}
			else if ( window >= 3 && i + 3 < label.size() && (DicTag = dicGet(cldic,pp,p,c,n,nn,nnn)) != null) {
				append(feature," ","-23",DicTag);
				next_pos=4;
			}
			else if (i + 2 < label.size() && (DicTag = dicGet(cldic,pp,p, c,n, nn)) != null) {
				append(feature," ","-22",DicTag);
				next_pos=3;
			}
			else if (i + 1 < label.size() && (DicTag = dicGet(cldic,pp,p,c,n)) != null) {
				append(feature," ","-21",DicTag);
				next_pos=2;
			}
			else if ((DicTag = dicGet(cldic,pp,p, c)) != null) {
				append(feature," ","-20",DicTag);
				next_pos=1;
			}
			else if ((DicTag = dicGet(cldic,pp, p)) != null) {
				append(feature," ","-2-1",DicTag);
				next_pos=0;
			}
			else
				next_pos=-1;
		}
		// dictionary match starting at -1
		if (i - 1 >= 0 && next_pos <= -1) {
			if ( window >= 4 && i + 4 < label.size() && (DicTag = dicGet(cldic,p, c,n,nn,nnn,nnnn)) != null) {
				append(feature," ","-14",DicTag);
				next_pos=5;
			}
			else if ( window >= 3 && i + 3 < label.size() && (DicTag = dicGet(cldic,p,c,n,nn,nnn)) != null) {
				append(feature," ","-13",DicTag);
				next_pos=4;
			}
			else if (window >= 2 && i + 2 < label.size() && (DicTag = dicGet(cldic,p,c,n,nn)) != null) {
				append(feature," ","-12",DicTag);
				next_pos=3;
			}
			else if (i + 1 < label.size() && (DicTag = dicGet(cldic,p,c,n)) != null) {
				append(feature," ","-11",DicTag);
				next_pos=2;
			}
			else if ((DicTag = dicGet(cldic,p, c)) != null) {
				append(feature," ","-10",DicTag);
				next_pos=1;
			}
			else
				next_pos=0;
		}
		// dictionary match starting at 0
		if (next_pos <= 0) {
			if ( window >= 4 && i + 4 < label.size() && (DicTag = dicGet(cldic,c,n,nn,nnn,nnnn)) != null) {
				append(feature," ","04",DicTag);
				next_pos=5;
			}
			else if ( window >= 3 && i + 3 < label.size() && (DicTag = dicGet(cldic,c,n,nn,nnn)) != null) {
				append(feature," ","03",DicTag);
				next_pos=4;
			}
			else if ( window >= 2 && i + 2 < label.size() && (DicTag = dicGet(cldic,c,n,nn)) != null) {
				append(feature," ","02",DicTag);
				next_pos=3;
			}
			else if (i + 1 < label.size() && (DicTag = dicGet(cldic,c, n)) != null) {
				append(feature," ","01",DicTag);
				next_pos=2;
			}
			else
				next_pos=1;
		}
		// dictionary match starting at +1
		if (next_pos <= 1) {
			if ( window >=4  && i + 4 < label.size() && (DicTag = dicGet(cldic,n,nn,nnn,nnnn)) != null) {
				append(feature," ","14",DicTag);
				next_pos=5;
			}
			else if ( window >=3 && i + 3 < label.size() && (DicTag = dicGet(cldic,n,nn,nnn)) != null) {
				append(feature," ","13",DicTag);
				next_pos=4;
			}
			else if (window >= 2 && i + 2 < label.size() && (DicTag = dicGet(cldic,n,nn)) != null) {
				append(feature," ","12",DicTag);
				next_pos=3;
			}
			else
				next_pos=2;
		}
		
		// Each part starts with a space, so a non-empty result can be appended straight after the
		// lexical features.
		return feature.toString();
	}
	
	/**
	 * Returns the morpheme containing i: it walks left through I- labels, prepending characters up
	 * to and including the nearest B-, then appends the I- characters that follow. E.g. labels
	 * B-X,I-X,I-X,B-Y on s,a,w,t give saw for i=1. An empty label at i yields the single
	 * character.
	 */
	private String get_cur_morp(List<Character> lexical, List<String> pos, int i) {

		StringBuilder morp = new StringBuilder(String.valueOf(lexical.get(i)));

		if (pos.get(i).length() == 0)
			return morp.toString();

		int j = i;
		// Labels are read by their first two characters, so each non-empty label must be at least
		// two characters long.
		if (pos.get(j).substring(0, 2).equals("I-")) {
			j =j-1;
			for (; j >= 0; j--) {
				morp .insert(0, lexical.get(j));
				if (pos.get(j).substring(0, 2) .equals("B-")) 
					break;
			}
		}

		// An empty label also ends the forward run.
		for (j = i + 1; j < lexical.size() && pos.get(j).length() > 0
				&& pos.get(j) .substring(0, 2).equals("I-"); j++) {
			morp.append(lexical.get(j));
		}
		return morp.toString();
	}

	private String get_prev_morp(List<Character> lexical, List<String> pos,
			int i) {

		// Returns the morpheme before the one containing i, or empty at the sentence start or for
		// an empty label. From a B- label it takes the morpheme holding i-1; otherwise it steps
		// back over I- labels to the morpheme's first index j and takes the one holding j-1. E.g.
		// labels B-X,I-X,B-Y,I-Y at i=3 stop at j=2 and return the characters at 0 and 1.
		if (pos.get(i).length() == 0)
			return "";
		int j = i - 1;

		if (pos.get(i) .substring(0, 2).equals("B-")) {

			if (i >= 1) {
				j = i - 1;
				return get_cur_morp(lexical, pos, j);
			} else
				return "";
		} else {
			// The empty loop body only moves j; it stops at the first label that is empty or not
			// I-.
			for (j = i - 1; j >= 0 && pos.get(j).length() > 0
					&& pos.get(j).substring(0, 2).equals("I-"); j--) {
				;
			}
			if (j >= 1)
				return get_cur_morp(lexical, pos, j - 1);
			else
				return "";
		}
	}

	private String get_next_morp(List<Character> lexical, List<String> pos, int i) {

		// Skips the I- labels after i and returns the morpheme starting at the first other label,
		// or empty at the sentence end. E.g. labels B-X,I-X,B-Y at i=0 skip index 1 and return the
		// character at 2.
		if (pos.get(i).length() == 0)
			return "";

		int j = i + 1;
		for (; j < lexical.size() && pos.get(j).length() > 0
				&& pos.get(j).substring(0, 2).equals("I-"); j++) {
			;
		}
		if (j < lexical.size())
			return get_cur_morp(lexical, pos, j);
		else
			return "";

	}
	

	

}
