/*
 * Builds, for each syllable of a sentence, a list of integer feature ids for a named-entity
 * tagger. The inputs are the syllables, a parallel space-marker array and a per-syllable label
 * list whose labels carry "B-"/"I-" prefixes. For each position, MakeFeature looks at a window of
 * up to three syllables on each side and turns syllable, space-mark, character-type, dictionary,
 * label and morpheme combinations into ids through the runner's make_pid, seeded by the prehashed
 * prefix constants. The three morpheme helpers rebuild whole morphemes from the label prefixes.
 * The returned array and its lists live in the feature field and are cleared and refilled on the
 * next call, so callers must finish with one result before asking for another.
 */
package com.calmetor.lea.impl.ne;

import com.calmetor.lea.core.resource.NeResourceManager;
import com.calmetor.lea.core.ssvm;
import com.calmetor.lea.impl.pos.Postagger;
import com.calmetor.lea.util.CommonUtil;
import com.calmetor.lea.util.data.IntArrayList;

import java.util.List;
import java.util.Map;

public class FeatureMaker {

    /**
     * Equals the length of the longest dictionary key built here: three syllables before, the
     * current one and three after.
     */
    public static final int MAX_DIC_TOKEN_SIZE = 7;
    /**
     * Each template prefix is hashed once at class load and passed as the seed to make_pid instead
     * of being sent with every input. L constants tag raw syllable n-grams, P label n-grams, M
     * morpheme templates.
     */
    private static final int H_L0 = CommonUtil.PreHash("L0=");
    private static final int H_L_1 = CommonUtil.PreHash("L-1=");
    private static final int H_L1 = CommonUtil.PreHash("L1=");
    private static final int H_L_2_1 = CommonUtil.PreHash("L-2-1=");
    private static final int H_L_10 = CommonUtil.PreHash("L-10=");
    private static final int H_L01 = CommonUtil.PreHash("L01=");
    private static final int H_L12 = CommonUtil.PreHash("L12=");
    private static final int H_L_3_1 = CommonUtil.PreHash("L-3-1=");
    private static final int H_L_20 = CommonUtil.PreHash("L-20=");
    private static final int H_L_11 = CommonUtil.PreHash("L-11=");
    private static final int H_L02 = CommonUtil.PreHash("L02=");
    private static final int H_L13 = CommonUtil.PreHash("L13=");
    /**
     * Seeds for character-type n-grams anchored three back (p3) through three ahead (n3).
     */
    private static final int H_p3 = CommonUtil.PreHash("p3");
    private static final int H_p2 = CommonUtil.PreHash("p2");
    private static final int H_p = CommonUtil.PreHash("p");
    private static final int H_c = CommonUtil.PreHash("c");
    private static final int H_n = CommonUtil.PreHash("n");
    private static final int H_n2 = CommonUtil.PreHash("n2");
    private static final int H_n3 = CommonUtil.PreHash("n3");
    /**
     * Seeds for dictionary window matches, named by start and end offset: "-33" spans offsets -3
     * to +3 and "12" spans +1 to +2. The named-entity and cluster passes share these seeds.
     */
    private static final int H__33 = CommonUtil.PreHash("-33");
    private static final int H__32 = CommonUtil.PreHash("-32");
    private static final int H__31 = CommonUtil.PreHash("-31");
    private static final int H__30 = CommonUtil.PreHash("-30");
    private static final int H__3_1 = CommonUtil.PreHash("-3-1");
    private static final int H__23 = CommonUtil.PreHash("-23");
    private static final int H__22 = CommonUtil.PreHash("-22");
    private static final int H__21 = CommonUtil.PreHash("-21");
    private static final int H__20 = CommonUtil.PreHash("-20");
    private static final int H__2_1 = CommonUtil.PreHash("-2-1");
    private static final int H__13 = CommonUtil.PreHash("-13");
    private static final int H__12 = CommonUtil.PreHash("-12");
    private static final int H__11 = CommonUtil.PreHash("-11");
    private static final int H__10 = CommonUtil.PreHash("-10");
    private static final int H_03 = CommonUtil.PreHash("03");
    private static final int H_02 = CommonUtil.PreHash("02");
    private static final int H_01 = CommonUtil.PreHash("01");
    private static final int H_13 = CommonUtil.PreHash("13");
    private static final int H_12 = CommonUtil.PreHash("12");
    private static final int H_P0 = CommonUtil.PreHash("P0=");
    private static final int H_P_1 = CommonUtil.PreHash("P-1=");
    private static final int H_P1 = CommonUtil.PreHash("P1=");
    private static final int H_P_2_1 = CommonUtil.PreHash("P-2-1=");
    private static final int H_P_10 = CommonUtil.PreHash("P-10=");
    private static final int H_P01 = CommonUtil.PreHash("P01=");
    private static final int H_P12 = CommonUtil.PreHash("P12=");
    private static final int H_P_3_1 = CommonUtil.PreHash("P-3-1=");
    private static final int H_P_20 = CommonUtil.PreHash("P-20=");
    private static final int H_P02 = CommonUtil.PreHash("P02=");
    private static final int H_P13 = CommonUtil.PreHash("P13=");
    private static final int H_M0 = CommonUtil.PreHash("M0=");
    private static final int H_M_1 = CommonUtil.PreHash("M-1=");
    private static final int H_M1 = CommonUtil.PreHash("M1=");
    private static final int H_M_10 = CommonUtil.PreHash("M-10=");
    private static final int H_M01 = CommonUtil.PreHash("M01=");
    private static final int H_M_11 = CommonUtil.PreHash("M-11=");
    private final Postagger posTagger;
    private final NeResourceManager neResource;
    private final ssvm runner;
    /**
     * Length of the feature array; it only grows, so it can exceed the featureSize of the current
     * call.
     */
    private int prvSize = 0;
    /**
     * Shared between calls; MakeFeature clears and refills these lists instead of allocating new
     * ones.
     */
    private IntArrayList[] feature;

