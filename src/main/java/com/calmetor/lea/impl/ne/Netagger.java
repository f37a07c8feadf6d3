/*
 * Named-entity tagger that labels each syllable of a sentence with B-, I- or O tags and turns
 * those labels into NamedEntity records on the sentence. call either reuses an already analysed
 * Sentence, deriving per-syllable POS labels from its morphs, or runs the shared Postagger on the
 * source text. In both cases the Postagger's FeatureMaker supplies the syllables, word-start flags
 * and feature size. FeatureMaker then builds NE features, the ssvm model decodes labels and a
 * score, and PostProcessing can overwrite labels with dictionary matches. Tagging groups the
 * labels into entities and ReplaceTagName renames their tags. call is synchronized, so one
 * instance works through one sentence at a time over its shared model and buffers.
 */
package com.calmetor.lea.impl.ne;

import com.calmetor.lea.api.common.EnvNe;
import com.calmetor.lea.api.common.ResultInfo;
import com.calmetor.lea.api.util.Tag.Morph;
import com.calmetor.lea.api.util.Tag.NamedEntity;
import com.calmetor.lea.api.util.Tag.Sentence;
import com.calmetor.lea.core.resource.NeResourceManager;
import com.calmetor.lea.core.ssvm;
import com.calmetor.lea.impl.SingleCallable;
import com.calmetor.lea.impl.pos.Postagger;
import com.calmetor.lea.util.TrieSearcher;
import com.calmetor.lea.util.data.IntArrayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Netagger extends SingleCallable {
  private final Postagger pos;
  private final NeResourceManager neResource;
  private final ssvm NeTagger;
  private final FeatureMaker featureGenForNe;

  private boolean usePostProcess = false;
  private boolean useWordMatch = false;
  /**
   * Maps model tag names to output names; null or empty skips renaming, and tags missing from the
   * map keep their model name.
   */
  private Map<String, String> AliasMap = null;

  /**
   * Leaves the model, POS tagger and resources null, so only code that does not touch them, such
   * as PostProcessing, can run on such an instance; the test in this package uses it that way.
   */
  protected Netagger() {
    neResource = null;
    pos = null;
    NeTagger = null;
    featureGenForNe = null;
  }
  /**
   * Loads the NE model from the resource manager and copies the beam size, alias map and
   * post-processing switches from the parameters; the same Postagger is shared with the feature
   * maker and put into just-run mode first.
   */
  public Netagger(EnvNe NeParams, NeResourceManager neResource, Postagger pos) throws Exception {
    this.neResource = neResource;
    this.pos = pos;
    pos.setJustRun(true);
    NeTagger = new ssvm();
    NeTagger.loadModel(neResource.getModel());
    NeTagger.set_beam(NeParams.BeamSize);
    AliasMap = NeParams.AliasTag;
    featureGenForNe = new FeatureMaker(NeTagger, pos, neResource);
    usePostProcess = NeParams.usePostProcess;
    useWordMatch = NeParams.useWordMatch;
  }

  /**
   * Rebuilds per-syllable POS labels from analysed morphs: each lemma character gets one label,
   * the first B-type and the rest I-type, so a morph with a 3-character lemma and type NNG yields
   * B-NNG, I-NNG, I-NNG.
   */
  private List<String> createOutcomeFromSentence(Sentence sent) {
    List<String> outcome = new ArrayList<String>();
    for(Morph morph : sent.morp) {
      int mx = morph.lemma.length();
      String tag = morph.type;
      for(int i = 0; i < mx; i++) {
        if(i == 0) {
          outcome.add("B-" + tag);
        } else {
          outcome.add("I-" + tag);
        }
      }
    }
    return outcome;
  }
  @Override
  public synchronized ResultInfo call() throws Exception {
    ResultInfo result = new ResultInfo(ThreadNum);
    char[] syllable;
    char[] eojeol_info;
    int featureSize;
    List<String> Posoutcome;
    // With a Sentence already present only the feature structure is rebuilt from its text;
    // otherwise the POS tagger analyses SourceString and its result becomes the sentence, so both
    // branches leave the POS FeatureMaker describing the same text.
    if(sent != null) {
      result.setSentence(sent);
      pos.getFeatureMaker().initStructure(sent.text);
      syllable = pos.getFeatureMaker().getSyllable();
      eojeol_info = pos.getFeatureMaker().getSpace();
      featureSize = pos.getFeatureMaker().getFeatureSize();
      Posoutcome = createOutcomeFromSentence(sent);
    } else {
      pos.setSource(SourceString, id);
      sent = pos.call().getResult();
      result.setSentence(sent);
      syllable = pos.getFeatureMaker().getSyllable();
      eojeol_info = pos.getFeatureMaker().getSpace();
      featureSize = pos.getFeatureMaker().getFeatureSize();
      Posoutcome = pos.getOutCome();
    }
    // Features are indexed by syllable, so the NE labels come out one per syllable, aligned with
    // syllable and eojeol_info.
    IntArrayList[] featureForNe = featureGenForNe.MakeFeature(syllable, eojeol_info, Posoutcome, featureSize);

    List<String> Neoutcome = new ArrayList<String>();
    prob = NeTagger.eval(featureForNe,featureSize, Neoutcome);
    result.setScore(prob);
    // Dictionary overrides run on the raw labels before grouping, so matched spans become entities
    // just like model output.
    if(usePostProcess) {
      PostProcessing(neResource.getMatcher(), SourceString, Neoutcome, eojeol_info);
    }
    Tagging(Neoutcome, eojeol_info, syllable, sent.ne, sent.morp);
    ReplaceTagName(sent.ne);
    return result;
  }

  /**
   * Overwrites labels with trie dictionary matches found in the raw source. Source character
   * positions are mapped to syllable indices, each match is labelled B-/I- with its dictionary
   * value, and entities cut by the match on either side are reset to O, stopping at neighbouring
   * matches. Any exception restores the labels saved in boutcome, so either every match is applied
   * or none is.
   */
  protected void PostProcessing(TrieSearcher matcher, String source, List<String> outcome, char[] eojeol_info) {
    if(matcher.size() == 0) {
      return;
    }
    List<String> boutcome = new ArrayList<String>();
    boutcome.addAll(outcome);
    Map<Integer, Integer> OffsetMatcher = new HashMap<Integer, Integer>();
    // Characters in SplitSet produce no syllable and share the index of the one before: if only
    // the space in "ab c" were in SplitSet, positions 0..3 would map to 0, 1, 1, 2; a leading
    // split character maps to -1.
    int offset = -1;
    for(int i = 0; i < source.length(); i++) {
      char ch = source.charAt(i);
      if(!com.calmetor.lea.impl.pos.FeatureMaker.SplitSet.contains(ch)){ // SpliteSet은 syllable로 존재 가능하지만 피처 만들때는 제거함.
        offset++;
      }
      OffsetMatcher.put(i, offset);
    }

    List<TrieSearcher.Result> result = matcher.search(source);
    int start = -1;
    int end = -1;
    try {
      for (int m = 0; m < result.size(); m++) {
        TrieSearcher.Result r = result.get(m);
        // In word-match mode a match counts only at the start of the source or right after a
        // space.
        if(useWordMatch && r.sp != 0 && source.charAt(r.sp - 1) != ' ') {
          continue;
        }
        // r.ep is treated as the position of the match's last character, since the loop below
        // labels s through e inclusive.
        int s = OffsetMatcher.get(r.sp);
        int e = OffsetMatcher.get(r.ep);
        for (int i = s; i <= e; i++) {
          if (i == s) {
            outcome.set(i, "B-" + r.value);
          } else {
            outcome.set(i, "I-" + r.value);
          }
        }
        // start and end are the syllable bounds of the previous and next matches, so the clean-up
        // below never erases labels just written for a neighbouring match.
        start = m == 0 ? -1 : OffsetMatcher.get(result.get(m - 1).ep);
        end = (m + 1 == result.size() ? outcome.size() : OffsetMatcher.get(result.get(m + 1).sp));
        if (s > 0) {
          char prvt = outcome.get(s - 1).charAt(0);
          if (prvt == 'I') {
            // A match beginning inside a word cuts an entity running into it, whose labels are set
            // to O going backward until an O label or the previous match's end; if the match
            // starts a word, the preceding entity is kept.
            if (eojeol_info[s] == 'I') {
              for (int o = s - 1; o > start && outcome.get(o).charAt(0) != 'O'; ) {
                outcome.set(o--, "O");
              }
            }
          } else if (prvt == 'B') {
            // A lone B right before the match would become a one-syllable entity, so it is
            // cleared.
            outcome.set(s - 1, "O");
          }
        }
        if (e + 1 < outcome.size()) {
          char nextt = outcome.get(e + 1).charAt(0);
          if (nextt == 'I') {
            for (int o = e + 1; o < end && outcome.get(o).charAt(0) == 'I'; ) {
              outcome.set(o++, "O");
            }
          }
        }
      }
    } catch (Exception e) {
      // Restore the original labels when any step above fails.
      e.printStackTrace();
      outcome.clear();
      outcome.addAll(boutcome);
    }
  }
  private void ReplaceTagName(List<NamedEntity> nelist) {
    if(AliasMap == null || AliasMap.size() == 0) return;
    String tStr = null;
    for(NamedEntity neinfo : nelist) {
      if((tStr = AliasMap.get(neinfo.tag)) != null) {
        neinfo.tag = tStr;
      }
    }
  }
  /**
   * Groups per-syllable labels into NamedEntity records appended to NeResult. sp and ep are morph
   * indices looked up through morphoffset, text joins the syllables with a space where a continued
   * entity crosses a word start, and ids count from 0 in output order. Example: labels B-OG, I-OG,
   * O give one OG entity of two syllables whose sp and ep are the morphs of syllables 0 and 1.
   */
  private void Tagging(List<String> outcome, char[] eojeol_info, char[] syllable, List<NamedEntity> NeResult, List<Morph> morphlist) throws Exception {
    StringBuilder buf = new StringBuilder();
    NamedEntity neinfo;
    String PrvTag = null;
    int oi = 0;
    int ocnt = 0;
    // morphoffset.get(k) is the morph holding the k-th lemma character, which assumes lemma
    // characters line up one-to-one with syllables.
    List<Integer> morphoffset = new ArrayList<Integer>();
    for(int j = 0; j < morphlist.size();j++) {
      Morph m = morphlist.get(j);
      for(int i = 0; i < m.lemma.length(); i++) {
        morphoffset.add(j);
      }
    }

    neinfo = new NamedEntity();
    for (int i = 0; i < outcome.size(); i++) {
      String OutTag = outcome.get(i);
      // An O after an entity closes it by setting ep to the previous syllable's morph; the entity
      // is added when the next one starts or at the end.
      if (OutTag.charAt(0) == 'O') {
        if(PrvTag != null && PrvTag.charAt(0) != 'O') {
          neinfo.ep = morphoffset.get(oi-1);
        }
      } else {
        String netag = OutTag.substring(2);
        // B closes and flushes the current entity, then starts a new one at this syllable.
        if (OutTag.charAt(0) == 'B') {
          if(PrvTag != null && PrvTag.charAt(0) != 'O') {
            neinfo.ep = morphoffset.get(oi-1);
          }
          if(neinfo != null && buf.length() > 0) {
            neinfo.text = buf.toString();
            neinfo.id = ocnt++;
            NeResult.add(neinfo);
            buf.setLength(0);
          }
          neinfo = new NamedEntity();
          neinfo.tag = netag;
          neinfo.sp = morphoffset.get(oi);
          buf.append(syllable[i]);
        } else if (OutTag.charAt(0) == 'I') {
          if (neinfo != null && PrvTag != null && (PrvTag != null && PrvTag.charAt(0) == 'I' || PrvTag.charAt(0) == 'B')) {
            if (eojeol_info[i] == 'B') {
              buf.append(' ');
            }
          } else {
            if(neinfo != null && buf.length() > 0) {
              neinfo.text = buf.toString();
              neinfo.id = ocnt++;
              NeResult.add(neinfo);
              buf.setLength(0);
            }
            neinfo = new NamedEntity();
            neinfo.tag = netag;
            neinfo.sp = morphoffset.get(oi);
          }
          buf.append(syllable[i]);
        }
      }
      PrvTag = OutTag;
      oi++;
    }
    // Close and flush an entity that runs to the last syllable.
    if(PrvTag != null && PrvTag.charAt(0) != 'O') {
      neinfo.ep = morphoffset.get(oi-1);
    }
    if(neinfo != null && buf.length() > 0) {
      neinfo.text = buf.toString();
      neinfo.id = ocnt++;
      NeResult.add(neinfo);
    }

  }
}
