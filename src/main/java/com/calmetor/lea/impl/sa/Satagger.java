/*
 * Tags a sentence with overall sentiment and, when a dependency parser is supplied, with
 * opinion/aspect pairs. Every call first runs the POS tagger. Without a parser, only the
 * rule-based tagger decides the polarity and the sentiment words. With a parser, a detector model
 * decides from sentence features whether to go on, and the sentence is then parsed. Each feature
 * block then yields an Aspect from its comments and one model polarity vote. These are merged with
 * the rule score in MakeResult and pruned by ModifyAspects, and whether sarunner is null selects
 * which path runs.
 */
package com.calmetor.lea.impl.sa;

import com.calmetor.lea.api.common.EnvSa;
import com.calmetor.lea.api.common.ResultInfo;
import com.calmetor.lea.api.util.Tag.Aspect;
import com.calmetor.lea.api.util.Tag.Dependency;
import com.calmetor.lea.api.util.Tag.Sentence;
import com.calmetor.lea.api.util.Tag.Sentiment;
import com.calmetor.lea.api.util.Tag.SimpleTagInfo;
import com.calmetor.lea.core.resource.SaResourceManager;
import com.calmetor.lea.core.ssvm;
import com.calmetor.lea.impl.SingleCallable;
import com.calmetor.lea.impl.dp.Dparser;
import com.calmetor.lea.impl.pos.Postagger;
import com.calmetor.lea.util.data.IntArrayList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class Satagger extends SingleCallable {

    private final Dparser Parser;
    private final Postagger ptagger;
    private final SaResourceManager saResource;
    private final FeatureMaker featureGenSa;

    /**
     * Polarity model for each feature block; null when built from a Postagger, which keeps call on
     * the rule-only path.
     */
    private final ssvm sarunner;

    /**
     * Opinion detector, loaded by both constructors but used only when sarunner is set.
     */
    private final ssvm sadetector;

    /**
     * 감성/감성타겟 부착기 인스턴스를 새롭게 생성한다.
     *
     * @param SaParams   감성 분석에 필요한 모델 및 언어자원 설정
     * @param saResource 감성 분석을 위한 언어 자원
     * @param postagger  감성 분석에 필요한 형태소 분석기
     * @throws Exception 모델 파일을 로드하지 못 했거나 설정값에 접근하지 못했을 경우 발생
     */
    public Satagger(EnvSa SaParams, SaResourceManager saResource, Postagger postagger) throws Exception {
        ptagger = postagger;
        Parser = null;
        this.saResource = saResource;
        sarunner = null;
        featureGenSa = new FeatureMaker(saResource);

        sadetector = new ssvm();
        sadetector.loadModel(saResource.getModel(true));
    }

    /**
     * 감성/감성타겟 부착기 인스턴스를 새롭게 생성한다.
     *
     * @param SaParams   감성 분석에 필요한 모델 및 언어자원 설정
     * @param saResource 감성 분석을 위한 언어 자원
     * @param parser     감성 타겟 분석에 필요한 구문분석기
     * @throws Exception 모델 파일을 로드하지 못 했거나 설정값에 접근하지 못했을 경우 발생
     */
    public Satagger(EnvSa SaParams, SaResourceManager saResource, Dparser parser) throws Exception {
        ptagger = parser.getPosTagger();
        Parser = parser;
        this.saResource = saResource;
        featureGenSa = new FeatureMaker(saResource);
        sarunner = new ssvm();
        sarunner.loadModel(saResource.getModel(false));
        // The configured beam size applies only to the polarity model.
        sarunner.set_beam(SaParams.BeamSize);

        sadetector = new ssvm();
        sadetector.loadModel(saResource.getModel(true));
    }

    /**
     * Synchronized since each call re-sources the shared tagger and parser. Returns the ResultInfo
     * with the tagged sentence; an empty feature string or an 'F' detector outcome returns it with
     * sa left unset.
     */
    @Override
    public synchronized ResultInfo call() throws Exception {
        ResultInfo Result = new ResultInfo(ThreadNum);
        // Uses the preset Sentence object when there is one, otherwise the raw source string.
        if (sent != null) ptagger.setSource(sent, id);
        else ptagger.setSource(SourceString, id);
        Sentence tObj = ptagger.call().getResult();
        Result.setSentence(tObj);
        if (sarunner != null) { // for target
            featureGenSa.setMethod(true);
            Set<String> PosList = new HashSet<String>();
            Set<String> NegList = new HashSet<String>();
            // PosList and NegList are handed to this first, method-true pass; whatever it puts
            // there is what MakeResult reads at the end. Only the first feature block feeds the
            // detector.
            List<SaFeature> featureList = featureGenSa.FeatureMake(tObj, PosList, NegList);
            SaFeature f = featureList.get(0);
            String featureStr = f.Feature.toString();
            if (featureStr.length() == 0) return Result;
            IntArrayList feature = MakeIntFeature(sadetector, featureStr);
            List<String> outcome = new ArrayList<String>();
            sadetector.eval(new IntArrayList[]{feature}, 1, outcome);
            // An outcome label starting with 'F' stops here: no parse and no sentiment.
            if (outcome.get(0).charAt(0) == 'F') return Result;

            if (sent != null) Parser.setSource(sent, id);
            else Parser.setSource(SourceString, id);
            List<String[]> dep_list = new ArrayList<String[]>();
            List<String[]> buffer = new ArrayList<String[]>();
            // The same dependency and buffer lists that MakeDefList receives are passed on to the
            // parser call that follows.
            tObj = Parser.MakeDefList(tObj, dep_list, buffer);
            tObj = Parser.call(tObj, dep_list, buffer).getResult();
            featureGenSa.setMethod(false);
            List<SaFeature> featureStrList = featureGenSa.FeatureMake(tObj, null, null);
            List<Integer> polarity = new ArrayList<Integer>();
            List<Aspect> asplist = new ArrayList<Aspect>();
            // Each block gives at most one Aspect but always one polarity vote, so polarity can be
            // longer than asplist.
            for (SaFeature subfeatureList : featureStrList) {
                Aspect asp = new Aspect();
                for (String Comment : subfeatureList.Comment) {
                    // Fields sit at fixed token positions: "#head" carries tag, id and text at
                    // tokens 2, 3 and 4, "#mod" at tokens 1, 2 and 3. For example "#mod T 3 w"
                    // adds aspect tag T, id 3, text w; a later "#head" in the same block replaces
                    // the opinion.
                    String[] sp = Comment.split(" ");
                    if (Comment.startsWith("#head")) {
                        String tag = sp[2];
                        int id = Integer.parseInt(sp[3]);
                        String op = sp[4];
                        asp.opinion = new SimpleTagInfo(id, op, tag);
                    } else if (Comment.startsWith("#mod")) {
                        String tag = sp[1];
                        int id = Integer.parseInt(sp[2]);
                        String aspect = sp[3];
                        asp.aspect.add(new SimpleTagInfo(id, aspect, tag));
                    }
                }
                if (asp.opinion != null) asplist.add(asp);
                feature = MakeIntFeature(sarunner, subfeatureList.Feature.toString());
                outcome = new ArrayList<String>();
                prob = sarunner.eval(new IntArrayList[]{feature}, 1, outcome);
                // Any outcome not starting with 'P' counts as -1, so the model never votes
                // neutral.
                polarity.add((outcome.get(0).charAt(0) == 'P') ? 1 : -1);
            }
            RuleBaseSaTagger tagger = new RuleBaseSaTagger(saResource.getMatcher());
            RuleBaseSaResult rResult = tagger.predictOMSentence(tObj, saResource.getSentiDic());
            // MakeResult builds a new Sentiment, so the pruned aspects must be attached after it.
            tObj.sa = MakeResult(tObj, polarity, PosList, NegList, rResult);
            ModifyAspects(tObj.dependency, asplist);
            tObj.sa.aspects = asplist;
            return Result;
        }
        // Rule-only path: only the words matching the final polarity are reported, and a zero
        // polarity reports none.
        RuleBaseSaTagger tagger = new RuleBaseSaTagger(saResource.getMatcher());
        RuleBaseSaResult rResult = tagger.predictOMSentence(tObj, saResource.getSentiDic());
        Sentiment sainfo = new Sentiment();
        sainfo.polarity = rResult.polarity;
        sainfo.score = rResult.score;
        if (rResult.polarity > 0)
            for (String s : rResult.PosList) sainfo.sentiword.add(s);
        else if (rResult.polarity < 0)
            for (String s : rResult.NegList) sainfo.sentiword.add(s);
        tObj.sa = sainfo;
        return Result;
    }

    /**
     * Runs four passes in order. It drops AP/AJT aspects and keeps only the last SBJ aspect. It
     * then swaps a lone MOD aspect with an NP opinion, and otherwise prepends the nearest left
     * dependent. An exception is printed and leaves the aspects as far as they were changed.
     */
    private void ModifyAspects(List<Dependency> deplist, List<Aspect> aspects) {
        try {
            for (Aspect asp : aspects) {
                List<Integer> removeidx = new ArrayList<Integer>();
                int idx = 0;
                for (SimpleTagInfo taginfo : asp.aspect) {
                    if (taginfo.tag.equals("AP") || taginfo.tag.indexOf("AJT") > -1) removeidx.add(idx);
                    idx++;
                }
                // Removing from the highest index down keeps the stored indices valid; didx is an
                // int, so List.remove(int) removes by position, not by value.
                for (int i = removeidx.size() - 1; i >= 0; --i) {
                    int didx = removeidx.get(i);
                    asp.aspect.remove(didx);
                }
            }

            for (Aspect asp : aspects) {
                List<Integer> removeidx = new ArrayList<Integer>();
                int idx = 0;
                for (SimpleTagInfo taginfo : asp.aspect) {
                    if (taginfo.tag.indexOf("SBJ") > -1) removeidx.add(idx);
                    idx++;
                }
                // Keeps only the last SBJ entry: SBJ at indices 0, 2 and 4 removes 2, then 0,
                // leaving the one from index 4.
                if (removeidx.size() > 1) {
                    for (int i = removeidx.size() - 2; i >= 0; --i) {
                        int didx = removeidx.get(i);
                        asp.aspect.remove(didx);
                    }
                }
            }

            boolean change = false;
            for (Aspect asp : aspects) {
                // A single MOD aspect under an NP opinion swaps roles; if any aspect swapped, the
                // final pass is skipped for all of them.
                if (asp.opinion != null && asp.aspect.size() == 1 && asp.aspect.get(0).tag.indexOf("MOD") > -1 && asp.opinion.tag.equals("NP")) {
                    SimpleTagInfo n_a = asp.opinion;
                    SimpleTagInfo n_o = asp.aspect.get(0);
                    asp.aspect.clear();
                    asp.aspect.add(n_a);
                    asp.opinion = n_o;
                    change = true;
                }
            }
            if (change) return;
            for (Aspect asp : aspects) {
                if (asp.aspect.size() == 1) {
                    int lastid = -1;
                    int id = asp.aspect.get(0).id;
                    // Finds the largest dependency id left of the aspect that attaches directly to
                    // it: for aspect id 5 with dependents at ids 2 and 4, lastid is 4.
                    for (int i = 0; i < deplist.size(); i++) {
                        Dependency dep = deplist.get(i);
                        if (dep.id < id && dep.head == id) {
                            if (lastid < dep.id) lastid = dep.id;
                        }
                    }
                    if (lastid != -1) {
                        // lastid is used as a list index, so this relies on each dependency
                        // sitting at the position equal to its id.
                        int did = deplist.get(lastid).id;
                        String text = deplist.get(lastid).text;
                        String tag = deplist.get(lastid).label;
                        SimpleTagInfo tinfo = new SimpleTagInfo(did, text, tag);
                        asp.aspect.add(0, tinfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one +1/-1 vote per feature block to the rule score: rule score 0.5 with votes -1 and -1
     * totals -1.5, giving polarity -1. Only the word lists matching the final sign are used, and a
     * total of exactly 0 reports no words.
     */
    private Sentiment MakeResult(Sentence sent, List<Integer> polarity, Set<String> PosList, Set<String> NegList,
                                 RuleBaseSaResult rResult) {
        Sentiment sainfo = new Sentiment();
        double totalScore = rResult.score;
        for (int i = 0; i < polarity.size(); i++) totalScore += polarity.get(i);
        sainfo.polarity = ((totalScore == 0) ? 0 : ((totalScore > 0) ? 1 : -1));
        sainfo.score = totalScore;
        Set<String> CandiWordPatternSet = new HashSet<String>();
        Set<String> CandiWordSet = new HashSet<String>();

        if (sainfo.polarity > 0) {
            for (String s : rResult.PosList) CandiWordSet.add(s);
            for (String s : PosList) {
                // Model entries are split on spaces so each token becomes its own pattern.
                String[] sp = s.split(" ");
                for (String ts : sp)
                    if (ts.length() != 0) CandiWordPatternSet.add(ts);
            }
        } else if (sainfo.polarity < 0) {
            for (String s : rResult.NegList) CandiWordSet.add(s);
            for (String s : NegList) {
                String[] sp = s.split(" ");
                for (String ts : sp)
                    if (ts.length() != 0) CandiWordPatternSet.add(ts);
            }
        }
        sainfo.sentiword.addAll(ModifySentiWord(CandiWordSet, CandiWordPatternSet));
        return sainfo;
    }

    /**
     * Turns candidates into reported words. Rule words containing '/' move to the pattern set, and
     * each pattern is split on '+'. Pieces without '/' become words. The lemmas of "lemma/type"
     * pieces are joined and get "다" appended, and each such lemma is removed from the word set;
     * "a/X+b/Y" yields "ab다". The result order comes from a HashSet.
     */
    private List<String> ModifySentiWord(Set<String> CandiWordSet, Set<String> CandiWordPatternSet) {
        List<String> tWord = new ArrayList<String>();
        for (String s : CandiWordSet)
            if (s.indexOf('/') > -1) tWord.add(s);

        // Collected first and removed after, since removing while iterating CandiWordSet would
        // throw ConcurrentModificationException.
        for (String s : tWord) CandiWordSet.remove(s);
        for (String s : tWord) CandiWordPatternSet.add(s);

        List<String> result = new ArrayList<String>();
        Set<String> tSet = new HashSet<String>();
        for (String s : CandiWordPatternSet) {
            String[] sp = s.split("\\+");
            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < sp.length; i++) {
                int l = sp[i].lastIndexOf('/');
                if (l == -1) CandiWordSet.add(sp[i]);
                else {
                    String lemma = sp[i].substring(0, l);
                    CandiWordSet.remove(lemma);
                    if (lemma.equals("라고")) lemma = ".." + lemma;
                    buf.append(lemma);
                }
            }
            if (buf.length() > 0)
                tSet.add(buf.toString().trim() + "다");
        }

        for (String s : CandiWordSet) tSet.add(s);

        for (String s : tSet) result.add(s);
        return result;
    }

    /**
     * Maps each space-separated feature name, in order, to the model's id via make_pid; 40 is only
     * the initial capacity.
     */
    private IntArrayList MakeIntFeature(ssvm runner, String featureStr) {
        IntArrayList feature = new IntArrayList(40);
        StringTokenizer tokenizer = new StringTokenizer(featureStr, " ");
        while (tokenizer.hasMoreTokens()) {
            String fStr = tokenizer.nextToken();
            feature.add(runner.make_pid(fStr));
        }
        return feature;
    }
}