    public FeatureMaker(ssvm runner, Postagger pos, NeResourceManager neResource) {
        this.runner = runner;
        this.posTagger = pos;
        this.neResource = neResource;

    }

    /**
     * syllables, space and pos must each hold at least featureSize entries, and every non-empty
     * label needs at least two characters because the morpheme helpers read its first two. The
     * returned array can be longer than featureSize. Entries past featureSize hold lists left from
     * an earlier, longer call.
     */
    public IntArrayList[] MakeFeature(char[] syllables, char[] space, List<String> pos, int featureSize) {

        // Both dictionaries map a surface string to a tag string that becomes a feature value.
        // They are fetched again on every call.
        Map<String, String> ClusterDic = neResource.getClusterDic();
        Map<String, String> NeDic = posTagger.getSystemNeDic();

        // Example: a first call with 10 allocates 10 slots; a later call with 6 keeps the 10
        // slots; a call with 15 allocates 15 and copies over the first 10 lists so they can be
        // reused.
        if (featureSize > prvSize) {
            IntArrayList[] w = new IntArrayList[featureSize];

            if (feature != null)
                System.arraycopy(feature, 0, w, 0, feature.length);

            feature = w;
            prvSize = featureSize;
        }//if

        for (int i = 0; i < featureSize; i++) {
            // A slot that has never been filled gets a new list with room for 256 ids. Otherwise
            // the old list is emptied and reused.
            IntArrayList AddedFeatures = feature[i];
            if (AddedFeatures == null)
                AddedFeatures = new IntArrayList(256);
            else
                AddedFeatures.clear();


            // A zero char means the neighbour lies outside 0..featureSize-1. Space flags become
            // '_' only when space holds 'B' at that position and stay zero otherwise.
            char nt = 0;
            char ct = 0;
            char pt = 0;
            char ns = 0;
            char cs = 0;
            char ps = 0;


            char n = 0;
            char c = 0;
            char p = 0;


            String n_pos = "";
            String c_pos = "";
            String p_pos = "";

            c = syllables[i];
            c_pos = pos.get(i);

            // get_str_type maps a syllable to a type char. The type templates below leave out 'O'
            // typed syllables.
            ct = CommonUtil.get_str_type(c);
            if (space[i] == 'B')
                cs = '_';


            if (i - 1 >= 0) {
                p = syllables[i - 1];
                p_pos = pos.get(i - 1);

                pt = CommonUtil.get_str_type(p);
                if (space[i - 1] == 'B')
                    ps = '_';
            }

            // Right-hand neighbours are bounded by featureSize, not by the array length, so
            // syllables beyond featureSize are never read.
            if (i + 1 < featureSize) {
                n = syllables[i + 1];
                n_pos = pos.get(i + 1);

                nt = CommonUtil.get_str_type(n);
                if (space[i + 1] == 'B')
                    ns = '_';
            }

            char nnt = 0;
            char ppt = 0;
            char nns = 0;
            char pps = 0;
            char nn = 0;
            char pp = 0;
            String nn_pos = "", pp_pos = "";
            if (i - 2 >= 0) {
                pp = syllables[i - 2];
                pp_pos = pos.get(i - 2);

                ppt = CommonUtil.get_str_type(pp);
                if (space[i - 2] == 'B')
                    pps = '_';
            }

            if (i + 2 < featureSize) {
                nn = syllables[i + 2];
                nn_pos = pos.get(i + 2);

                nnt = CommonUtil.get_str_type(nn);
                if (space[i + 2] == 'B')
                    nns = '_';
            }

            char nnnt = 0;
            char pppt = 0;
            char nnns = 0;
            char ppps = 0;
            char nnn = 0;
            char ppp = 0;
            String nnn_pos = "", ppp_pos = "";

            if (i - 3 >= 0) {
                ppp = syllables[i - 3];
                ppp_pos = pos.get(i - 3);

                pppt = CommonUtil.get_str_type(ppp);
                if (space[i - 3] == 'B')
                    ppps = '_';
            }

            if (i + 3 < featureSize) {
                nnn = syllables[i + 3];
                nnn_pos = pos.get(i + 3);

                nnnt = CommonUtil.get_str_type(nnn);
                if (space[i + 3] == 'B')
                    nnns = '_';
            }

            // region 음절단위 feature
            // cs : 현재글자에 속한단어 시작문자여부
            // c : 현재글자 유니코드
            // p : 이전글자의 유니코드
            AddedFeatures.add(getPid(H_L0, cs, c));
            // These templates are added even at sentence edges. A missing neighbour contributes
            // zero chars, so at i=0 the L-1 id is made from (0, 0) and still counts as a feature.
            AddedFeatures.add(getPid(H_L_1, ps, p));
            AddedFeatures.add(getPid(H_L1, ns, n));
            // Each window template interleaves space flag and syllable, so the same letters with
            // different word boundaries give different inputs.
            AddedFeatures.add(getPid(H_L_2_1, pps, pp, ps, p));
            AddedFeatures.add(getPid(H_L_10, ps, p, cs, c));
            AddedFeatures.add(getPid(H_L01, cs, c, ns, n));
            AddedFeatures.add(getPid(H_L12, ns, n, nns, nn));
            AddedFeatures.add(getPid(H_L_3_1, ppps, ppp, pps, pp, ps, p));
            AddedFeatures.add(getPid(H_L_20, pps, pp, ps, p, cs, c));
            AddedFeatures.add(getPid(H_L_11, ps, p, cs, c, ns, n));
            AddedFeatures.add(getPid(H_L02, cs, c, ns, n, nns, nn));
            AddedFeatures.add(getPid(H_L13, ns, n, nns, nn, nnns, nnn));

            // 유니그램 feature - 이전이전이전글자 글자타입
            if (ppp != 0 && pppt != 'O') {
                // Runs only when the syllable three back exists and its type is not 'O'. The
                // nested checks each gate only the newest type they add.
                AddedFeatures.add(getPid(H_p3, pppt));
                if (ppt != 'O') {
                    AddedFeatures.add(getPid(H_p3, pppt, ppt));
                }
                if (pt != 'O') {
                    AddedFeatures.add(getPid(H_p3, pppt, ppt, pt));
                }
            }

            // 유니그램 - 이전이전글자 글자타입
            if (pp != 0 && ppt != 'O') {
                // In the same way, the pattern anchored two back extends rightward through p and
                // c.
                AddedFeatures.add(getPid(H_p2, ppt));
                if (pt != 'O') {
                    AddedFeatures.add(getPid(H_p2, ppt, pt));
                }
                if (ct != 'O') {
                    AddedFeatures.add(getPid(H_p2, ppt, pt, ct));
                }
            }

            // unigram -  이전글자 글자타입
            if (p != 0 && pt != 'O') {
                // The three-type id here is gated on n being present, not on the type of c.
                AddedFeatures.add(getPid(H_p, pt));
                if (ct != 'O') {
                    AddedFeatures.add(getPid(H_p, pt, ct));
                }
                if (n != 0 && nt != 'O') {
                    AddedFeatures.add(getPid(H_p, pt, ct, nt));
                }
            }

            // unigram - 현재글자 글자타입
            if (c != 0 && ct != 'O') {
                // Ids anchored on the current syllable look forward to n and nn.
                AddedFeatures.add(getPid(H_c, ct));
                if (n != 0 && nt != 'O') {
                    AddedFeatures.add(getPid(H_c, ct, nt));
                }
                if (nn != 0 && nnt != 'O') {
                    AddedFeatures.add(getPid(H_c, ct, nt, nnt));
                }
            }

            // unigram - 다음글자 글자타입
            if (n != 0 && nt != 'O') {
                // Patterns anchored on the next syllable reach as far as three ahead.
                AddedFeatures.add(getPid(H_n, nt));
                if (nn != 0 && nnt != 'O') {
                    AddedFeatures.add(getPid(H_n, nt, nnt));
                }
                if (nnn != 0 && nnnt != 'O') {
                    AddedFeatures.add(getPid(H_n, nt, nnt, nnnt));
                }
            }

            // 	unigram -  다다음글자의 글자타입
            if (nn != 0 && nnt != 'O') {
                // Only pairs anchored two ahead remain, since nothing beyond nnn is read.
                AddedFeatures.add(getPid(H_n2, nnt));
                if (nnn != 0 && nnnt != 'O') {
                    AddedFeatures.add(getPid(H_n2, nnt, nnnt));
                }
            }

            // unigram - 다다다음글자의 글자타입
            if (nnn != 0 && nnnt != 'O') {
                // This single-type id is the last of the type features.
                AddedFeatures.add(getPid(H_n3, nnnt));
            }
            //endregion


            // region 단어사전
            int next_pos = -3;
            // next_pos is one past the right offset of the last window match, or a negative marker
            // when nothing has matched yet. A block for windows starting at offset s runs only if
            // next_pos <= s, so matches never overlap and each start offset adds at most one id.
            // Within a block, longer windows are tried first.
            String Obj = null;

            // Example: at i=5, no match from -3 gives next_pos -2. A hit on (pp,p,c) then sets
            // next_pos to 1, which skips the blocks starting at -1 and 0 but still tries
            // (n,nn,nnn) and (n,nn).
            if ((i - 3) >= 0) {
                // Each window is tried only after its bounds check, so every dicGet key is made
                // only of real syllables. The shorter, left-only options need no right-hand check.
                if ((i + 3 < featureSize) && (Obj = dicGet(NeDic, ppp, pp, p, c, n, nn, nnn)) != null) {
                    AddedFeatures.add(getPid(H__33, Obj));
                    next_pos = 4;
                } else if ((i + 2 < featureSize) && (Obj = dicGet(NeDic, ppp, pp, p, c, n, nn)) != null) {
                    AddedFeatures.add(getPid(H__32, Obj));
                    next_pos = 3;
                } else if ((i + 1 < featureSize) && (Obj = dicGet(NeDic, ppp, pp, p, c, n)) != null) {
                    AddedFeatures.add(getPid(H__31, Obj));
                    next_pos = 2;
                } else if ((Obj = dicGet(NeDic, ppp, pp, p, c)) != null) {
                    AddedFeatures.add(getPid(H__30, Obj));
                    next_pos = 1;
                } else if ((Obj = dicGet(NeDic, ppp, pp, p)) != null) {
                    AddedFeatures.add(getPid(H__3_1, Obj));
                    next_pos = 0;
                } else
                    next_pos = -2;
            }
            // The condition also holds when i < 3, since next_pos then still holds its starting
            // value of -3.
            if (((i - 2) >= 0) && next_pos <= -2) {
                if ((i + 3 < featureSize) && (Obj = dicGet(NeDic, pp, p, c, n, nn, nnn)) != null) {
                    AddedFeatures.add(getPid(H__23, Obj));
                    next_pos = 4;
                } else if ((i + 2 < featureSize) && (Obj = dicGet(NeDic, pp, p, c, n, nn)) != null) {
                    AddedFeatures.add(getPid(H__22, Obj));
                    next_pos = 3;
                } else if ((i + 1 < featureSize) && (Obj = dicGet(NeDic, pp, p, c, n)) != null) {
                    AddedFeatures.add(getPid(H__21, Obj));
                    next_pos = 2;
                } else if ((Obj = dicGet(NeDic, pp, p, c)) != null) {
                    AddedFeatures.add(getPid(H__20, Obj));
                    next_pos = 1;
                } else if ((Obj = dicGet(NeDic, pp, p)) != null) {
                    AddedFeatures.add(getPid(H__2_1, Obj));
                    next_pos = 0;
                } else
                    next_pos = -1;
            }
            // The shortest window tried from -1 has two syllables (p,c). A lone syllable is never
            // looked up.
            if (((i - 1) >= 0) && next_pos <= -1) {
                if ((i + 3 < featureSize) && (Obj = dicGet(NeDic, p, c, n, nn, nnn)) != null) {
                    AddedFeatures.add(getPid(H__13, Obj));
                    next_pos = 4;
                } else if ((i + 2 < featureSize) && (Obj = dicGet(NeDic, p, c, n, nn)) != null) {
                    AddedFeatures.add(getPid(H__12, Obj));
                    next_pos = 3;
                } else if ((i + 1 < featureSize) && (Obj = dicGet(NeDic, p, c, n)) != null) {
                    AddedFeatures.add(getPid(H__11, Obj));
                    next_pos = 2;
                } else if ((Obj = dicGet(NeDic, p, c)) != null) {
                    AddedFeatures.add(getPid(H__10, Obj));
                    next_pos = 1;
                } else
                    next_pos = 0;
            }
            // Windows starting at the current syllable need at least n, so at the last position
            // this block only sets next_pos to 1.
            if (next_pos <= 0) {
                if ((i + 3 < featureSize) && (Obj = dicGet(NeDic, c, n, nn, nnn)) != null) {
                    AddedFeatures.add(getPid(H_03, Obj));
                    next_pos = 4;
                } else if ((i + 2 < featureSize) && (Obj = dicGet(NeDic, c, n, nn)) != null) {
                    AddedFeatures.add(getPid(H_02, Obj));
                    next_pos = 3;
                } else if ((i + 1 < featureSize) && (Obj = dicGet(NeDic, c, n)) != null) {
                    AddedFeatures.add(getPid(H_01, Obj));
                    next_pos = 2;
                } else
                    next_pos = 1;
            }
            // This last block only looks ahead, and its shortest window is (n,nn).
            if (next_pos <= 1) {
                if ((i + 3 < featureSize) && (Obj = dicGet(NeDic, n, nn, nnn)) != null) {
                    AddedFeatures.add(getPid(H_13, Obj));
                    next_pos = 4;
                } else if ((i + 2 < featureSize) && (Obj = dicGet(NeDic, n, nn)) != null) {
                    AddedFeatures.add(getPid(H_12, Obj));
                    next_pos = 3;
                } else
                    next_pos = 2;
            }
            //endregion

            // region 클러스터사전
            next_pos = -3;

            // The cluster dictionary runs through the same non-overlapping search, reset to -3. It
            // reuses the named-entity seeds, so the two passes can differ only in the value
            // strings they hash.
            if ((i - 3) >= 0) {
                if ((i + 3 < featureSize) && (Obj = dicGet(ClusterDic, ppp, pp, p, c, n, nn, nnn)) != null) {
                    AddedFeatures.add(getPid(H__33, Obj));
                    next_pos = 4;
                } else if ((i + 2 < featureSize) && (Obj = dicGet(ClusterDic, ppp, pp, p, c, n, nn)) != null) {
                    AddedFeatures.add(getPid(H__32, Obj));
                    next_pos = 3;
                } else if ((i + 1 < featureSize) && (Obj = dicGet(ClusterDic, ppp, pp, p, c, n)) != null) {
                    AddedFeatures.add(getPid(H__31, Obj));
                    next_pos = 2;
                } else if ((Obj = dicGet(ClusterDic, ppp, pp, p, c)) != null) {
                    AddedFeatures.add(getPid(H__30, Obj));
                    next_pos = 1;
                } else if ((Obj = dicGet(ClusterDic, ppp, pp, p)) != null) {
                    AddedFeatures.add(getPid(H__3_1, Obj));
                    next_pos = 0;
                } else
                    next_pos = -2;
            }
            if (((i - 2) >= 0) && next_pos <= -2) {
                if ((i + 3 < featureSize) && (Obj = dicGet(ClusterDic, pp, p, c, n, nn, nnn)) != null) {
                    AddedFeatures.add(getPid(H__23, Obj));
                    next_pos = 4;
                } else if ((i + 2 < featureSize) && (Obj = dicGet(ClusterDic, pp, p, c, n, nn)) != null) {
                    AddedFeatures.add(getPid(H__22, Obj));
                    next_pos = 3;
                } else if ((i + 1 < featureSize) && (Obj = dicGet(ClusterDic, pp, p, c, n)) != null) {
                    AddedFeatures.add(getPid(H__21, Obj));
                    next_pos = 2;
                } else if ((Obj = dicGet(ClusterDic, pp, p, c)) != null) {
                    AddedFeatures.add(getPid(H__20, Obj));
                    next_pos = 1;
                } else if ((Obj = dicGet(ClusterDic, pp, p)) != null) {
                    AddedFeatures.add(getPid(H__2_1, Obj));
                    next_pos = 0;
                } else
                    next_pos = -1;
            }
            if (((i - 1) >= 0) && next_pos <= -1) {
                if ((i + 3 < featureSize) && (Obj = dicGet(ClusterDic, p, c, n, nn, nnn)) != null) {
                    AddedFeatures.add(getPid(H__13, Obj));
                    next_pos = 4;
                } else if ((i + 2 < featureSize) && (Obj = dicGet(ClusterDic, p, c, n, nn)) != null) {
                    AddedFeatures.add(getPid(H__12, Obj));
                    next_pos = 3;
                } else if ((i + 1 < featureSize) && (Obj = dicGet(ClusterDic, p, c, n)) != null) {
                    AddedFeatures.add(getPid(H__11, Obj));
                    next_pos = 2;
                } else if ((Obj = dicGet(ClusterDic, p, c)) != null) {
                    AddedFeatures.add(getPid(H__10, Obj));
                    next_pos = 1;
                } else
                    next_pos = 0;
            }
            if (next_pos <= 0) {
                if ((i + 3 < featureSize) && (Obj = dicGet(ClusterDic, c, n, nn, nnn)) != null) {
                    AddedFeatures.add(getPid(H_03, Obj));
                    next_pos = 4;
                } else if ((i + 2 < featureSize) && (Obj = dicGet(ClusterDic, c, n, nn)) != null) {
                    AddedFeatures.add(getPid(H_02, Obj));
                    next_pos = 3;
                } else if ((i + 1 < featureSize) && (Obj = dicGet(ClusterDic, c, n)) != null) {
                    AddedFeatures.add(getPid(H_01, Obj));
                    next_pos = 2;
                } else
                    next_pos = 1;
            }
            if (next_pos <= 1) {
                if ((i + 3 < featureSize) && (Obj = dicGet(ClusterDic, n, nn, nnn)) != null) {
                    AddedFeatures.add(getPid(H_13, Obj));
                    next_pos = 4;
                } else if ((i + 2 < featureSize) && (Obj = dicGet(ClusterDic, n, nn)) != null) {
                    AddedFeatures.add(getPid(H_12, Obj));
                    next_pos = 3;
                } else
                    next_pos = 2;
            }
            //endregion

            // region 품사 feature
            AddedFeatures.add(getPid(H_P0, c_pos));
            // A missing neighbour's label is "", so edge positions still add label ids built from
            // empty strings.
            AddedFeatures.add(getPid(H_P_1, p_pos));
            AddedFeatures.add(getPid(H_P1, n_pos));
            AddedFeatures.add(getPid(H_P_2_1, pp_pos, "_", p_pos));
            AddedFeatures.add(getPid(H_P_10, p_pos, "_", c_pos));
            AddedFeatures.add(getPid(H_P01, c_pos, "_", n_pos));
            AddedFeatures.add(getPid(H_P12, n_pos, "_", nn_pos));
            AddedFeatures.add(getPid(H_P_3_1, ppp_pos, "_", pp_pos, "_", p_pos));
            AddedFeatures.add(getPid(H_P_20, pp_pos, "_", p_pos, "_", c_pos));
            AddedFeatures.add(getPid(H_P02, c_pos, "_", n_pos, "_", nn_pos));
            AddedFeatures.add(getPid(H_P13, n_pos, "_", nn_pos, "_", nnn_pos));
            // endregion

            // 형태소 feature -----------------------
            // UNIGRAM - 현재/이전/다음 형태소
            String cur_morp = get_cur_morp(syllables, pos, i, featureSize);
            // All three helpers read the labels from pos, not from the dictionaries, and can scan
            // well beyond the ±3 syllable window.
            String prev_morp = get_prev_morp(syllables, pos, i, featureSize);
            String next_morp = get_next_morp(syllables, pos, i, featureSize);

            // Only the current morpheme ids, M0, M-10 and M01, are prefixed with the current
            // label; M-1 and M1 use the bare neighbour morpheme.
            AddedFeatures.add(getPid(H_M0, c_pos, "_", cur_morp));
            AddedFeatures.add(getPid(H_M_1, prev_morp));
            AddedFeatures.add(getPid(H_M1, next_morp));
            // BIGRAM - 이전형태소 현재형태소
            AddedFeatures.add(getPid(H_M_10, c_pos, "_", prev_morp, "_", cur_morp));
            // BIGRAM - 현재형태소 다음형태소
            AddedFeatures.add(getPid(H_M01, c_pos, "_", cur_morp, "_", next_morp));

            // 개체명 사전 -----------------------
            // UNIGRAM - 현재
            if ((Obj = NeDic.get(cur_morp)) != null)
                AddedFeatures.add(getPid(H_M0, c_pos, "_", Obj));
            // 이전 형태소, 이전+현재 형태소 사전 태그
            if (prev_morp != "") {
                // The != "" tests compare references. They work only because the helpers return
                // the literal "" when there is no neighbour morpheme, and get_cur_morp never
                // returns an empty string since it always holds syllables[i].
                if ((Obj = NeDic.get(prev_morp)) != null)
                    AddedFeatures.add(getPid(H_M_1, Obj));

                // Morpheme keys are joined with no separator, so this looks up the exact surface
                // span of the two morphemes.
                if ((Obj = NeDic.get(prev_morp + cur_morp)) != null)
                    AddedFeatures.add(getPid(H_M_10, c_pos, "_", Obj));
            }
            // 다음 형태소, 현재+다음 형태소 사전 태그
            if (next_morp != "") {
                // For the following morpheme, the next-morpheme tag and the joined current+next
                // span are looked up.
                if ((Obj = NeDic.get(next_morp)) != null)
                    AddedFeatures.add(getPid(H_M1, Obj));

                // The joined lookup hashes under M01 with the current label, sharing that seed
                // with the plain bigram id above.
                if ((Obj = NeDic.get(cur_morp + next_morp)) != null)
                    AddedFeatures.add(getPid(H_M01, c_pos, "_", Obj));
            }

            // TRIGRAM - 이전 현재 다음
            if (prev_morp != "" && next_morp != "") {
                // The three-morpheme span is looked up only when both neighbours exist.
                if ((Obj = NeDic.get(prev_morp + cur_morp + next_morp)) != null)
                    AddedFeatures.add(getPid(H_M_11, c_pos, "_", Obj));
            }

            // 클러스터 사전 -----------------------
            if ((Obj = ClusterDic.get(cur_morp)) != null)
                AddedFeatures.add(getPid(H_M0, c_pos, "_", Obj));

            // The cluster lookups repeat the named-entity morpheme lookups with the same seeds and
            // conditions.
            if (prev_morp != "") {
                // A hit here adds a second M-1 id whose value comes from the cluster dictionary.
                if ((Obj = ClusterDic.get(prev_morp)) != null)
                    AddedFeatures.add(getPid(H_M_1, Obj));
                // Joined previous+current span, again keyed without a separator.
                if ((Obj = ClusterDic.get(prev_morp + cur_morp)) != null)
                    AddedFeatures.add(getPid(H_M_10, c_pos, "_", Obj));
            }
            // The next-morpheme cluster lookups mirror the named-entity ones.
            if (next_morp != "") {
                if ((Obj = ClusterDic.get(next_morp)) != null)
                    AddedFeatures.add(getPid(H_M1, Obj));
                // The joined current+next span hashes under M01 with the current label.
                if ((Obj = ClusterDic.get(cur_morp + next_morp)) != null)
                    AddedFeatures.add(getPid(H_M01, c_pos, "_", Obj));
            }

            // The trigram cluster lookup also needs both neighbours.
            if (prev_morp != "" && next_morp != "")
                if ((Obj = ClusterDic.get(prev_morp + cur_morp + next_morp)) != null)
                    AddedFeatures.add(getPid(H_M_11, c_pos, "_", Obj));

            // Needed for slots that were null above, so the new list is kept for the next call.
            feature[i] = AddedFeatures;
        }//for
        // The caller gets the shared field itself, not a copy.
        return feature;
    }


