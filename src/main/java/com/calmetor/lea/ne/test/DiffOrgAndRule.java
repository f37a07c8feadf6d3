/*
 * Compares two result files line by line and writes each pair of differing lines to a diff file,
 * preceded by a compact view of where they differ. Each line is read as a bracketed, ",
 * "-separated list of items with at least three ';'-separated fields, and detailDiff keeps only
 * the third field of each item. Comparison stops at the end of the shorter file. The leftover
 * lines of the longer file are printed to standard output as errors.
 */
package com.calmetor.lea.ne.test;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class DiffOrgAndRule {
	private void detailDiff(String orgSent, String jjSent, BufferedWriter writer) throws Exception
	{
		// Drops the first and last characters, the surrounding brackets; for example "[a;b;X,
		// a;b;Y]" yields the items "X" and "Y" after the field step.
		String tOrgSent=orgSent.substring(1,orgSent.length()-1);
		String tJjSent=jjSent.substring(1,jjSent.length()-1);
		
		String[] spOrg=tOrgSent.split(", ");
		String[] spJj=tJjSent.split(", ");
		
		for(int i=0; i< spOrg.length; i++)
		{
			String[] tsp=spOrg[i].split("\\;");
			spOrg[i]=tsp[2];
		}
		
		for(int i=0; i< spJj.length; i++)
		{
			String[] tsp=spJj[i].split("\\;");
			spJj[i]=tsp[2];
		}
		
		int sp=-1;
		
		// Positions come from spOrg, so the second line needs at least as many items as the first;
		// extra items at its end are never compared.
		for(int i=0; i < spOrg.length; i++)
		{
			if(spOrg[i].equals(spJj[i]) == false){
				sp=i; break;
			}
		}
		
		int ep=-1;
		
		for(int i=spOrg.length-1; i >= 0; i--)
		{
			if(spOrg[i].equals(spJj[i]) == false){
				ep=i; break;
			}
		}
		
		StringBuilder orgBuf=new StringBuilder();
		StringBuilder jjBuf=new StringBuilder();
		
		// Prints everything from the first differing item to the last one, including equal items
		// in between. When no compared item differs, both detail lines stay empty.
		for(int i=sp; sp >= 0 && i<=ep; i++)
		{
			orgBuf.append(spOrg[i]).append(' ');
			jjBuf.append(spJj[i]).append(' ');
		}
		
		writer.write(orgBuf.toString());
		writer.write("\n");
		writer.write(jjBuf.toString());
		writer.write("\n");
	}
	
	public void diff(String orgtxt, String jjtxt,String difftxt) throws Exception
	{
		BufferedWriter  writer =new BufferedWriter(new OutputStreamWriter(new FileOutputStream(difftxt),"UTF-8"));
		BufferedReader orgreader=new BufferedReader(new InputStreamReader(new FileInputStream(orgtxt),"UTF-8"));
		BufferedReader jjreader=new BufferedReader(new InputStreamReader(new FileInputStream(jjtxt),"UTF-8"));
		
		String orgline=null,jjline=null;
		
		// Because of the short-circuit, once orgreader ends, jjreader is not read in that pass and
		// jjline keeps the last line compared.
		while((orgline=orgreader.readLine()) != null && (jjline = jjreader.readLine())!=null)
		{
			if(orgline.equals(jjline)==false) {
				// Each difference is written as the two detail lines, then both full lines, then a
				// blank separator line.
				detailDiff(orgline, jjline, writer);
				
				writer.write(orgline);
				writer.write("\n");
				writer.write(jjline);
				writer.write("\n");
				writer.write("\n");
			}
		}
		
		// A non-null orgline means the second file ended first, so the line already read from the
		// first has no partner; otherwise the second file is checked for lines left over.
		if(orgline != null){
			System.out.println("Error in (org) "+orgline);
			while((orgline=orgreader.readLine()) != null){
				System.out.println("Error in (org) "+orgline);
			}
		}else if((jjline = jjreader.readLine()) != null){
			System.out.println("Error in (jj) "+jjline);
			while((jjline=jjreader.readLine()) != null){
				System.out.println("Error in (jj) "+jjline);
			}
		}
		
		orgreader.close();
		jjreader.close();
		writer.close();
	}	
	
	public static void main(String[] args) throws Exception
	{
		DiffOrgAndRule runner=new DiffOrgAndRule();
		
		runner.diff("/data/lea_test/out_org.txt", "/data/lea_test/out_jj.txt", "/data/lea_test/diff.txt");
	}
}
