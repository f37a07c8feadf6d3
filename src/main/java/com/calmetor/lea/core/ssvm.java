package com.calmetor.lea.core;

import com.calmetor.lea.core.resource.ModelInfo;
import com.calmetor.lea.core.resource.ModelManager;
import com.calmetor.lea.util.CommonUtil;
import com.calmetor.lea.util.PQueue;
import com.calmetor.lea.util.data.IntArrayList;
import com.calmetor.lea.util.data.SingleVector;
import com.calmetor.lea.util.data.Syllable;
import com.calmetor.lea.util.data.pair;
import com.calmetor.lea.util.data.uDouble;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Structural SVM over label sequences. A position scores outcome j by the weights of its features,
 * theta[pid*n_outcome+j]; a step from outcome k to j adds the transition weight, kept after the
 * feature weights at theta[n_pred_num*n_outcome + n_outcome*k+j] and copied into m_vec. Decoding
 * is Viterbi, or a beam search over the best states of the previous position when set_beam > 0.
 */
public class ssvm {
	protected float[] theta = new float[0];
	protected int n_theta = 0;
	protected int n_outcome = 0;
	protected List<String> outcome_vec = new ArrayList<String>();
	protected Map<String, Integer> outcome_map = new HashMap<String, Integer>();
	protected List<String> pred_vec = new ArrayList<String>();
	/** Number of hash buckets: a feature's pid is its hash modulo this. */
	public int n_pred_num = 1000001;
	/** Model header kind for save_bin: 1 dense, 2 sparse (--hash). */
	public int hash_feature = 1;
	/** Transition scores, m_vec[n_outcome*prev+cur]. */
	protected double[] m_vec = new double[0];
	protected List<List<pair<Short, Integer>>> params = new ArrayList<List<pair<Short, Integer>>>();

	private int beam_size = 0;
	/** The sparse weights of a model given to loadModel; null when theta holds them. */
	private ModelInfo sparse = null;

	public ssvm() {
	}

	/** Takes the model's sizes, outcomes and weights. The ModelManager is only read. */
	public void loadModel(ModelManager manager) {
		final ModelInfo info = manager.getModel();
		n_pred_num = info.n_pred_num;
		hash_feature = info.hash_feature;
		outcome_vec = info.outcome_vec;
		outcome_map = info.outcome_map;
		n_outcome = outcome_vec.size();
		pred_vec = info.pred_vec;
		params = info.params;
		if (info.hash_feature == 2) {
			sparse = info;
			theta = new float[0];
			n_theta = n_pred_num * n_outcome + n_outcome * n_outcome;
		} else {
			sparse = null;
			theta = info.getTheta();
			n_theta = theta.length;
		}
		m_vec = new double[n_outcome * n_outcome];
		for (int k = 0; k < m_vec.length; k++)
			m_vec[k] = weight(n_pred_num * n_outcome + k);
	}

	/** Loads a model file with dense weights in theta, as the trainer needs them. */
	public void load_bin(String FileName) throws Exception {
		ModelManager manager = new ModelManager();
		manager.load_bin(FileName);
		loadModel(manager);
		if (sparse != null) {
			theta = new float[n_theta];
			for (int i = 0; i < n_theta; i++)
				theta[i] = sparse.getweight(i);
			sparse = null;
		}
	}

	/** 0 decodes exactly; n > 0 extends only the n best states of the previous position. */
	public void set_beam(int beam) {
		beam_size = beam;
	}

	private float weight(int fid) {
		return sparse != null ? sparse.getweight(fid) : theta[fid];
	}

	public int make_pid(String feature) {
		return (int) (CommonUtil.hash(feature) % n_pred_num);
	}

	/** The pid of the string whose running hash is prefix, followed by the chars that are not 0. */
	public int make_pid(int prefix, char... input) {
		int seed = prefix;
		for (char ch : input)
			if (ch != 0) seed = CommonUtil.PreHash(seed, ch);
		return (int) (CommonUtil.HashValue(seed) % n_pred_num);
	}

	/** The pid of the string whose running hash is prefix, followed by the strings in order. */
	public int make_pid(int prefix, String... input) {
		int seed = prefix;
		for (String s : input)
			seed = CommonUtil.PreHash(seed, s);
		return (int) (CommonUtil.HashValue(seed) % n_pred_num);
	}

	/** The weight index of feature pid with outcome oid, or -1 when a support-feature model has none. */
	protected int make_fid(int pid, int oid) {
		if (params.isEmpty()) return pid * n_outcome + oid;
		if (pid >= params.size()) return -1;
		for (pair<Short, Integer> p : params.get(pid))
			if (p.first == oid) return p.second;
		return -1;
	}

