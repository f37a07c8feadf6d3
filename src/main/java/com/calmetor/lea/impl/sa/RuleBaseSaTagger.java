/*
 * Scores a sentence's polarity from a sentiment dictionary and a trie of morpheme patterns.
 * getOMFeatures walks the sentence's lemmas and collects sentiment words in three ways. Phrases
 * with a negator before or after them are stored with their polarity flipped. Other words take the
 * longest dictionary entry of three, two or one lemmas. Every trie match over the joined
 * "lemma/type+..." string is added as well. predictOMSentence then sums the words' polarities and
 * strengths, multiplies the two sums into a signed score, and sorts each word into a positive or
 * negative list.
 */
package com.calmetor.lea.impl.sa;

import com.calmetor.lea.api.util.Tag.Morph;
import com.calmetor.lea.api.util.Tag.Sentence;
import com.calmetor.lea.api.util.Tag.SentiWord;
import com.calmetor.lea.util.TrieSearcher;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public class RuleBaseSaTagger {
    /**
     * Searched over the '+'-joined morpheme string; each hit becomes a sentiment word of strength
     * 1.
     */
    private final TrieSearcher matcher;

    public RuleBaseSaTagger(TrieSearcher matcher) {
        this.matcher = matcher;
    }

    /**
     * Returns polarity 1 or -1 only when at least one word was found and the score is nonzero;
     * otherwise polarity and score keep the values RuleBaseSaResult is constructed with. Words of
     * polarity 0 add their strength but go into neither list.
     */
    public RuleBaseSaResult predictOMSentence(Sentence Sent, Map<String, SentiWord> sentidic) {
        RuleBaseSaResult Result = new RuleBaseSaResult();
        SAResult analysis = getOMFeatures(Sent, sentidic);
        double score = 0.0, polarity = 0.0;
        Vector<SentiWord> sentiwords = analysis.sentiwords;
        try {
            for (SentiWord sw : sentiwords) {
                polarity += sw.polarity;
                double weight = sw.strength;
                if (sw.polarity > 0) Result.PosList.add(sw.sentiword);
                else if (sw.polarity < 0) Result.NegList.add(sw.sentiword);
                score += weight;
            }
            // Example: strengths 0.5 and 1.0 with polarities +1 and +1 give 1.5 * 2 = 3.0; with +1
            // and -1 the polarity sum is 0, so the score is 0 and the sentence stays neutral.
            score *= polarity;
            if (sentiwords.size() > 0) {
                Result.score = score;
                if (score > 0) {
                    Result.polarity = 1;
                    return Result;
                } else if (score < 0) {
                    Result.polarity = -1;
                    return Result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

    private SAResult getOMFeatures(Sentence Sent, Map<String, SentiWord> sentidic) {
        List<Morph> morphlist = Sent.morp;
        Vector<SentiWord> sentiwords = new Vector<SentiWord>();
        Vector<String> targets = new Vector<String>();
        Vector<String> elts = new Vector<String>();
        Vector<String> tagged = new Vector<String>();
        StringBuilder full_morph = new StringBuilder();
        // Builds parallel lists of lemmas and "lemma/type" strings, plus one '+'-joined string of
        // all morphemes for the trie.
        for (int i = 0; i < morphlist.size(); i++) {
            Morph morp = morphlist.get(i);
            elts.add(morp.lemma);
            tagged.add(morp.lemma + "/" + morp.type);
            if (i != 0) full_morph.append('+');
            full_morph.append(morp.lemma);
            full_morph.append('/');
            full_morph.append(morp.type);
        }
        try {
            for (int i = 0; i < elts.size(); i++) {
                String el = elts.get(i);
                // n1 and n2 are clamped to the last index, so near the end el1 and el2 repeat
                // earlier lemmas: with three morphemes, i = 1 gives n1 = n2 = 2, and i = 2 points
                // all three at index 2.
                int n1 = ((i + 1 < elts.size()) ? (i + 1) : i);
                int n2 = ((i + 2 < elts.size()) ? (i + 2) : ((i + 1 < elts.size()) ? (i + 1) : i));
                String el1 = elts.get(n1);
                String el2 = elts.get(n2);
                // The dictionary is looked up by lemmas, the negators are matched as "lemma/type".
                String tg = tagged.get(i), tg1 = tagged.get(n1), tg2 = tagged.get(n2);
                String sentiCplx0 = el + " " + el1;
                String sentiCplx1 = el + " " + el1 + " " + el2;
                boolean processed = false;

                // Negator in front: the next two-lemma phrase, or else the next lemma, is stored
                // with its polarity negated and the negator prepended to its text.
                if (tg.equals("안/MM") || tg.equals("않/VX") || tg.equals("못/MM")
                        || tg.equals("안/MAG") || tg.equals("못/MAG")) {
                    if (sentidic.containsKey(el1 + " " + el2)) {
                        System.out.println("in senti: " + el1 + " " + el2);
                        SentiWord sw = sentidic.get(el1 + " " + el2);
                        SentiWord swcopy = new SentiWord(el + " " + sw.sentiword, sw.strength, -1 * sw.polarity);
                        sentiwords.add(swcopy);
                        // Together with the loop's own increment this skips both consumed lemmas.
                        i += 2;
                        processed = true;
                    } else if (sentidic.containsKey(el1)) {
                        SentiWord sw = sentidic.get(el1);
                        SentiWord swcopy = new SentiWord(el + " " + sw.sentiword, sw.strength, -1 * sw.polarity);
                        sentiwords.add(swcopy);
                        i += 1;
                        processed = true;
                    }
                } else if (tg1.equals("않/VX") || tg2.equals("않/VA") || tg2.equals("아니/VCP") || tg1.equals("아니/VCN")) {
                    if (sentidic.containsKey(el + " " + el1) && n2 > n1) {
                        SentiWord sw = sentidic.get(el + " " + el1);
                        SentiWord swcopy = new SentiWord(sw.sentiword + " " + el2, sw.strength, -1 * sw.polarity);
                        sentiwords.add(swcopy);
                        i += 2;
                        processed = true;
                    } else if (sentidic.containsKey(el) && sentidic.get(el).polarity != 0) {
                        SentiWord sw = sentidic.get(el);
                        SentiWord swcopy = new SentiWord(sw.sentiword + " " + el1, sw.strength, -1 * sw.polarity);
                        sentiwords.add(swcopy);
                        i += 1;
                        processed = true;
                    }
                }
                // Plain lookup, longest first: three lemmas, then two, then one, skipping consumed
                // lemmas as above; dictionary entries are added as the same objects, not copies.
                if (!processed) {
                    if (sentidic.containsKey(sentiCplx1)) {
                        sentiwords.add(sentidic.get(sentiCplx1));
                        i += 2;
                    } else if (sentidic.containsKey(sentiCplx0)) {
                        sentiwords.add(sentidic.get(sentiCplx0));
                        i += 1;
                    } else if (sentidic.containsKey(el)) {
                        SentiWord senti = sentidic.get(el);
                        sentiwords.add(senti);
                    }
                }
            }

            // Each hit covers the inclusive span sp..ep of the joined string; a value starting
            // with '1' gives polarity +1, any other value -1.
            List<TrieSearcher.Result> si = matcher.search(full_morph.toString());
            for (TrieSearcher.Result r : si) {
                if (r.value.charAt(0) == '1')
                    sentiwords.add(new SentiWord(full_morph.substring(r.sp, (r.ep + 1)), 1, 1));
                else
                    sentiwords.add(new SentiWord(full_morph.substring(r.sp, (r.ep + 1)), 1, -1));
            }
            SAResult result = new SAResult();
            result.sentiwords = sentiwords;
            // targets is never filled here, so it is always empty.
            result.targets = targets;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            SAResult result = new SAResult();
            result.sentiwords = new Vector<SentiWord>();
            result.targets = new Vector<String>();
            return result;
        }
    }
}