    /**
     * Overload for label, morpheme and dictionary values. The char overload below serves syllable
     * and type templates, and Java picks it whenever all arguments are chars.
     */
    private int getPid(int seed, String... input) {
        return runner.make_pid(seed, input);
    }

    private int getPid(int seed, char... input) {
        return runner.make_pid(seed, input);
    }

    /**
     * The key is the chars joined in order, such as (p, c) giving a two-char string. A zero char
     * would be kept in the key, but the callers' bounds checks keep absent neighbours out.
     */
    private static String dicGet(Map<String, String> dic, char... ch) {
        return dic.get(new String(ch));
    }


    /*
     * 현재 위치가 속한 형태소 문자열
     * */

    private String get_cur_morp(char[] syllables, List<String> pos, int i, int featureSize) {
        // Walks left from an "I-" label until it takes a "B-" label or reaches index 0. It then
        // walks right over "I-" labels and stops at the first empty or other label. Example:
        // labels B-X, I-X, I-X, B-Y on a,b,c,d at i=1 give "abc". The left walk reads two chars of
        // every label it passes, so those labels must not be empty.
        StringBuilder morp = new StringBuilder(String.valueOf(syllables[i]));
        String current_morp = "";
        // An empty label makes the syllable a morpheme on its own.
        if (pos.get(i).length() == 0)
            current_morp = morp.toString();
        else {
            int j = i;

            // At a "B-" or any other non-"I-" label the left walk is skipped, and the morpheme
            // starts at i.
            if (pos.get(j).substring(0, 2).equals("I-")) {  // 현재 위치가 형태소 중간이면
                for (j--; j >= 0; j--) {// 형태소의 시작위치까지 거슬러 올라감
                    morp.insert(0, syllables[j]);
                    if (pos.get(j).substring(0, 2).equals("B-")) {
                        break;
                    }
                }
            }

            for (j = i + 1; j < featureSize; j++) {
                if (pos.get(j).length() > 0) {
                    if (pos.get(j).substring(0, 2).equals("I-")) {
                        morp.append(syllables[j]);
                        continue;
                    }
                }
                break;
            }
            current_morp = morp.toString();
        }
        return current_morp;
    }