	/** Position scores r[n_outcome*i+j]; one spare row after the last position. */
	protected double[] make_R_matrix(List<Syllable> Sentence) {
		double[] r_vec = new double[(Sentence.size() + 1) * n_outcome];
		for (int i = 0; i < Sentence.size(); i++) {
			for (pair<Integer, Float> f : Sentence.get(i).featureList) {
				for (int j = 0; j < n_outcome; j++) {
					int fid = make_fid(f.first, j);
					if (fid >= 0) r_vec[n_outcome * i + j] += f.second * weight(fid);
				}
			}
		}
		return r_vec;
	}

	/** Copies the transition weights of theta into m_vec. */
	protected void make_M_matrix() {
		if (m_vec.length != n_outcome * n_outcome) m_vec = new double[n_outcome * n_outcome];
		final int base = n_pred_num * n_outcome;
		for (int k = 0; k < m_vec.length; k++)
			m_vec[k] = theta[base + k];
	}

	protected void make_M_matrix_eval() {
		make_M_matrix();
	}

	/**
	 * Appends the transition weights to the feature weights that load_event sized. Those of a
	 * loaded model (m_vec) are kept for the outcomes it had.
	 */
	protected void add_edge() {
		final int base = n_pred_num * n_outcome;
		float[] t = new float[base + n_outcome * n_outcome];
		System.arraycopy(theta, 0, t, 0, Math.min(base, theta.length));
		final int k = (int) Math.round(Math.sqrt(m_vec.length));
		for (int prev = 0; prev < k; prev++)
			for (int cur = 0; cur < k; cur++)
				t[base + n_outcome * prev + cur] = (float) m_vec[k * prev + cur];
		theta = t;
		n_theta = t.length;
	}

	/** Best label sequence under r_vec and m_vec; prob gets its score. */
	protected int[] viterbi(double[] r_vec, List<Syllable> Sentence, uDouble prob) {
		return viterbi(r_vec, Sentence.size(), prob);
	}

	private int[] viterbi(double[] r_vec, int size, uDouble prob) {
		int[] y_seq = new int[size];
		prob.set(0.0);
		if (size == 0 || n_outcome == 0) return y_seq;
		int[][] psi = new int[size][n_outcome];
		double[][] delta = new double[size][n_outcome];

		for (int j = 0; j < n_outcome; j++)
			delta[0][j] = r_vec[j];
		for (int i = 1; i < size; i++) {
			int[] beam_vec = null;
			if (beam_size > 0) {
				beam_vec = new int[Math.min(beam_size, n_outcome)];
				PQueue pqueue = new PQueue(beam_size);
				for (int k = 0; k < n_outcome; k++)
					pqueue.insertWithOverflow(new pair<Double, Integer>(delta[i - 1][k], k));
				for (int l = pqueue.size() - 1; l >= 0; l--)
					beam_vec[l] = pqueue.pop().second;
			}
			for (int j = 0; j < n_outcome; j++) {
				double max = 0;
				int max_k = -1;
				final int n = (beam_vec == null ? n_outcome : beam_vec.length);
				for (int b = 0; b < n; b++) {
					final int k = (beam_vec == null ? b : beam_vec[b]);
					double cur = delta[i - 1][k] + m_vec[n_outcome * k + j];
					if (max_k < 0 || cur > max) {
						max = cur;
						max_k = k;
					}
				}
				delta[i][j] = max + r_vec[n_outcome * i + j];
				psi[i][j] = max_k;
			}
		}

		int y = 0;
		for (int j = 1; j < n_outcome; j++)
			if (delta[size - 1][j] > delta[size - 1][y]) y = j;
		prob.set(delta[size - 1][y]);
		for (int i = size - 1; i >= 0; i--) {
			y_seq[i] = y;
			y = psi[i][y];
		}
		return y_seq;
	}

	/**
	 * Tags positions 0..size-1 of feat (each pid counts 1.0, pids below 0 are skipped), appends
	 * their labels to out and returns the score of the best sequence.
	 */
	public double eval(IntArrayList[] feat, int size, List<String> out) {
		double[] r_vec = new double[(size + 1) * n_outcome];
		for (int i = 0; i < size; i++) {
			for (int t = 0; t < feat[i].size(); t++) {
				final int pid = feat[i].get(t);
				if (pid < 0) continue;
				for (int j = 0; j < n_outcome; j++) {
					int fid = make_fid(pid, j);
					if (fid >= 0) r_vec[n_outcome * i + j] += weight(fid);
				}
			}
		}
		uDouble prob = new uDouble(0.0);
		int[] y_seq = viterbi(r_vec, size, prob);
		for (int i = 0; i < size; i++)
			out.add(outcome_vec.get(y_seq[i]));
		return prob.value;
	}

