/*
 * Trains a linear-chain structured SVM sequence labeller with Pegasos-style stochastic subgradient
 * steps, and evaluates and saves the result. The load methods read labelled text into in-memory or
 * file-backed sentence stores, hashing every feature into n_pred_num buckets and growing theta
 * whenever new outcomes appear, so they must run before train. In train_pegasos each pass shuffles
 * the sentences and cuts them into batches of buf; worker tasks run loss-augmented Viterbi per
 * sentence, and sentences with positive hinge loss feed one QP step that updates theta. Theta is
 * kept divided by the shared scale wscale, and scaling() folds that scale back in before testing
 * or saving.
 */
package com.calmetor.lea.core.train;

import com.calmetor.lea.core.resource.ModelInfo;
import com.calmetor.lea.core.resource.ModelManager;
import com.calmetor.lea.core.ssvm;
import com.calmetor.lea.core.train.dataHandle.FileBaseTrainData;
import com.calmetor.lea.core.train.dataHandle.MemoryBaseTrainData;
import com.calmetor.lea.core.train.dataHandle.TrainObject;
import com.calmetor.lea.util.CommonUtil;
import com.calmetor.lea.util.PQueue;
import com.calmetor.lea.util.data.SingleVector;
import com.calmetor.lea.util.data.Syllable;
import com.calmetor.lea.util.data.pair;
import com.calmetor.lea.util.data.uDouble;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class ssvm_train extends ssvm {
  /**
   * Charset for every training and test file read in this class.
   */
  private static final String encoding = "UTF-8";
  /**
   * Worker task reused across batches: init must store the sentence and current scale before each
   * submit, because call reads those fields on a pool thread and returns everything it found in a
   * fresh RunResultInfo.
   */
  protected final class ThreadRunPegasos implements Callable<RunResultInfo> {
    private List<Syllable> Sentence;
    private final int ThreadNum;
    /**
     * Copy of the outer wscale taken at submit time, so a task keeps the scale its batch started
     * with even if QP later shrinks the outer one.
     */
    double wscale;

    public ThreadRunPegasos(int ThreadNum) {
      this.ThreadNum = ThreadNum;
    }

    public void init(List<Syllable> Sentence, double wscale) {
      this.Sentence = Sentence;
      this.wscale = wscale;
    }

    /**
     * Runs loss-augmented decoding, then the loss of the chosen sequence and its
     * feature-difference vector; correct is the sentence length minus the integer part of the
     * loss, so the loss is treated as a count of mislabelled tokens.
     */
    public RunResultInfo call() throws Exception {
      RunResultInfo info = new RunResultInfo();
      info.ThreadNum = ThreadNum;

      final long t_viol = System.currentTimeMillis();
      final double[] r_vec = make_R_matrix(Sentence);
      final int[] y_seq = find_most_violated_constraint(r_vec, Sentence, wscale);
      info.time_viol = System.currentTimeMillis() - t_viol;

      final double cur_loss = calculate_loss(Sentence, y_seq);
      info.cur_loss = cur_loss;

      final long t_psi = System.currentTimeMillis();
      final SingleVector max_vect = make_diff_vector(Sentence, y_seq);
      info.time_psi = System.currentTimeMillis() - t_psi;

      final double cost_diff = calculate_cost(max_vect);
      // Theta holds true weights divided by wscale, so multiplying by wscale turns the score
      // difference into true-weight units, the same units as cur_loss.
      info.cost_diff = cost_diff * wscale;
      info.max_vect = max_vect;
      info.correct = Sentence.size() - (int) cur_loss;
      return info;
    }
  }

  /**
   * When true, the regularizer pulls the weights toward the copy of theta taken when training
   * starts instead of toward zero.
   */
  boolean domain_adaptation = false;
  /**
   * Number of pool threads and maximum number of queued futures; newFixedThreadPool and
   * ArrayBlockingQueue both reject 0, so it must be at least 1 before train_pegasos runs.
   */
  private int MaxThread = 4;
  public void setUseThread(int MaxThreadCount) {
    MaxThread = MaxThreadCount;
  }

  protected int old_n_theta = 0;
  /**
   * Holds the starting weights only during a domain-adaptation run; cleared when train_pegasos
   * ends.
   */
  protected float[] prior_theta = null;
  protected TrainObject train_data  = null;
  protected TrainObject test_data = null;
  protected int n_test_event;

  /**
   * Outcome count before the latest load, used to move existing weights into the enlarged theta.
   */
  protected int old_n_outcome = 0;

  // parameters for SSVM
  public double cost = 1.0;         // param: cost C
  /**
   * Batch size: sentences submitted per QP step, the capacity of work_set, and the divisor applied
   * to every update vector.
   */
  public int buf  = 100;            // param: buffer size
  protected double acc;
  /**
   * eps and rm_inactive are only printed in the start status of this class.
   */
  public double eps = 0.01;
  public int rm_inactive = 50;
  protected int default_oid = 0;

  public boolean skip_eval = false; // param: do not evaluate test data set if true.
  public int period = 0;            // param: evaluation period
  public double threshold = 0.001;  // param: stopping criteria of dcost
  public int iter = 100;            // param: maximum number of iterations
  // parameters for pegasos
  private double lambda;                            // reg. parameter
  /**
   * f is the primal objective of the current pass; the true weight vector is wscale times theta,
   * which lets QP shrink all weights by changing one number.
   */
  private double f = 0.0, wscale = 1.0, old_wscale = 1.0; // cost function
  /**
   * Sum of squared theta entries without the scale, so the true squared norm is wscale*wscale*obj.
   */
  private double obj = 0.0;                               // model size
  private double diff_obj = 0.0;                          // |w-w0|^2 / wscale^2 (domain adaptation)

  public String model_file;
  public int beam;
  /**
   * When positive, loading stops once this many sentences are stored.
   */
  public int train_num;   // param: number of training sentences
  public boolean verbose = false;
  public boolean binary = false;
  public boolean use_comment = false;
  public boolean owps_format = false;
  public boolean support_feature = false;
  public boolean general_feature = false;
  public boolean final_opt_check = false;
  public boolean useShuffle = true;

  /**
   * One entry per sentence boundary, holding the '#' lines collected before it; filled only when
   * use_comment is set.
   */
  protected ArrayList<String> train_data_comment = new ArrayList<String>();
  protected ArrayList<String> test_data_comment = new ArrayList<String>();

  protected int n_event = 0;
  protected int old_pred_vec_size;

  /**
   * Prints data and option sizes; the SVM line divides cost by the sentence count, so it needs
   * train_data loaded.
   */
  private void print_start_status(String estimate) {
    System.out.println("\nStarting " + estimate + " iterations...\n");
    System.out.println("Number of Sentences : " + train_data.size());
    print_start_status();
    System.out.println("Number of Parameters: " + n_theta);
    System.out.println("[Common] Support Feature: " + support_feature);
    System.out.println("[Common] General Feature: " + general_feature);
    System.out.println("[Common] Beam Search    : " + beam);
    System.out.println("[Common] OWPS format    : " + owps_format);
    System.out.println("[Common] Threshold      : " + threshold);
    if ("fsmo".equals(estimate) || "fsmo_joint".equals(estimate) || "fsmo_joint2".equals(estimate) || "pegasos".equals(estimate)) {
      System.out.println("[SVM] Cost:" + cost + " C/n:" + (cost / train_data.size()) + " eps:" + eps
          + " buf:" + buf + " rm_inactive:" + rm_inactive);
      System.out.println("[SVM] final_opt_check:" + final_opt_check);
    }
    System.out.flush();
  }

  /**
   * Placeholder that trains nothing and returns -1.
   */
  public double train_latent_ssvm() {
    return -1;
  }

  /**
   * add_edge runs before any estimator; the fsmo variants throw, and an unknown name ends the
   * process with status -1.
   */
  public void train(String estimate) {
    add_edge();
    print_start_status(estimate);
    if (estimate.equals("fsmo")) {
      train_fsmo();
    } else if (estimate.equals("fsmo_joint")) {
      train_fsmo_joint(true);
    } else if (estimate.equals("fsmo_joint2")) {
      train_fsmo_joint(false);
    } else if (estimate.equals("pegasos")) {
      train_pegasos();
    } else if (estimate.equals("latent")) {
      train_latent_ssvm();
    } else {
      System.out.println("!Error: " + estimate + " is not supported.");
      System.exit(-1);
    }
  }

  private double train_fsmo() {
    throw new RuntimeException("UnsupportedOperationException");

  }

  private double train_fsmo_joint(boolean use_gram) {
    throw new RuntimeException("UnsupportedOperationException");

  }

  /**
   * Per-sentence result sent from a worker to the collecting thread; ThreadNum tells which runner
   * is free again.
   */
  protected final class RunResultInfo {
    private long time_viol = 0;
    private long time_psi = 0;
    private int correct = 0;
    private int ThreadNum = 0;
    private double cur_loss = 0.0;
    private double cost_diff = 0.0;
    private SingleVector max_vect = null;
  }

  //pegaso alg.
  private ThreadRunPegasos[] tRunner;
  /**
   * Pool and bounded queue of pending futures that keep at most MaxThread sentences in flight per
   * batch.
   */
  private ThreadPoolExecutor workThreadPool;
  private BlockingQueue<Future<RunResultInfo>> DocumentQueue;

  /**
   * Runs up to iter passes; each pass shuffles, collects violated constraints batch by batch,
   * takes one QP step per batch, then updates the objective, may test, prints, and stops early
   * once dcost falls below threshold. Returns the total pass time in milliseconds.
   */
  private double train_pegasos() {
    // MaxThread + 1 runners: while MaxThread futures wait in the queue one more is being filled,
    // so a runner is reused only after its own result has been collected.
    tRunner = new ThreadRunPegasos[MaxThread + 1];
    for (int i = 0; i < tRunner.length; i++) {
      tRunner[i] = new ThreadRunPegasos(i);
    }
    workThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(MaxThread);
    DocumentQueue = new ArrayBlockingQueue<Future<RunResultInfo>>(MaxThread);

    int niter = 1;
    int CorrectTokenCount = 0, TotalTokenCount = 0;
    int argmax_count = 0;
    double totalTime = 0.0;
    double totalTime_QP = 0.0;
    double totalTime_VIOL = 0.0;
    double totalTime_PSI = 0.0;
    int BestIter = 0;

    if (domain_adaptation) {
      System.out.println("[Domain adaptation mode]");
      // Copies theta before any update; it must be read before the first QP call because the loop
      // changes theta in place.
      prior_theta = new float[n_theta];
      for (int i = 0; i < n_theta; i++) prior_theta[i] = theta[i];
    }

    if (MaxThread > 0) System.out.println("Number of threads: " + MaxThread);
    if (domain_adaptation) {
      System.out.println("iter primal_cost      |w|  |w-w0|  d(cost)   training acc.  training time");
      System.out.print("=========================================================================");
    } else {
      System.out.println("iter primal_cost      |w|   d(cost)   training acc.  training time");
      System.out.print("==================================================================");
    }
    System.out.flush();

    double TotalTrainSize = train_data.size();

    // Example: cost 1.0 gives lambda 1.0, and the first QP step uses eta = 1/(1*(2+0)) = 0.5.
    lambda = 1.0 / cost;
    double old_f;
    // Starts at 1.0 and is averaged with each pass's relative change; on pass one old_f is 0, so
    // the change is 1 and dcost stays (1+1)/2 = 1.
    double dcost = 1.0;
    double TotalTrainCount = 0.0;
    double BestAccuracy = 0.0;
    double TestAccuracy = 0.0;
    old_f = f = 0.0;
    wscale = 1.0;
    obj = 0.0;
    // Reused by every batch; only the first lossCount entries of work_set and loss are valid after
    // each collection.
    SingleVector work_set[] = new SingleVector[buf];
    double loss[] = new double[buf];

    while (niter <= iter) {
      long localTime_Iter = System.currentTimeMillis();

      TotalTokenCount = 0;
      CorrectTokenCount = 0;
      old_f = f;
      f = 0.0;
      System.err.print("r");
      if (useShuffle) train_data.Shuffle();
      System.err.print(".");

      int sent_i = 0;
      // CalculateLossLoopBufSize advances sent_i by buf even past the end, so the last batch may
      // be short and the loop ends once sent_i reaches the sentence count.
      while (sent_i < TotalTrainSize) {

        final int lossCount;
        // Called once per batch, before any worker of that batch is submitted, after the previous
        // batch's QP step has changed theta.
        make_M_matrix();
        CalLossInfo lossInfo = new CalLossInfo();
        sent_i = CalculateLossLoopBufSize(sent_i, TotalTrainSize, work_set, loss, lossInfo);

        argmax_count += lossInfo.ArgMaxCount;
        CorrectTokenCount += lossInfo.CorrectTokenCount;
        TotalTokenCount += lossInfo.TokenCount;
        totalTime_VIOL += lossInfo.TimeViol;
        totalTime_PSI += lossInfo.TimePsi;
        f += lossInfo.f;
        lossCount = lossInfo.lossCount;

        // Optimize primal of QP
        long localTime_QP = System.currentTimeMillis();
        // TotalTrainCount counts QP steps over all passes, not sentences, so the step size keeps
        // falling from pass to pass.
        QP(lossCount, work_set, TotalTrainCount);
        TotalTrainCount++;

        // ----- end Optimize QP ----
        totalTime_QP += System.currentTimeMillis() - localTime_QP;
      }     // ----- end for each X -----

      localTime_Iter = System.currentTimeMillis() - localTime_Iter;
      totalTime += localTime_Iter;

      // Must follow all batches of the pass, since it adds the regularizer to the hinge sum f
      // built up over them.
      dcost = CalObj(dcost, old_f) ;
      acc = (double) CorrectTokenCount / TotalTokenCount;
      // CorrectTokenCount is reused for the test tokens labelled correctly.
      CorrectTokenCount = 0;

      // With skip_eval false every pass is tested; otherwise only every tenth pass (period 0),
      // every period-th pass, the converged pass or the last pass.
      if (!skip_eval || (period == 0 && niter % 10 == 0) || (period > 0 && niter % period == 0)
              || dcost < threshold || niter == iter) {
        CorrectTokenCount = CheckTestData(CorrectTokenCount);
      }

      // Percentage of test tokens labelled correctly, using the token count recorded when the test
      // set was loaded.
      TestAccuracy = (test_data == null || test_data.size() <= 0) ? 0.0 : (100.0 * CorrectTokenCount / n_test_event);

      if (TestAccuracy > BestAccuracy) {
        BestAccuracy = TestAccuracy;
        BestIter = niter;
      }

      PrintMiddleStatus(niter, diff_obj, dcost, totalTime, localTime_Iter, TestAccuracy, CorrectTokenCount);
      if (dcost < threshold) {
        System.out.println("\nTraining terminats succesfully in " + (totalTime / 1000.0) + " seconds");
        break;
      }
      // Saves a snapshot at pass period and afterwards whenever the newest test accuracy equals
      // the best; scaling must come first because save_bin writes theta as stored.
      if ((period > 0) && (niter < iter) && (niter == period || (BestAccuracy == TestAccuracy && niter > period))) {
        scaling();
        TempSave(niter);
      }
      niter++;
    }     // ----- end for main -----

    // Folds the pending scale into theta so the caller can save or predict with plain weights.
    scaling();
    PrintFinalStatus(niter, totalTime, totalTime_VIOL, totalTime_PSI, totalTime_QP, argmax_count, BestAccuracy,
            BestIter);

    if (domain_adaptation) prior_theta = null;
    // Pool threads are released only here; a second train call builds a new pool and runners.
    workThreadPool.shutdown();

    return totalTime;
  }   // ----- end method -----

  private void PrintFinalStatus(int niter, double totalTime, double totalTime_VIOL, double totalTime_PSI,
                                double totalTime_QP, int argmax_count, double BestAccuracy, int BestIter) {
    if (niter > iter) {
      System.out.print("\nMaximum numbers of " + iter + " iterations reached in " + (totalTime / 1000.0) + " seconds");
    }
    // Violation and psi times are summed over worker tasks that ran in parallel, so dividing by
    // the thread count gives a rough share of wall time.
    totalTime_VIOL /= MaxThread;
    totalTime_PSI /= MaxThread;
    System.out.print("\nBest acc: " + BestAccuracy + " % at " + BestIter);
    System.out.print("\nRuntime(%): SGD=" + (100.0 * totalTime_QP / totalTime) + " " + "Argmax="
            + (100.0 * totalTime_VIOL / totalTime));
    System.out.println(" psi=" + (100.0 * totalTime_PSI / totalTime) + " others="
            + (100.0 * (totalTime - totalTime_QP - totalTime_VIOL - totalTime_PSI) / totalTime));
    System.out.println("Number of calls to 'find_most_violated_constraint': " + argmax_count);
  }

  /**
   * Printed norms multiply the stored sums by wscale*wscale to report true-weight values; cost*f
   * is the primal cost.
   */
  private void PrintMiddleStatus(int niter, double diff_obj, double dcost, double totalTime, long localTime_Iter,
                                 double TestAccuracy, int CorrectTokenCount) {
    if (domain_adaptation) {
      System.out.print("\n " + niter + "  " + (cost * f) + " " + Math.sqrt(wscale * wscale * obj) + " "
              + Math.sqrt(wscale * wscale * diff_obj) + " " + dcost + " " + (acc * 100.) + "% " + TestAccuracy + "% "
              + (localTime_Iter / 1000) + " " + (totalTime / 1000.) + " ");
    } else {
      System.out.print("\n " + niter + " " + (cost * f) + " " + Math.sqrt(wscale * wscale * obj) + " " + dcost + " "
              + (acc * 100.) + "% " + TestAccuracy + "% " + (localTime_Iter / 1000) + " " + (totalTime / 1000.) + " ");
    }
    // print_status is a no-op in this class and runs only when some test token was labelled
    // correctly.
    if (CorrectTokenCount > 0) print_status();
  }

  protected void print_status() {

  }

  /**
   * Writes to model_file.niter, for example model.5 after pass 5; prints done even when no model
   * file is set and nothing was saved.
   */
  private void TempSave(int niter) { // for temporal saving model file
    StringBuilder temp = new StringBuilder();
    if (model_file != null && !model_file.isEmpty()) {
      System.out.print("model saving to " + model_file + "." + niter + " ... ");
      temp.append(model_file);
      temp.append(".");
      temp.append(Integer.toString(niter));
      save_bin(temp.toString());
    }
    System.out.println("done.");
  }

  /**
   * Copies the trained fields into a ModelInfo and writes it via ModelManager; theta is written as
   * stored, so a pending wscale must be folded in first with scaling().
   */
  public void save_bin(String FileName) {

    ModelInfo mInfo = new ModelInfo();
    mInfo.n_pred_num = this.n_pred_num;
    mInfo.outcome_vec = this.outcome_vec;
    mInfo.pred_vec = this.pred_vec;
    mInfo.support_feature = this.support_feature;
    mInfo.params = this.params;
    mInfo.initTheta(theta, null, null);
    mInfo.hash_feature = this.hash_feature;

    ModelManager.save_bin(mInfo, FileName);
  }

  private void scaling() {
    // Nothing is pending when the scale is at least 1; otherwise, for example, wscale 0.5 turns
    // theta entry 4 into 2 and obj is multiplied by 0.25.
    if (wscale >= 1.0) return;
    System.err.print("s");
    for (int i = 0; i < n_theta; i++)
      if (theta[i] != 0) theta[i] *= wscale;
    obj *= wscale * wscale;
    wscale = 1.0;
  }

  /**
   * Adds the regularizer to the pass's hinge sum and averages the relative cost change into dcost;
   * e.g. dcost 0.2, old_f 10, f 9 gives (0.2 + 0.1)/2 = 0.15.
   */
  private double CalObj(double dcost, double old_f) { // adds the regularizer to f and updates the relative cost change
    if (domain_adaptation) {
      // In domain mode QP does not maintain obj, so both sums are rebuilt here; prior_theta/wscale
      // expresses the prior in stored units, making wscale*wscale*diff_obj equal to the true
      // squared distance from the prior.
      obj = 0.0;
      diff_obj = 0.0;
      for (int i = 0; i < n_theta; i++) {
        obj += theta[i] * theta[i];
        diff_obj +=  (theta[i] - prior_theta[i]/wscale)*(theta[i] - prior_theta[i]/wscale);
      }
    }

    if (domain_adaptation)
      f += 0.5 * lambda * (wscale * wscale * diff_obj);
    else
      f += 0.5 * lambda * (wscale * wscale * obj);
    dcost = (dcost + Math.abs(old_f - f) / Math.max(old_f, f)) / 2;
    return dcost;
  }

  /**
   * Totals from one batch, filled only by the collecting thread.
   */
  protected class CalLossInfo {
    public int TokenCount = 0;
    public int CorrectTokenCount = 0;
    public int ArgMaxCount = 0;
    public double TimeViol = 0.0;
    public double TimePsi = 0.0;
    public int lossCount = 0;
    public double f;
  }

  /**
   * Submits up to buf sentences starting at sent_i, keeps at most MaxThread futures queued, and
   * collects results oldest first; only sentences with positive hinge loss land in work_set.
   * Returns the advanced index; e.g. 250 sentences with buf 100 make the third call start at 200,
   * process 50 and return 300.
   */
  private int CalculateLossLoopBufSize(int sent_i, double TotalTrainSize, SingleVector[] work_set, double[] loss,
                                       CalLossInfo Result) {
    int donePrvThreadNum = -1;
    int lossCount = 0;
    try {
      for (int i = 0; i < buf; i++) {
        boolean skip = false;
        // The post-increment runs for every slot, so after the data ends sent_i still grows by one
        // per remaining slot.
        if (sent_i++ >= TotalTrainSize) skip = true;

        if ((!skip)) {
          // Shuffleget is given sent_i - 1, the index before the increment, so sentence indices
          // run 0, 1, 2 and so on.
          final List<Syllable> Sentence = train_data.Shuffleget(sent_i - 1);
          Result.TokenCount += Sentence.size();
          Result.ArgMaxCount++;

          int tnum;
          // Until the first result is collected runners are used in order; afterwards the runner
          // whose result was just read is reused.
          if (donePrvThreadNum == -1)
            tnum = i % (MaxThread + 1);
          else
            tnum = donePrvThreadNum;

          tRunner[tnum].init(Sentence, wscale);
          Future<RunResultInfo> result = workThreadPool.submit(tRunner[tnum]);
          // A full queue means MaxThread tasks are pending, so the oldest future is taken and get
          // blocks until it is done.
          if (DocumentQueue.size() == MaxThread) {
            final RunResultInfo info = DocumentQueue.poll().get();

            synchronized (DocumentQueue) {
              donePrvThreadNum = info.ThreadNum;
              Result.CorrectTokenCount += info.correct;
              Result.TimeViol += info.time_viol;
              Result.TimePsi += info.time_psi;

              // Hinge value: loss of the chosen sequence minus its true score margin; only
              // positive values are kept as violated constraints.
              double H_y = info.cur_loss - info.cost_diff;
              if (Double.isInfinite(H_y))
                System.out.println("H_y=" + H_y + " cur_loss=" + info.cur_loss + " cost_diff=" + info.cost_diff);

              if (H_y > 0) {
                work_set[lossCount] = info.max_vect;
                loss[lossCount] = H_y;
                // Divided by the sentence count so that f over a whole pass is the mean hinge
                // loss.
                Result.f += H_y / TotalTrainSize;
                lossCount++;
              }
            }
          }

          // Never blocks: the queue was either below capacity or just lost its oldest entry.
          DocumentQueue.put(result);
        }
      }
      // Drains the futures left after the last slot, so every submitted sentence is counted before
      // QP runs.
      while (DocumentQueue.size() > 0) {
        final RunResultInfo info = DocumentQueue.poll().get();

        synchronized (DocumentQueue) {
          Result.CorrectTokenCount += info.correct;
          Result.TimeViol += info.time_viol;
          Result.TimePsi += info.time_psi;

          double H_y = info.cur_loss - info.cost_diff;
          donePrvThreadNum = info.ThreadNum;
          if (Double.isInfinite(H_y))
            System.out.println("H_y=" + H_y + " cur_loss=" + info.cur_loss + " cost_diff=" + info.cost_diff);

          if (H_y > 0) {
            work_set[lossCount] = info.max_vect;
            loss[lossCount] = H_y;
            Result.f += H_y / TotalTrainSize;
            lossCount++;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    Result.lossCount = lossCount;
    return sent_i;
  }

  /**
   * One Pegasos step: eta = 1/(lambda*(2+t)) and the shrink factor s = 1 - eta*lambda are applied
   * lazily by multiplying wscale; e.g. lambda 1, t 0 gives eta 0.5 and halves wscale. Each
   * violated vector is then added, divided by wscale so that after rescaling it contributes
   * eta*factor/buf to the true weights.
   */
  private void QP(int lossCount, SingleVector[] work_set, double TotalTrainCount) {
    double eta = 1.0 / (lambda * (2 + TotalTrainCount));
    if (eta * lambda > 0.9) {
      System.err.print("e");
      eta = 0.9 / lambda;
    }
    double s = 1.0 - eta * lambda;
    if (s > 0) {
      old_wscale = wscale;
      wscale *= s;
    }
    for (int i = 0; i < lossCount; i++) {
      SingleVector max_vect = work_set[i];
      // Dividing by the new wscale converts a true-weight change into stored units; the vector's
      // own factor and the batch size buf also scale the step.
      double factor = (1.0 / wscale) * eta * max_vect.factor / buf;

      for (int k = 0; k < max_vect.vect.size(); k++) {
        int fid = (max_vect.vect.get(k)).first;
        double val = (max_vect.vect.get(k)).second;

        double old_theta = theta[fid];
        theta[fid] += factor * val;
        // Keeps obj equal to the squared sum of stored theta by swapping each changed entry's old
        // square for its new one.
        if (!domain_adaptation){
        obj -= old_theta * old_theta;
        obj += theta[fid] * theta[fid];
        }
      }
    }
    if (domain_adaptation) {
      // Adds eta*lambda times the prior in true units, so shrinking pulls the weights toward the
      // prior instead of toward zero.
      double factor = (1.0 / wscale) * eta * lambda;
      for (int i = 0; i < n_theta; i++) theta[i] += factor * prior_theta[i];
    }
    // Once wscale drops below 1e-7 it is folded into theta and reset to 1, keeping later 1/wscale
    // factors from growing without bound.
    if (wscale < 1e-7) {
      System.err.print("s");
      for (int i = 0; i < n_theta; i++)
        if (theta[i] != 0) theta[i] *= wscale;
      if (!domain_adaptation) obj *= wscale * wscale;
      wscale = 1.0;
      System.err.print(".");
    }
  }

  /**
   * Adds to the passed count the test tokens whose Viterbi label matches the gold outcome; scaling
   * runs first so decoding sees true weights, and it still runs when there is no test set, in
   * which case 0 is returned.
   */
  private int CheckTestData(int CorrectTokenCount) {
    scaling();
    make_M_matrix();
    if (test_data == null) return 0;
    for (int i = 0; i < test_data.size(); i++) {
      final List<Syllable> Sentence = test_data.get(i);
      final double[] r_vec = make_R_matrix(Sentence);
      final uDouble prob = new uDouble(0.0);
      final int[] y_seq = viterbi(r_vec, Sentence, prob);

      for (int j = 0; j < Sentence.size(); j++) {
        if (Sentence.get(j).outcome == y_seq[j]) CorrectTokenCount++;
      }
    }
    return CorrectTokenCount;
  }

  // arguments: r_vec, etc
  // return: sequence of outcome ids
  private int[] find_most_violated_constraint(double[] r_vec, List<Syllable> Sentence, double wscale) {
    int j, k, max_k, l, answer;
    double one_loss, max, cur_loss, tVal, cur;
    boolean isLast;

    // One row per token plus a closing row; delta holds the best score per row and label, psi the
    // chosen previous label.
    int m_vec_size = Sentence.size() + 1;
    int[] y_seq = new int[m_vec_size - 1];
    int[][] psi = new int[m_vec_size][n_outcome];
    double[][] delta = new double[m_vec_size][n_outcome];

    for (int i = 0; i < m_vec_size; i++) {
      isLast = ((i + 1) == m_vec_size);
      answer = (isLast ? default_oid : Sentence.get(i).outcome);
      one_loss = 1.0 / wscale;

      int beam_vec[] = null;
      // With beam set, only the best of the previous row's scores kept by PQueue are tried as
      // predecessors, cutting each cell from n_outcome to beam candidates.
      if (i > 0 && beam > 0) {
        beam_vec = new int[beam];
        PQueue pqueue = new PQueue(beam);
        for (k = 0; k < n_outcome; k++) { // beam search
          pqueue.insertWithOverflow(new pair<Double, Integer>(delta[i - 1][k], k));
        }
        for (l = pqueue.size() - 1; l >= 0; l--) {
          beam_vec[l] = pqueue.pop().second;
        }
      }

      for (j = 0; j < n_outcome; j++) {
        max = -1.0e15;
        max_k = -1;

        // No loss is added in the closing row, since there is no gold label there.
        cur_loss = (isLast ? 0 : (j == answer ? 0 : one_loss));
        tVal = cur_loss + r_vec[n_outcome * i + j];

        if (i > 0) {
          if (beam == 0) {
            for (k = 0; k < n_outcome; k++) {
              // In the closing row only the previous score counts, so every label in that row gets
              // the same best predecessor.
              cur = (isLast ? delta[i - 1][k]
                      : (delta[i - 1][k] + m_vec[n_outcome * k + j] + tVal + 0));
              // The first candidate is always taken, so a predecessor is chosen even when every
              // score is below the -1e15 start value.
              if (k == 0 || cur > max) {
                max = cur;
                max_k = k;
              }
            }
          } else {
            for (k = 0; k < beam_vec.length; k++) {
              final int idx = beam_vec[k];
              cur = (isLast ? delta[i - 1][idx]
                      : (delta[i - 1][idx] + m_vec[n_outcome * idx + j] + tVal + 0));
              if (k == 0 || cur > max) {
                max = cur;
                max_k = idx;
              }
            }
          }

        } else {
          // The first token has no previous label: its score is its own loss plus r_vec, and
          // default_oid is stored as the backpointer.
          max = tVal;
          max_k = default_oid;
        }

        // Only reached when no candidate was tried, which ends the process.
        if (max_k < 0) {
          System.out.println("Error: find_most_violated_constraint");
          System.exit(-1);
        }

        delta[i][j] = max;
        psi[i][j] = max_k;
      }
    }

    // find the best sequence
    int y;
    // Backtracking starts from default_oid in the closing row; e.g. two tokens give y_seq[1] =
    // psi[2][default_oid] and then y_seq[0] = psi[1][y_seq[1]].
    int prev_y = default_oid;
    for (int i = m_vec_size - 1; i >= 1; i--) {
      y = psi[i][prev_y];
      y_seq[i - 1] = y;
      prev_y = y;
    }

    return y_seq;
  }    // ----- end method find_most_violated_constraint -----

  public int predict_nbest(BufferedWriter f, int nbest) {
    throw new RuntimeException("UnsupportedOperationException");
  }
// ----- end method -----

  public int predict_owps(BufferedWriter f) throws Exception {
    // Each test sentence must hold one syllable, and the process ends otherwise; writes the
    // predicted label, a tab and the gold label, with gold ids outside the known outcomes written
    // as **UNK** and never counted correct. Tokens per msec uses integer division.
    int correct = 0, total = 0;

    long time = System.currentTimeMillis();

    for (int i = 0; i < test_data.size(); i++) {
      final List<Syllable> sent = test_data.get(i);
      final StringBuilder label = new StringBuilder();

      eval_owps(sent.get(0), label);

      if (use_comment) {
        final String comment = test_data_comment.get(i);
        if (comment.length() > 0) {
          f.write(test_data_comment.get(i));
          f.write("\n");
        }
      }

      for (int j = 0; j < sent.size(); j++) {
        if (j >= 1) {
          System.err.println("OWPS Error: sent_size != 1 : " + sent.size());
          System.exit(-1);
        }
        final int ans = sent.get(j).outcome;
        if (!(ans < 0 || ans >= n_outcome)) {
          f.write(label.toString());
          f.write('\t');
          f.write(outcome_vec.get(ans));
          f.write('\n');
        } else {
          f.write(label.toString());
          f.write('\t');
          f.write("**UNK**");
          f.write('\n');
        }
        total++;
        if (!(ans < 0 || ans >= n_outcome) && outcome_vec.get(ans).equals(label.toString())) ++correct;
      }
    }
    System.out.println("Accuracy: " + (100.0 * correct / total) + "%" + "\t(" + correct + "/" + total + ")");

    long elapsed = Math.max(1, System.currentTimeMillis() - time);
    System.out.println(elapsed + " msec, " + (n_test_event / elapsed) + " tokens per msec (" + n_test_event + " / "
            + elapsed + ")");
    return correct;
  }

  /**
   * Writes one line per token with the prediction from eval and the gold label, and a blank line
   * after each sentence; comments are taken in order by a separate counter.
   */
  public int predict(BufferedWriter f) throws Exception {
    int correct = 0, total = 0;
    int sent_i = 0;

    make_M_matrix_eval();

    f.write("# output answer");
    f.write("\n");
    long time = System.currentTimeMillis();
    for (int i = 0; i < test_data.size(); i++) {
      final List<Syllable> sent = test_data.get(i);
      final List<String> label = new ArrayList<String>();
      eval(sent, label);

      if (use_comment) f.write(test_data_comment.get(sent_i++) + "\n");
      for (int j = 0; j < sent.size(); j++) {
        final int ans = sent.get(j).outcome;
        // Gold ids at or past the outcome list size come from labels not seen in training; they
        // are printed as errors and left out of total.
        if (ans < outcome_vec.size()) {
          f.write(label.get(j) + "\t" + outcome_vec.get(ans) + "\n");
        } else {
          System.out.println("Error " + i + ":" + j + "... ans=" + ans + ", sent.get(j).outcome="
                  + sent.get(j).outcome);
          System.out.println(outcome_vec);
          System.out.println(label);
          System.out.println(sent);
          continue;
        }
        total++;
        if (outcome_vec.get(ans) == label.get(j)) ++correct;
      }
      f.write("\n");
    }
    System.out.println("Accuracy: " + (100.0 * correct / total) + "%" + "\t(" + correct + "/" + total + ")");
    long elapsed = Math.max(1, System.currentTimeMillis() - time);
    System.out.println(elapsed + " msec, " + (n_test_event / elapsed) + " tokens per msec (" + n_test_event + " / "
            + elapsed + ")");
    return correct;
  }

  /**
   * Lets the caller pick the random source used for the shuffle.
   */
  public void random_shuffle_train_data(Random rnd) {
    train_data.Shuffle(rnd);
  }    // ----- end method random_shuffle_train_data -----

  /**
   * Sizes gathered by the load methods; pred_vec must be set before this runs.
   */
  protected void print_start_status() {
    System.out.println("Number of Words     : " + n_event);
    System.out.println("Number of Predicates: " + pred_vec.size());
    System.out.println("Number of Outcomes  : " + n_outcome);
  }

  //arguments: file name
  //return :none
  public void load_event(String file, boolean useFile) throws Exception {
    // useFile chooses the .dat file-backed store over the in-memory list; both paths parse the
    // same format.
    if (useFile)
      load_event_fileBase(file);
    else
      load_event(file);
  }

  // arguments: file name
  // return: none
  public void load_test_event(String file, boolean useFile) throws Exception {
    // Same choice as load_event, for the test set.
    if (useFile) {
      load_test_event_fileBase(file);
    } else
      load_test_event(file);
  }

  /**
   * Reads lines where a blank line ends a sentence, '#' lines are comments, the first token is the
   * outcome and the rest are features hashed into n_pred_num buckets. Sentences go to file+".dat",
   * new outcomes join the outcome map, and theta is enlarged afterwards to fit them.
   */
  private void load_event_fileBase(String file) throws Exception {
    String tmp_file = file + ".dat";
    FileBaseTrainData TrainData = new FileBaseTrainData(new File(tmp_file));

    StringBuilder Comment = new StringBuilder();
    int count = 0;
    int oid;
    Integer known_oid;
    // Sizes before this load, kept so earlier weights can be moved and new predicates told apart.
    old_n_theta = n_theta;
    old_pred_vec_size = pred_vec.size();

    BufferedReader f = null;
    f = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));

    // The file is opened before this check, so it is closed before throwing.
    if (support_feature) {
      if (f != null) f.close();
      throw new RuntimeException("Support feature mode is not avalable!");
    }
    ArrayList<Syllable> Sentence = new ArrayList<Syllable>();
    ArrayList<pair<Integer, Float>> featureList = new ArrayList<pair<Integer, Float>>();
    String line = null;
    while ((line = f.readLine()) != null) {
      if (line.length() == 0) {
        if (use_comment) {
          train_data_comment.add(Comment.toString());
          Comment.setLength(0);
        }
        if (!owps_format) {
          // Empty sentences from repeated blank lines are dropped here, unlike in the in-memory
          // loader.
          if (Sentence.size() > 0) TrainData.set(Sentence);
          Sentence = new ArrayList<Syllable>();
          // Checked only at sentence boundaries, so the stored count reaches train_num exactly.
          if (train_num > 0 && train_num <= TrainData.size()) {
            // 사용자가 지정한 문장 숫자에 다다르면,
            // 중지
            break;
          }
        }
        continue;
      } else if (line.charAt(0) == '#') {
        if (use_comment) {
          if (Comment.length() > 0) Comment.append("\n");
          Comment.append(line);
        }
        continue;
      }

      // Splits on each single space or tab.
      final String[] sp = line.split(" |\t");      // sp[0]: outcome, sp[1]~: features
      int it = 0;
      // An unseen outcome gets the next id; a known id whose name differs means the map and list
      // disagree, and the process ends with -2.
      known_oid = outcome_map.get(sp[it]);
      if (known_oid == null) {
        oid = outcome_vec.size();
        outcome_map.put(sp[it], oid);
        outcome_vec.add(sp[it]);
        if (verbose) System.out.println("New outcome: " + sp[it]);
      } else {
        oid = known_oid;
        if (!outcome_vec.get(oid).equals(sp[it])) {
          System.out.println("oid= " + oid + " : " + outcome_vec.get(oid) + " != " + sp[it]);
          System.exit(-2);
        }
      }

      final Syllable eumjul = new Syllable();
      eumjul.outcome = oid;
      ++it;

      featureList = new ArrayList<pair<Integer, Float>>();
      for (; it != sp.length; it++) {
        String fi = sp[it];
        // Tokens containing qid: are skipped and never become features.
        if (fi.indexOf("qid:") > -1) continue;
        else {
          float fval = 1.0f;
          // Only with general_feature set, name:value is split at ':'; e.g. w=a:0.5 becomes
          // feature w=a with value 0.5, and without the option the whole token counts with value
          // 1.
          if (general_feature && fi.indexOf(":") > -1) {    // feature with value: name:value
            final String[] p = fi.split(":");
            fi = p[0];
            fval = Float.parseFloat(p[1]);
          }
          // Different feature names can hash to the same bucket and then share weights.
          final int pid = (int) (CommonUtil.hash(fi) % n_pred_num);
          final pair<Integer, Float> feature = new pair<Integer, Float>(pid, fval);
          featureList.add(feature);
        }
      }
      eumjul.featureList = featureList;

      Sentence.add(eumjul);

      // In OWPS format every line is a complete one-token sentence.
      if (owps_format) {
        if (Sentence.size() > 0) TrainData.set(Sentence);
        Sentence = new ArrayList<Syllable>();
        if (use_comment) {
          train_data_comment.add(Comment.toString());
          Comment.setLength(0);
        }
      }
      count++;
      if (count % 10000 == 0) {
        System.out.print(".");
        if (count % 100000 == 0) System.out.print(" ");
        if (count % 500000 == 0) System.out.println("\t" + count);
      }
    }        // ---- end while ----
    f.close();

    // Stores a last sentence not followed by a blank line.
    if (Sentence.size() > 0) {
      if (Sentence.size() > 0) TrainData.set(Sentence);
      if (use_comment) {
        train_data_comment.add(Comment.toString());
        Comment.setLength(0);
      }
    }

    // Accumulates over loads, while the outcome count is reread from the outcome list.
    n_event += count;
    old_n_outcome = n_outcome;
    n_outcome = outcome_vec.size();
    // One weight per bucket and outcome. theta is reallocated after every load, sized for all
    // outcomes seen so far; the weights of a loaded prior model (--domain) are moved into it.
    n_theta = n_pred_num * n_outcome;
    System.out.println("\n theta allocated: " + n_theta + " ... ");
    float[] prior = theta;
    theta = new float[n_theta];
    // Moves each old weight from pid*old_n_outcome+o to pid*n_outcome+o; e.g. old 2, new 3
    // outcomes: old index 5 (pid 2, outcome 1) lands at 7. With no earlier outcomes the loop runs
    // zero times.
    for (int i = 0; i < n_pred_num * old_n_outcome; i++) theta[i / old_n_outcome * n_outcome + i % old_n_outcome] = prior[i];

    // flip is called after the last set and before the store is used.
    TrainData.flip();
    train_data = TrainData;

    System.out.println("Done.");
  }

  // arguments: file name
  // return: none
  private void load_event(String file) throws Exception {
    ArrayList<ArrayList<Syllable>> TrainData = new ArrayList<ArrayList<Syllable>>();

    StringBuilder Comment = new StringBuilder();
    int count = 0;
    int oid;
    Integer known_oid;
    old_n_theta = n_theta;
    old_pred_vec_size = pred_vec.size();

    BufferedReader f = null;
    f = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));

    if (support_feature) {
      if (f != null) f.close();
      throw new RuntimeException("Support feature mode is not avalable!");
    }
    ArrayList<Syllable> Sentence = new ArrayList<Syllable>();
    ArrayList<pair<Integer, Float>> featureList = new ArrayList<pair<Integer, Float>>();
    String line = null;
    while ((line = f.readLine()) != null) {
      if (line.length() == 0) {
        if (use_comment) {
          train_data_comment.add(Comment.toString());
          Comment.setLength(0);
        }
        if (!owps_format) {
          // Added even when empty, so repeated blank lines store empty sentences that also count
          // toward train_num.
          TrainData.add(Sentence);
          Sentence = new ArrayList<Syllable>();
          if (train_num > 0 && train_num <= TrainData.size()) {
            // 사용자가 지정한 문장 숫자에 다다르면,
            // 중지
            break;
          }
        }
        continue;
      } else if (line.charAt(0) == '#') {
        if (use_comment) {
          if (Comment.length() > 0) Comment.append("\n");
          Comment.append(line);
        }
        continue;
      }

      final String[] sp = line.split(" |\t");      // sp[0]: outcome, sp[1]~: features
      int it = 0;
      known_oid = outcome_map.get(sp[it]);
      if (known_oid == null) {
        oid = outcome_vec.size();
        outcome_map.put(sp[it], oid);
        outcome_vec.add(sp[it]);
        if (verbose) System.out.println("New outcome: " + sp[it]);
      } else {
        oid = known_oid;
        if (!outcome_vec.get(oid).equals(sp[it])) {
          System.out.println("oid= " + oid + " : " + outcome_vec.get(oid) + " != " + sp[it]);
          System.exit(-2);
        }
      }

      final Syllable eumjul = new Syllable();
      eumjul.outcome = oid;
      ++it;

      featureList = new ArrayList<pair<Integer, Float>>();
      for (; it != sp.length; it++) {
        String fi = sp[it];
        if (fi.indexOf("qid:") > -1) continue;
        else {
          float fval = 1.0f;
          if (general_feature && fi.indexOf(":") > -1) {    // feature with value: name:value
            final String[] p = fi.split(":");
            fi = p[0];
            fval = Float.parseFloat(p[1]);
          }
          final int pid = (int) (CommonUtil.hash(fi) % n_pred_num);
          final pair<Integer, Float> feature = new pair<Integer, Float>(pid, fval);
          featureList.add(feature);
        }
      }
      eumjul.featureList = featureList;

      Sentence.add(eumjul);

      if (owps_format) {
        TrainData.add(Sentence);
        Sentence = new ArrayList<Syllable>();
        if (use_comment) {
          train_data_comment.add(Comment.toString());
          Comment.setLength(0);
        }
      }
      count++;
      if (count % 10000 == 0) {
        System.out.print(".");
        if (count % 100000 == 0) System.out.print(" ");
        if (count % 500000 == 0) System.out.println("\t" + count);
      }
    }        // ---- end while ----
    f.close();

    if (Sentence.size() > 0) {
      TrainData.add(Sentence);
      if (use_comment) {
        train_data_comment.add(Comment.toString());
        Comment.setLength(0);
      }
    }

    n_event += count;
    old_n_outcome = n_outcome;
    n_outcome = outcome_vec.size();
    n_theta = n_pred_num * n_outcome;
    System.out.println("\n theta allocated: " + n_theta + " ... ");
    float[] prior = theta;
    theta = new float[n_theta];
    for (int i = 0; i < n_pred_num * old_n_outcome; i++) theta[i / old_n_outcome * n_outcome + i % old_n_outcome] = prior[i];

    train_data = new MemoryBaseTrainData(TrainData);

    // Only asks the JVM to collect the parse garbage.
    System.gc();
    System.out.println("Done.");
  }

  // arguments: file name
  // return: none
  private void load_test_event_fileBase(String file) throws Exception {
    String tmpFile = file + ".dat";
    FileBaseTrainData TestData = new FileBaseTrainData(new File(tmpFile));
    StringBuilder Comment = new StringBuilder();
    int count = 0;
    int oid;
    Integer known_oid;

    BufferedReader f = null;
    f = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));

    ArrayList<Syllable> Sentence = new ArrayList<Syllable>();
    ArrayList<pair<Integer, Float>> featureList = new ArrayList<pair<Integer, Float>>();
    String line = null;
    while ((line = f.readLine()) != null) {
      if (line.length() == 0) {
        if (!owps_format) {
          if (Sentence.size() > 0) TestData.set(Sentence);
          Sentence = new ArrayList<Syllable>();
        }
        if (use_comment) {
          test_data_comment.add(Comment.toString());
          Comment.setLength(0);
        }
        continue;
      } else if (line.charAt(0) == '#') {
        if (use_comment) {
          if (Comment.length() > 0) Comment.append("\n");
          Comment.append(line);
        }
        continue;
      }

      final String[] sp = line.split(" |\t");      // sp[0]: outcome, sp[1]~: features
      int it = 0;
      known_oid = outcome_map.get(sp[it]);
      if (known_oid == null) {
        // Unseen gold labels are mapped to id 0 and the raw line is printed.
        oid = 0;
        System.out.println(line);
      } else {
        oid = known_oid;
        // A name mismatch is only reported here; the test load keeps going.
        if (!outcome_vec.get(oid).equals(sp[it])) System.out.println("oid=" + oid + " : " + outcome_vec.get(oid)
                + " != " + sp[it]);
      }

      final Syllable eumjul = new Syllable();
      eumjul.outcome = oid;
      ++it;

      featureList = new ArrayList<pair<Integer, Float>>();
      for (; it < sp.length; it++) {
        String fi = sp[it];
        if (fi.indexOf("qid:") > -1) continue;
        float fval = 1.0f;
        if (general_feature && fi.indexOf(":") > -1) {    // feature with value: name:value
          final String[] p = fi.split(":");
          fi = p[0];
          fval = Float.parseFloat(p[1]);
        }
        final int pid = (int) (CommonUtil.hash(fi) % n_pred_num);
        final pair<Integer, Float> feature = new pair<Integer, Float>(pid, fval);
        featureList.add(feature);
      }
      eumjul.featureList = featureList;

      Sentence.add(eumjul);

      if (owps_format) {
        if (Sentence.size() > 0) TestData.set(Sentence);
        Sentence = new ArrayList<Syllable>();
        if (use_comment) {
          test_data_comment.add(Comment.toString());
          Comment.setLength(0);
        }
      }
      count++;
      if (count % 10000 == 0) {
        System.out.print(".");
        if (count % 100000 == 0) System.out.print(" ");
        if (count % 500000 == 0) System.out.println("\t" + count);
      }
    }        // ---- end while ----
    f.close();

    if (Sentence.size() > 0) {
      if (Sentence.size() > 0) TestData.set(Sentence);
      if (use_comment) {
        test_data_comment.add(Comment.toString());
        Comment.setLength(0);
      }
    }

    n_test_event = count;
    TestData.flip();
    test_data = TestData;
  }

  /**
   * In-memory test loader; an unseen gold label gets id outcome_vec.size(), one past every known
   * outcome, so the test checks never count it as correct.
   */
  private void load_test_event(String file) throws Exception {
    ArrayList<ArrayList<Syllable>> TestData = new ArrayList<ArrayList<Syllable>>();

    StringBuilder Comment = new StringBuilder();
    int count = 0;
    int oid;
    Integer known_oid;

    BufferedReader f = null;
    f = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));

    ArrayList<Syllable> Sentence = new ArrayList<Syllable>();
    ArrayList<pair<Integer, Float>> featureList = new ArrayList<pair<Integer, Float>>();
    String line = null;
    while ((line = f.readLine()) != null) {
      if (line.length() == 0) {
        if (!owps_format) {
          // As in the training loader, repeated blank lines store empty sentences.
          TestData.add(Sentence);
          Sentence = new ArrayList<Syllable>();
        }
        if (use_comment) {
          test_data_comment.add(Comment.toString());
          Comment.setLength(0);
        }
        continue;
      } else if (line.charAt(0) == '#') {
        if (use_comment) {
          if (Comment.length() > 0) Comment.append("\n");
          Comment.append(line);
        }
        continue;
      }

      final String[] sp = line.split(" |\t");      // sp[0]: outcome, sp[1]~: features
      int it = 0;
      known_oid = outcome_map.get(sp[it]);
      if (known_oid == null) {
        oid = outcome_vec.size();
      } else {
        oid = known_oid;
        if (!outcome_vec.get(oid).equals(sp[it])) System.out.println("oid=" + oid + " : " + outcome_vec.get(oid)
                + " != " + sp[it]);
      }

      final Syllable eumjul = new Syllable();
      eumjul.outcome = oid;
      ++it;

      featureList = new ArrayList<pair<Integer, Float>>();
      for (; it < sp.length; it++) {
        String fi = sp[it];
        if (fi.indexOf("qid:") > -1) continue;
        float fval = 1.0f;
        if (general_feature && fi.indexOf(":") > -1) {    // feature with value: name:value
          final String[] p = fi.split(":");
          fi = p[0];
          fval = Float.parseFloat(p[1]);
        }
        final int pid = (int) (CommonUtil.hash(fi) % n_pred_num);
        final pair<Integer, Float> feature = new pair<Integer, Float>(pid, fval);
        featureList.add(feature);
      }
      eumjul.featureList = featureList;

      Sentence.add(eumjul);

      if (owps_format) {
        TestData.add(Sentence);
        Sentence = new ArrayList<Syllable>();
        if (use_comment) {
          test_data_comment.add(Comment.toString());
          Comment.setLength(0);
        }
      }
      count++;
      if (count % 10000 == 0) {
        System.out.print(".");
        if (count % 100000 == 0) System.out.print(" ");
        if (count % 500000 == 0) System.out.println("\t" + count);
      }
    }        // ---- end while ----
    f.close();

    if (Sentence.size() > 0) {
      TestData.add(Sentence);
      if (use_comment) {
        test_data_comment.add(Comment.toString());
        Comment.setLength(0);
      }
    }

    // Replaces the previous test count, since a new load replaces test_data.
    n_test_event = count;

    test_data = new MemoryBaseTrainData(TestData);
    System.gc();
  }
}     // ----- end class ssvm_train -----
