/*
 * Interactive loop that loads an NeTagger from ../data/rsc with EnvNe settings and prints the
 * tagged form of each line read from standard input. Typing "exit" in any letter case, or reaching
 * end of input, ends the loop and closes the tagger.
 */
package com.calmetor.lea.ne.train;

import com.calmetor.lea.api.NeTagger;
import com.calmetor.lea.api.common.EnvNe;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class N4_Test {
    public static void main(String[] args) throws Exception {
    	final String dicDir = "../data/rsc";
    	
        NeTagger tagger = new NeTagger(); 
        tagger.init(dicDir, EnvNe.class);        
        
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));         
        String line = null;
        System.out.print("input>");
        // The null check comes first, so equalsIgnoreCase is never called on a null line at end of
        // input.
        while((line=in.readLine())!=null && !line.equalsIgnoreCase("exit")){            
            System.out.println(tagger.getTaggedString(line));
            System.out.print("input>");
        }//while 
        
        tagger.close();
    }  
}