    // 현재 형태소 바로 앞 형태소 문자열
    private String get_prev_morp(char[] syllables, List<String> pos, int i, int featureSize) {
        // Returns the morpheme that ends just before the current one begins, or "" when the
        // current one starts at index 0 or the label at i is empty.
        String prev_morp = "";
        if (pos.get(i).length() == 0)
            prev_morp = "";
        else {
            int j = i;
            // At a "B-" label the current morpheme starts at i, so the previous morpheme is the
            // one holding i-1.
            if (pos.get(j).substring(0, 2).equals("B-")) {
                if (i >= 1) {
                    prev_morp = get_cur_morp(syllables, pos, i - 1, featureSize);
                } else {
                    prev_morp = "";
                }
            } else {
                int idx;
                // Scans left past "I-" labels and stops at the first empty or non-"I-" label,
                // which is where the current morpheme starts. Example: labels B-X, I-X, B-Y, I-Y
                // at i=3 stop at idx=2, and the morpheme at 1 is "ab".
                for (idx = i - 1; idx >= 0; idx--) {
                    if (pos.get(idx).length() == 0) {
                        break;
                    }
                    if (pos.get(idx).substring(0, 2).equals("I-") == false) {
                        break;
                    }
                }
                // idx of 0 means the current morpheme starts the sentence, and -1 means only "I-"
                // labels were found; both give "".
                if (idx >= 1) {
                    prev_morp = get_cur_morp(syllables, pos, idx - 1, featureSize);
                }
                else {
                    prev_morp = "";
                }
            }
        }
        return prev_morp;
    }


    // 현재 형태소 바로 뒤 형태소 문자열
    private String get_next_morp(char[] syllables, List<String> pos, int i, int featureSize) {
        // Returns the morpheme that starts just after the current one ends, or "" when the current
        // one runs to featureSize or the label at i is empty.
        String next_morp = "";
        if (pos.get(i).length() == 0) {
            next_morp = "";
        } else {
            int j;
            // The first empty or non-"I-" label after i starts the next morpheme. An empty label
            // there yields that single syllable through get_cur_morp.
            for (j = i + 1; j < featureSize; j++) {
                if (pos.get(j).length() == 0) {
                    break;
                }
                if (pos.get(j).substring(0, 2).equals("I-") == false) {
                    break;
                }
            }
            if (j < featureSize) {
                next_morp = get_cur_morp(syllables, pos, j, featureSize);
            } else {
                next_morp = "";
            }
        }
        return next_morp;
    }


}
