/*
 * Converts a dependency-annotated corpus into training data for a transition-based parser. Each
 * sentence's gold heads are replayed by a recursive oracle into a sequence of Left-Arc, Right-Arc,
 * Reduce and Shift decisions, and each decision is paired with features of the parser state before
 * it. MakeTrainData loads the dictionaries, creates the FeatureMaker that make_train_data relies
 * on, reads sentences separated by blank lines, and writes one feature row per decision with a
 * blank line after each sentence. make_train_data builds fresh copies of stack, buffer and arcs at
 * each step, so the caller's lists stay unchanged.
 */
package com.calmetor.lea.core.train.dataHandle;

import com.calmetor.lea.api.common.EnvParser;
import com.calmetor.lea.core.resource.DpResourceManager;
import com.calmetor.lea.impl.dp.FeatureMaker;
import com.calmetor.lea.impl.dp.wordInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class MakeDParserTrainData {
	private boolean is_labeled=true;
	private boolean deep_learning_feature=false;
	
	// field index of conll type
	private static final int ID = 0;
	/**
	 * Column positions in the converted rows held by dep_list, which for ten-column input differ
	 * from the raw line because a FORM2 column is inserted.
	 */
	private static final int HEAD= 9;
	private static final int DEPREL = 10; 
	
	/**
	 * Created in MakeTrainData, which is the only path into make_train_data, so it is set before
	 * any features are built.
	 */
	private FeatureMaker fm;
	
	public MakeDParserTrainData(boolean useLabel, boolean useDeeplearning){
		is_labeled = useLabel;
		deep_learning_feature  = useDeeplearning;
		
	}
	
	/**
	 * Returns the decisions from the given state onward, each as a feature array whose first slot
	 * holds the decision name, followed by one "### Root" marker row; a null from any deeper step
	 * propagates up unchanged. Recursion depth equals the number of decisions, and an empty stack
	 * ends the whole process.
	 */
	private List<String[]> make_train_data(boolean deep, List<String[]> dep_list, List<String[]> gold_arc, List<String[]> stack, List<String[]> buffer, List<String[]> arc){
		if ( stack.size() == 0){
			System.out.println("## Error: stack is empty");
			System.exit(-1);
		}
		
		// base 
		if ( stack.size() ==1 && buffer.size() ==1 ){
			// root right-arc: S0->S1, pass S1, buffer have S1
			List<String[]> tl = new ArrayList<String[]>();
			// In both base states only the bottom stack element and one word remain, and no
			// decision is emitted for that word; the marker row closes the sequence.
			tl.add(new String[]{"### Root"});
			return tl;
			
		}
		else if ( stack.size() ==2 && buffer.size() ==0 ){
			// root right-arc: S0->S1, S1->rt
			List<String[]> tl = new ArrayList<String[]>();
			tl.add(new String[]{"### Root"});
			return tl;
		}
		
		String[] S= stack.get(stack.size()-1);
		if ( buffer.size() > 0 ){
			
			String[] Q = buffer.get(0);
		
		
			String arc_label;
			// left arc
			if(S[HEAD].equals( Q[ID])) {
				// S1 <- S0
				
				if ( is_labeled )	
					arc_label = S[DEPREL];
					else
					arc_label = "R"; // temporary label
					
				// arc
				List<String[]> n_arc = new ArrayList<String[]>();
				n_arc.addAll(arc);
				// Arcs use the layout {head ID, label, modifier ID}, the same as gold_arc. For
				// example, S with ID 3 and HEAD 5 against Q with ID 5 adds {5, label, 3} and pops
				// S, while Q stays in the buffer.
				n_arc.add(new String[]{Q[ID],arc_label,S[ID]});
				
				// remove the top stack element
				List<String[]> n_stack = new ArrayList<String[]>();
				n_stack.addAll(stack);
				n_stack.remove(n_stack.size()-1);
				
				// buffer 
				List<String[]> n_buffer = new ArrayList<String[]>();
				n_buffer.addAll(buffer);
				
				List<String[]> feature = make_train_data(deep, dep_list,gold_arc,n_stack,n_buffer,n_arc);

				
				if ( feature == null)
					return null;
				if ( feature.size() > 0  ){
					String tl = "Left-Arc:"+arc_label;
					
					String[] featureStr=null;
					// Features come from the state before this decision (stack, buffer, arc, not
					// the n_ copies), so each row describes what the parser saw when choosing.
					if ( deep )
						featureStr = fm.make_feature4deep_learning(true, dep_list, stack, buffer, arc).getFeature();
					else
					  featureStr = fm.make_feature(true, dep_list, stack, buffer, arc).getFeature();
					// Slot 0 of the feature array is replaced by the decision name, e.g.
					// Left-Arc:R when unlabeled.
					featureStr[0]= tl;
					// Prepending keeps the sequence in forward order, because this decision
					// precedes everything the recursion returned.
					feature.add(0,featureStr);
				
					List<String[]> result = new ArrayList<String[]>();
					result.addAll(feature);
					return result;
					
				}else{
					return null;
				}
			}
			// right arc
			else if(Q[HEAD].equals( S[ID])) {
				// Q0 <- S0
				if ( is_labeled )	
					arc_label = Q[DEPREL];
					else
					arc_label = "R";

				// arc
				List<String[]> n_arc = new ArrayList<String[]>();
				n_arc.addAll(arc);
				// Right-Arc when Q's head is S: the arc {S ID, label, Q ID} is added and Q moves
				// onto the stack, where it is compared as the stack top with later buffer fronts.
				n_arc.add(new String[]{S[ID],arc_label,Q[ID]});
				
				//buffer remove the first element in buffer
				List<String[]> n_buffer = new ArrayList<String[]>();
				n_buffer.addAll(buffer);
				
				// current stack push the first element in buffer
				List<String[]> n_stack = new ArrayList<String[]>();
				n_stack.addAll(stack);
				n_stack.add(n_buffer.remove(0));
				
				List<String[]> feature = make_train_data(deep,dep_list,gold_arc,n_stack,n_buffer,n_arc);
				if ( feature == null)
					return null;
				
				if ( feature.size() > 0  ){
					String tl = "Right-Arc:"+arc_label;
					String[] featureStr=null;
					if ( deep )
						featureStr = fm.make_feature4deep_learning(true, dep_list, stack, buffer, arc).getFeature();
					else
					  featureStr = fm.make_feature(true, dep_list, stack, buffer, arc).getFeature();
					
					featureStr[0] = tl;
					feature.add(0, featureStr);
				
					List<String[]> result = new ArrayList<String[]>();
					result.addAll(feature);
					return result;
				}else{
					return null;
				}
			}
			
			// reduce
			else if (  stack.size() > 1  ){ // top element doesn't have parent while buffer is not empty. so, remove top stack element	
				List<String[]> n_arc = new ArrayList<String[]>();
				n_arc.addAll(arc);
				// buffer
				List<String[]> n_buffer = new ArrayList<String[]>();
				n_buffer.addAll(buffer);
				// remove the top stack element
				List<String[]> n_stack = new ArrayList<String[]>();
				n_stack.addAll(stack);
				n_stack.remove(n_stack.size()-1);
				
				List<String[]> feature = make_train_data(deep,dep_list,gold_arc,n_stack,n_buffer,n_arc);
				if ( feature == null)
					return null;
				if ( feature.size() > 0  ){
					String tl = "Reduce";
					String[] featureStr=null;
					if ( deep )
						featureStr = fm.make_feature4deep_learning(true, dep_list, stack, buffer, arc).getFeature();
					else
					  featureStr = fm.make_feature(true, dep_list, stack, buffer, arc).getFeature();
					featureStr[0] = tl;
					feature.add(0, featureStr);
				
					List<String[]> result = new ArrayList<String[]>();
					result.addAll(feature);
					return result;
				}else{
					return null;
				}
			}
			else if ( stack.size()==1 && buffer.size() > 1 ) { // top doesn't have head , but buffer have, shift
				List<String[]> n_arc = new ArrayList<String[]>();
				n_arc.addAll(arc);
				//buffer remove the first element in buffer
				List<String[]> n_buffer = new ArrayList<String[]>();
				n_buffer.addAll(buffer);
				// current stack push the first element in buffer
				List<String[]> n_stack = new ArrayList<String[]>();
				n_stack.addAll(stack);

				n_stack.add(n_buffer.remove(0));
				
				List<String[]> feature = make_train_data(deep,dep_list,gold_arc,n_stack,n_buffer,n_arc);
				if ( feature == null)
					return null;
				if ( feature.size() > 0  ){
					String tl = "Shift";
					String[] featureStr=null;
					if ( deep )
						featureStr = fm.make_feature4deep_learning(true, dep_list, stack, buffer, arc).getFeature();
					else
					  featureStr = fm.make_feature(true, dep_list, stack, buffer, arc).getFeature();
					featureStr[0] = tl;
					feature.add(0, featureStr);
				
					List<String[]> result = new ArrayList<String[]>();
					result.addAll(feature);
					return result;

				}else{
					return null;
				}
				
			}
			else{
				return null;
			}
		// if last , end
		} else{
			// An empty buffer in any state other than the two-element base case ends the sequence
			// with only the marker row.
			List<String[]> tl = new ArrayList<String[]>();
			tl.add(new String[]{"### Root"});
			return tl;
		}
		
	}
	
	
	
	public void MakeTrainData(String SourceFile,String ClusterDicFile,String NgramDicFile,String EmbeddingDicFile,String SemDicFile,String TargetFile) throws Exception {
		//generate resource manager......
		EnvParser params = new EnvParser();
		// Only non-null dictionary paths override the EnvParser defaults before the shared
		// resource manager is obtained.
		if ( ClusterDicFile != null)
					params.ClusterDicName = ClusterDicFile;
		if ( EmbeddingDicFile != null)
			              params.EmbeddingDicName = EmbeddingDicFile;
		if ( NgramDicFile != null)
		               params.NgramDicName = NgramDicFile ;
		if ( SemDicFile != null)
	                 params.SemDicName = SemDicFile;
		DpResourceManager manager = DpResourceManager.getInstance(params);
	
		fm = new FeatureMaker(null,manager.getClusterDic(),manager.getNgramDic(),manager.getEmbeddingDic(),manager.getSemDic());
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(SourceFile), "UTF-8"));
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(TargetFile), "UTF-8"));

    	
		// ROOT node
		List<String[]> Root= new ArrayList<String[]>();
		// The stack starts with only the ROOT entry and is rebuilt after each sentence.
		Root.add(FeatureMaker.ROOT);
		
        List<String[]> dep_list = new ArrayList<String[]>();  // dep tree
        List<String[]> gold_arc = new ArrayList<String[]>();  // real head
        
		String line=null;
		int i=0;
        while((line = reader.readLine()) != null) {
            // Columns are split on each single space or tab, so consecutive separators produce
            // empty columns and change the field count.
            String[] word = line.split(" |\t");

            // A blank line ends a sentence: its collected rows are converted and written, then
            // dep_list is cleared.
            if (line.length() ==0) { 
            	
            	// End of sentence
            	// make gold arc
            	gold_arc.clear();
            	for(String[] dep:dep_list ){
            		String[] tStr={dep[HEAD],dep[DEPREL],dep[ID]};
            		gold_arc.add(tStr);
            	}
            	
            	//make Buffer
            	List<String[]> buffer = new ArrayList<String[]>();
            	// Reversed copy: buffer index 0 holds the last word, and make_train_data always
            	// consumes from index 0, so words are taken right to left.
            	for(int j=dep_list.size()-1; j>=0; j-- ) {
            		buffer.add(dep_list.get(j));
            	}
            	List<String[]> feature=null;
            	feature = make_train_data(deep_learning_feature, dep_list, gold_arc, Root, buffer,new ArrayList<String[]>());
            	
            	// Every row, including the closing marker row, is written as space-terminated
            	// tokens on one line.
            	if ( feature != null && feature.size() !=0 ) {
            	for(String[] fe:feature){
            		for(String w:fe ){
            			writer.write(w+" ");
            		}
            		writer.write("\n");
            	}
        		writer.write("\n");
        		
        		// Only converted sentences are counted: a dot every 100, a space every 1000 and
        		// the running count every 5000.
        		i++;
            	if ( i%100 == 0 ) System.out.print(".");
            	if ( i%1000 == 0 ) System.out.print(" ");
            	if ( i%5000 == 0 ) System.out.println(Integer.toString(i));
            	}else{
            		// debugging
            		System.out.println("#Fail all:");
            		
            		// On failure nothing is written for the sentence; its forms and gold
            		// head->modifier pairs are printed instead.
            		for(String[] dep:dep_list) {
                		System.out.print(dep[FeatureMaker.FORM]+" ");
                	}
                	System.out.println();
                	
                	System.out.println("# gold arg:");
            		for(String[] a:gold_arc){
                		System.out.print(a[FeatureMaker.A_HEAD]+"->"+a[FeatureMaker.A_MOD]+" ");
                	}
                	System.out.println();
            	}
            	dep_list.clear();
            	
            	Root.clear();
            	Root.add(FeatureMaker.ROOT);
              	
            }else{
            	// Lines whose first column starts with ; or # are skipped as comments.
            	if ( !word[0].startsWith(";") && !word[0].startsWith("#")) {
            		
            		// Five fields are converted through sejong2conll2008, ten fields (no FORM2 column)
            		// get FORM2 "_", and any other count is reported and skipped.
            		if( word.length == 5 ){
            			// sejong dataset
            			wordInfo w = new wordInfo();
            			w.id= word[0];
                		w.head= word[1];
                		w.deprel= word[2];
                		w.gpos = word[3];
                		w.ppos = (word[4].split("\\|"));
                		String[] word2= FeatureMaker.sejong2conll2008(w);
                		dep_list.add(word2);	
                		
            		}else if ( word.length == 10){
            			// conll dataset
            			String[] word2 = new String[FeatureMaker.MAX];
            			// Input columns before FORM2 keep their places, and the eight columns from
            			// FORM2 onward shift to start at LEMMA, leaving room for the inserted
            			// FORM2 value.
            			System.arraycopy(word, 0, word2, 0, FeatureMaker.FORM2);
            			word2[FeatureMaker.FORM2] = "_";
            			System.arraycopy(word, FeatureMaker.FORM2, word2, FeatureMaker.LEMMA, 8);
            			dep_list.add(word2);
            		}else {
            			System.out.println("Error(main):"+line);
            		}
            	}
            }
        }
     		// Rows left after the last blank line are never converted, and a warning is printed
     		// only when more than one remains, so the input must end with a blank line.
     		if ( dep_list.size() > 1 ){
     			System.out.println("Warning: ");
     			
     		}
        
        if ( writer != null )writer.close();
        reader.close();
	}
	
	
	
}