	/** Appends the labels of the best sequence (the outcome_vec strings themselves) to out. */
	public double eval(List<Syllable> Sentence, List<String> out) {
		uDouble prob = new uDouble(0.0);
		int[] y_seq = viterbi(make_R_matrix(Sentence), Sentence, prob);
		for (int i = 0; i < y_seq.length; i++)
			out.add(outcome_vec.get(y_seq[i]));
		return prob.value;
	}

	/** Labels one item on its own, without transitions. */
	public double eval_owps(Syllable item, StringBuilder label) {
		List<Syllable> one = new ArrayList<Syllable>();
		one.add(item);
		double[] r_vec = make_R_matrix(one);
		int best = 0;
		for (int j = 1; j < n_outcome; j++)
			if (r_vec[j] > r_vec[best]) best = j;
		label.append(outcome_vec.get(best));
		return r_vec[best];
	}

	/** Hamming loss: the positions whose label differs from the gold one. */
	protected double calculate_loss(List<Syllable> Sentence, int[] y_seq) {
		double loss = 0;
		for (int i = 0; i < Sentence.size(); i++)
			if (Sentence.get(i).outcome != y_seq[i]) loss++;
		return loss;
	}

	/** Features and transitions of the gold labels minus those of y_seq; zero entries dropped. */
	protected SingleVector make_diff_vector(List<Syllable> Sentence, int[] y_seq) {
		Map<Integer, Float> vect_map = new HashMap<Integer, Float>();
		final int base = n_pred_num * n_outcome;
		for (int i = 0; i < Sentence.size(); i++) {
			final int gold = Sentence.get(i).outcome;
			final int y = y_seq[i];
			if (gold != y) {
				for (pair<Integer, Float> f : Sentence.get(i).featureList) {
					add(vect_map, make_fid(f.first, gold), f.second);
					add(vect_map, make_fid(f.first, y), -f.second);
				}
			}
			if (i > 0) {
				add(vect_map, base + n_outcome * Sentence.get(i - 1).outcome + gold, 1.0f);
				add(vect_map, base + n_outcome * y_seq[i - 1] + y, -1.0f);
			}
		}
		SingleVector vect = new SingleVector();
		double norm = 0.0;
		for (Map.Entry<Integer, Float> e : vect_map.entrySet()) {
			if (e.getValue() != 0) {
				vect.vect.add(new pair<Integer, Float>(e.getKey(), e.getValue()));
				norm += e.getValue() * e.getValue();
			}
		}
		vect.twonorm_sq = norm;
		vect.factor = 1;
		return vect;
	}

	private static void add(Map<Integer, Float> vect_map, int fid, float val) {
		if (fid < 0) return;
		Float value = vect_map.get(fid);
		vect_map.put(fid, value == null ? val : value + val);
	}

	/** theta times the vector. */
	protected double calculate_cost(SingleVector vect) {
		double cost_sum = 0.0;
		for (pair<Integer, Float> p : vect.vect)
			cost_sum += p.second * theta[p.first];
		return cost_sum;
	}

	/** Prints the sizes, the outcomes, the transitions and every non-zero feature weight. */
	public void show_feature() {
		System.out.println("hash_feature=" + hash_feature + " n_pred_num=" + n_pred_num + " n_outcome=" + n_outcome
				+ " n_theta=" + n_theta);
		for (int j = 0; j < n_outcome; j++)
			System.out.println("outcome\t" + j + "\t" + outcome_vec.get(j));
		for (int k = 0; k < n_outcome; k++)
			for (int j = 0; j < n_outcome; j++)
				if (m_vec[n_outcome * k + j] != 0)
					System.out.println("edge\t" + outcome_vec.get(k) + "\t" + outcome_vec.get(j) + "\t" + m_vec[n_outcome * k + j]);
		for (int pid = 0; pid < n_pred_num; pid++) {
			for (int j = 0; j < n_outcome; j++) {
				int fid = make_fid(pid, j);
				if (fid < 0) continue;
				float w = weight(fid);
				if (w != 0)
					System.out.println((pid < pred_vec.size() ? pred_vec.get(pid) : Integer.toString(pid)) + "\t"
							+ outcome_vec.get(j) + "\t" + w);
			}
		}
	}
}
