/*
 * Runs sentence-by-sentence analysis over a fixed set of reusable runners. init checks
 * certification, optionally loads a UserModifyTag and lets the subclass fill ThreadRunners. It
 * then numbers the runners and sizes a thread pool and a result queue to one less than the runner
 * count. getTaggedObject hands each sentence to a free runner and collects results in submission
 * order; text input is first split with indexOf. The four analysis entry points are synchronized
 * because runners and queue are reused across calls.
 */
package com.calmetor.lea.api;

import com.calmetor.lea.api.common.Environment;
import com.calmetor.lea.api.common.ResultInfo;
import com.calmetor.lea.api.common.UserModifyTag;
import com.calmetor.lea.api.util.Tag.Analysis;
import com.calmetor.lea.api.util.Tag.Sentence;
import com.calmetor.lea.impl.SingleCallable;
import com.calmetor.lea.util.JsonUtil;
import com.calmetor.lea.util.cert.CertUtil;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class SingleRunner {
	// 환경 변수
	protected Environment MainParams;
	private boolean silentMsg = false;
	private Class<?> classOfT;
	private String ResourcePath;
	/**
	 * Optional hook applied to each result sentence; it stays null when no class name is
	 * configured or when loading fails.
	 */
	private UserModifyTag modifytag=null;
	
	// 멀티 스레드
	protected SingleCallable[] ThreadRunners;
	protected ThreadPoolExecutor workThreadPool; 
	/**
	 * Holds the futures of submitted sentences, oldest first. Its capacity of
	 * ThreadRunners.length-1 caps how many sentences are in flight before the oldest one is
	 * awaited.
	 */
	protected BlockingQueue<Future<ResultInfo>> DocumentQueue;
	private static final int MAX_SENTSIZE = 512;
	
	protected abstract void initialization() throws Exception;
	protected abstract void Close();
	protected abstract void ReloadResources();
	
	/** suppresses initialization messages */
	public void setSilentMsg() {
		silentMsg = true;
	}

	/** initialization with the given environment */
	public synchronized void init(Environment initParams) throws Exception {
		MainParams = initParams;
		ResourcePath = MainParams.ResourcePath;
		classOfT = initParams.getClass();
		init();
	}

	/**
	 * Builds the parameters through classOfT's public constructor that takes the resource path, so
	 * classOfT must be an Environment subtype with such a constructor.
	 */
	public synchronized void init(String ResourcePath, Class<?> classOfT) throws Exception{
		this.ResourcePath = ResourcePath;
		this.classOfT = classOfT;
		Constructor<?> ctor = classOfT.getConstructor(String.class);
		MainParams = (Environment) ctor.newInstance(ResourcePath);
		init();
	}

	private void init() throws Exception {
		if(ResourcePath != null) {
			if(!CertUtil.checkCertification(ResourcePath)) {
				throw new Exception("certification failure");
			}
		} else {
			Properties prop = new Properties();
			try (InputStream stream = MainParams.getCertStream()) {
				prop.load(stream);
			}
			if(!CertUtil.checkCertification(prop)) {
				throw new Exception("certification failure");
			}
		}
		
		// The hook class needs a public no-argument constructor; any failure here is printed and
		// analysis goes on without the hook.
		if(MainParams.getUserModifyTagClassName() != null) {
			try {
				Class<?> c = Class.forName(MainParams.getUserModifyTagClassName());
				Constructor<?> con = c.getConstructor();
				modifytag = (UserModifyTag) con.newInstance();
				System.out.println("loaded UserModifyTagClass : "+MainParams.getUserModifyTagClassName());
			}catch(Exception e) {
				e.printStackTrace();
				System.out.println("It can't be loaded a " + MainParams.getUserModifyTagClassName());
				modifytag = null;
			}
		}


		if(!silentMsg) System.out.println(classOfT.getName() + " Initialization Start ");
		initialization();
		
		/*
		 * Runner Init
		 */
		for(int i=0;i< ThreadRunners.length;i++) {
			// The analysis loops use ResultInfo.getThreadNum as an index into ThreadRunners to
			// pick the runner for the next sentence, so it must report the index set here.
			ThreadRunners[i].setThreadNum(i);
			setCustomInit(ThreadRunners[i]);
        }
		// The pool has one thread fewer than there are runners. Because the queue also holds at
		// most length-1 futures, the spare runner can be given the next sentence while all the
		// others may still be busy.
		workThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(ThreadRunners.length-1);
		DocumentQueue = new ArrayBlockingQueue<Future<ResultInfo>>(ThreadRunners.length-1);
		if(!silentMsg) System.out.println(classOfT.getName() + " Initialization Complete with inner thread #" + (ThreadRunners.length-1));
	}
	
	/**
	 * Releases certification state first, then the subclass's resources, then stops the pool from
	 * taking new tasks.
	 */
	public void close() {
		CertUtil.close();
		Close();
		if(workThreadPool!=null) 
			workThreadPool.shutdown();
	}
	

	/**
	 * 주어진 index 이후 첫 문장 경계 위치 ('.', '!', '?' 뒤 공백 또는 LF/CR).
	 * 문장이 최대 길이를 넘으면 마지막 공백 위치에서 자른다.
	 * @param Source - the characters being searched.
	 * @param index - the start position of the search.
	 * @return boundary position, the length if none found, or -1 if index exceeds the length
	 */
	public static int indexOf(String Source, int index) {
		// Example: for "Hi. Yo" searched from 0, the '.' at 2 is followed by a space, so 3 is
		// returned; from 4 nothing is found and 6, the length, is returned. A line break returns
		// its own position.
		int l=-1;
		char nch=0;
		
		int length = Source.length();

		// An index equal to length still returns length; only an index past it returns -1, and
		// that ends the caller's loop after the last sentence.
		if(index>length) return -1;
		
		int j=0;
		int lastspace = -1;
	    for(int i = index ; i < length; i++) {
	    	char ch = Source.charAt(i);
	    	if(ch == ' ') lastspace=i;
	    	if(ch == '　') lastspace=i;
	    	if(ch == 0x00A0) lastspace=i;
	    	
	    	if(i+1<length) nch = Source.charAt(i+1);
	    	if((ch=='\n') || (ch=='\r')) {
	    		l = i; 
	    		break;
	    	}
	        if(((i+1<length) && ((ch=='.') || (ch=='!') || (ch=='?')) && ((nch==' ') || (nch=='　') || (nch==0x00A0)))) {
	    		l = i + 1; break;
	    	}
	        // j counts scanned characters, so a run with no boundary stops at index+513, cut at
	        // the last space seen or else at i itself.
	        if(j > MAX_SENTSIZE) {
	        	if(lastspace!=-1) l = lastspace;
	        	else l = i; 
	        	break;
	        }
	        j++;
	    }
	    if(l==-1) l = length;
	    return l;	
	}
	
    protected abstract void setCustomInit(SingleCallable runner);
    protected abstract void ModifyResult(Analysis anal);
	
	/**
	 * Waits for last and every task still queued, so the next call starts with an empty queue and
	 * no runner busy. Their results and failures are dropped.
	 */
	private void awaitTasks(Future<ResultInfo> last) {
		for(Future<ResultInfo> tf = last; tf != null; tf = DocumentQueue.poll()) {
			try { tf.get(); } catch (Exception ie) { }
		}
	}

	/**
	 * 형태소 분석 메인 메소드. 태그정보가 포함된 분석 객체가 리턴된다. 
	 * @param analysis 형태소 분석 할 문장 목록.
	 * @return 형태소 분석 결과.
	 */
	public synchronized Analysis getTaggedObject(Analysis analysis) {
		Analysis anal = new Analysis();
		if(analysis==null) return anal;
		anal.text =  analysis.text;
		Future<ResultInfo> result = null;
		
		try {
			int dnum=0;
			// This stays -1 until the queue first fills. Until then runners are taken round-robin
			// by sentence number; afterwards the runner whose result was just collected is reused.
			int donePrvThreadNum = -1;
			for(Sentence sent : analysis.sentence) {
	        	final int tnum;
	        	if(donePrvThreadNum == -1) {
	        		tnum = dnum%ThreadRunners.length;
	        	}else 
	        		tnum = donePrvThreadNum;
	        	final SingleCallable CurrRunner = ThreadRunners[tnum];

		        CurrRunner.setSource(sent, dnum);
		        result= workThreadPool.submit(CurrRunner);
		        // Example with 3 runners: sentences 0 and 1 fill the queue on runners 0 and 1, and
		        // sentence 2 goes to runner 2. Runner 0's result is then awaited, and sentence 3
		        // reuses runner 0, so a runner is never given a new source while its task can
		        // still be running.
		        if(DocumentQueue.size() == ThreadRunners.length-1) {
		        	final Future<ResultInfo> tf = DocumentQueue.take();
		        	final ResultInfo Rpoll = tf.get();
		        	donePrvThreadNum = Rpoll.getThreadNum();
		        	Sentence sentence = Rpoll.getResult();
		        	if(modifytag!=null) {
		        		modifytag.modify(sentence);
		        	}
		        	anal.sentence.add(sentence);
		        }
		        DocumentQueue.put(result); 
		        dnum++;
	        }
		    // Drains the rest in queue order, so sentences come back in input order.
		    while(DocumentQueue.size()>0) {
		    	final Future<ResultInfo> tf = DocumentQueue.take();
		    	final ResultInfo Rpoll = tf.get();
	        	Sentence sentence = Rpoll.getResult();
	        	if(modifytag!=null) {
	        		modifytag.modify(sentence);
	        	}
	        	anal.sentence.add(sentence);
		    }
		} catch (OutOfMemoryError oe) {
			System.out.println(oe.getMessage());
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed sentence fails the call.
			awaitTasks(result);
			return null;
		}
		ModifyResult(anal);
		return anal;
	}

	public synchronized Analysis getTaggedObject(String Source) {
		Analysis anal = new Analysis();
		if(Source==null) return anal;
		anal.text =  Source;
		int dnum=0;
		int donePrvThreadNum = -1;
		int sp=0;
		int ep=-1;
		Future<ResultInfo> result = null;
		
		try {
			// Each sentence ends at ep, exclusive, and the next one starts after it, so the space
			// after '.', '!' or '?' and each line break are dropped.
			while((ep=indexOf(Source, ep+1)) > -1) {
				// Empty pieces, such as the one between two consecutive line breaks, are skipped
				// without using a runner; an empty Source yields no sentences.
				if(sp==ep) {
					sp = ep+1;
					continue;
				}
				String tStr = Source.substring(sp, ep);

	        	final int tnum;
	        	if(donePrvThreadNum == -1) {
	        		tnum = dnum%ThreadRunners.length;
	        	}
	        	else {
	        		tnum = donePrvThreadNum;
	        	}
	        	final SingleCallable CurrRunner = ThreadRunners[tnum];
		        CurrRunner.setSource(tStr, dnum);
		        result= workThreadPool.submit(CurrRunner);
		        if(DocumentQueue.size() == ThreadRunners.length-1) {
		        	final Future<ResultInfo> tf = DocumentQueue.take();
		        	final ResultInfo Rpoll = tf.get();
		        	donePrvThreadNum = Rpoll.getThreadNum();
		        	Sentence sentence = Rpoll.getResult();
		        	if(modifytag!=null) {
		        		modifytag.modify(sentence);
		        	}
		        	anal.sentence.add(sentence);
		        }
		        DocumentQueue.put(result);
		        dnum++;
				sp=ep+1;
			}
		    while(DocumentQueue.size()>0) {
		    	final Future<ResultInfo> tf = DocumentQueue.take();
		        final ResultInfo Rpoll = tf.get();
	        	Sentence sentence = Rpoll.getResult();
	        	if(modifytag!=null) {
	        		modifytag.modify(sentence);
	        	}
	        	anal.sentence.add(sentence);
		    }
	    } catch (OutOfMemoryError oe) {
			System.out.println(oe.getMessage());
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed sentence fails the call.
			awaitTasks(result);
			return null;
		}
		ModifyResult(anal);
		return anal;
	}
	
	
	/**
	 * JSON 제너레이터
	 * @param analysis 형태소 분석 할 문장 목록.
	 * @return 형태소 분석 결과.
	 */
	public synchronized String getTaggedString(Analysis analysis) {
		// Null from a failed analysis is passed on instead of being turned into JSON.
		Analysis anal = getTaggedObject(analysis);
		if(anal==null) return null;
		return JsonUtil.TaggedObjectToJson(anal);
	}

	/**
	 * JSON 제너레이터
	 * @param Source 형태소 분석 할 문장 or 단락.
	 * @return 형태소 분석 결과.
	 */
	public synchronized String getTaggedString(String Source) {
		Analysis anal = getTaggedObject(Source);
		if(anal==null) return null;
		return JsonUtil.TaggedObjectToJson(anal);
	}
}
