/*
 * Trains a latent structural SVM by mini-batch stochastic subgradient descent, where each sentence
 * is a list of candidate syllables and a hidden index picks which candidate carries the label.
 * train_latent_ssvm scores every candidate and outcome through make_R_matrix, picks a gold
 * candidate and the most violating (candidate, outcome) pair, and turns them into a difference
 * vector with make_diff_vector. Vectors with positive hinge loss are applied to the shared theta
 * array after each batch, with shrinkage held in a separate scale factor. eval finds the
 * best-scoring pair for one sentence, and predict writes that pair for every test sentence.
 */
package com.calmetor.lea.core.train;

import com.calmetor.lea.core.resource.ModelInfo;
import com.calmetor.lea.core.resource.ModelManager;
import com.calmetor.lea.util.data.SingleVector;
import com.calmetor.lea.util.data.Syllable;
import com.calmetor.lea.util.data.pair;
import com.calmetor.lea.util.data.uInteger;

import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/* Latent variable Structural Support Vector Machine
 */

public class latent_ssvm_train extends ssvm_train {
	
	/**
	 * Returns the total wall-clock training time in milliseconds; the learned theta, the training
	 * accuracy in acc and the console log are its other results.
	 */
	@Override
	public double train_latent_ssvm() {
		int correct = 0, total = 0;
		int argmax_count = 0;
		double time = 0.0;
		double time_qp = 0.0;
		double time_viol = 0.0;
		double time_psi = 0.0;		
		
		float [] prior_theta = null;

		if (domain_adaptation){
			System.err.println("[Domain adaptation mode]\n");
			
			// The starting weights are kept as w0 so the domain-adaptation regularizer pulls
			// toward them instead of toward zero.
			prior_theta = new float[n_theta];
			for ( int i=0; i<n_theta ; ++i )
				prior_theta[i] = theta[i];
		}

		if (domain_adaptation)	{
			System.out.println("iter primal_cost      |w|  |w-w0|  d(cost)   training acc.  training time\n");
			System.out.println("=========================================================================");
		}
		else	{
			System.out.println("iter primal_cost      |w|   d(cost)   training acc.  training time\n");
			System.out.println("==================================================================");
		}
		System.out.flush();
		
		double n = train_data.size();
		// The regularizer strength is the inverse of cost, so cost 10 gives lambda 0.1; f
		// accumulates hinge loss averaged over the n sentences.
		double lambda = 1.0 / cost;
		double f = 0.0;

		// The true weights are wscale times theta, so shrinking every weight costs one
		// multiplication; obj tracks the squared norm of theta.
		double old_f = 0.0, wscale = 1.0, old_wscale=1.0, obj = 0.0, diff_obj = 0.0;

		double dcost = 1.0;
		double best_acc = 0.0, test_acc;
		int i,j, sent_i, niter, i_buf, best_iter=0, y, fid;
		double eta, H_y, factor, s, t_i=1, iter_time;

		
		List<SingleVector> work_set = new ArrayList<SingleVector>();
		List<Double> loss = new ArrayList<Double>();
		
		for (niter=1; niter<=iter; niter++){
			long t = System.currentTimeMillis();

			total = 0; correct = 0; old_f=f; f=0;
			if (useShuffle) train_data.Shuffle();
			for ( sent_i = 0 ; sent_i < train_data.size() ; )	{
				boolean skip;
				// sent_i advances once per slot, so the last batch may have empty slots that are
				// skipped: with 10 sentences and buf 4 the third batch handles 2 sentences.
				for (i_buf=0; i_buf<buf; i_buf++) {
					skip=false;
					if ( sent_i++ >= train_data.size() ) skip = true;
					if ( skip || sent_i-1 >= train_data.size () ) continue;
					List<Syllable> sent = train_data.Shuffleget ( sent_i-1 );

					argmax_count++;

					// violators
					long t_viol = System.currentTimeMillis();
					// Make R matrix
					double [] r_vec = make_R_matrix ( sent );

					double tVal,max;

					int yi,y_hat,h_hat,hi_star;
					hi_star = -1;
					max = -1e10;
					// After the first iteration, the gold latent candidate is the one whose own
					// gold outcome scores highest.
					if (niter>1) {
						for (i=0; i<sent.size(); i++) {
							yi = sent.get( i ).outcome;
							tVal = r_vec[ n_outcome * i + yi ];
							if (tVal > max)	{
								hi_star = i;
								max = tVal;
							}
						}
					}
					else {
						// The remainder of nextInt can be negative, so it is negated to get a
						// valid index.
						hi_star = new Random().nextInt()%(sent.size());
						if (hi_star < 0) hi_star = -hi_star;
					}

					// h_hat = argmax_h r(x_i,y_i,0,h) + l(y_i,h;x_i)
					// h_hat,y_hat = argmax_(y,h) || r(x_i,0,y,h) + l(y_i,h=0;x_i,y) ||

					y_hat = -1;
					h_hat = -1;
					max = -1e10;

					// The first iteration searches outcomes only for a random candidate; later
					// iterations search every candidate. Each score gets +1 when the outcome
					// differs from that candidate's gold outcome, which is loss-augmented
					// inference.
					if (niter<=1) {
						h_hat = new Random().nextInt()%(sent.size());
						if (h_hat < 0) h_hat = -h_hat;
						for (y=0; y<n_outcome; y++) {
							double score = wscale * r_vec[ n_outcome * h_hat + y ];
							if (y!=sent.get(h_hat).outcome) score+=1.0;
							if (score > max) {
								y_hat = y;
								max = score;
							}
						}
					}
					else {
						for (j=0; j<sent.size(); j++) {
							for (y=0; y<n_outcome; y++) {
								double score = wscale * r_vec[ n_outcome * j + y ];
								if (y!=sent.get(j).outcome) score+=1.0;
								if (score > max) {
									h_hat = j;
									y_hat = y;
									max = score;
								}
							}
						}
					}
					time_viol += System.currentTimeMillis() - t_viol;

					// check argmax
					total++;
					// Training accuracy counts whether the loss-augmented argmax matched its own
					// candidate's gold outcome.
					if (sent.get( h_hat ).outcome==y_hat) correct++;

					// loss( y_i, y_hat )
					yi=sent.get( hi_star ).outcome;
					// The loss compares y_hat with the outcome of the chosen gold candidate
					// hi_star, not of h_hat.
					double cur_loss = (yi == y_hat) ? 0:1;

					// Temporary variable for calculation
					long t_psi = System.currentTimeMillis();
					SingleVector max_vect = make_diff_vector( sent, yi, hi_star, y_hat, h_hat );
					time_psi += System.currentTimeMillis() - t_psi;

					double cost_diff = calculate_cost(max_vect);
					cost_diff *= wscale;
					// H_y is the margin violation: with loss 1 and a scaled margin of 0.3 it is
					// 0.7 and the vector is queued.
					H_y = cur_loss - cost_diff;

					if (H_y > 0) {
						work_set.add( max_vect );
						loss.add ( H_y );
						f+=H_y/n;
					}
				} // mini-batch for-loop end

				// Training
				long t_qp = System.currentTimeMillis();

				// The step size decays with the batch counter t_i: lambda 0.1 and t_i 1 give eta
				// 5, so eta*lambda is 0.5. Capping eta*lambda at 0.99 keeps the shrink factor s at
				// 0.01 or more.
				eta = 1/(lambda*(1+t_i));
				if ((eta*lambda)>0.99) {
					System.err.print("e");
					eta=0.99/lambda;
				}
				s = 1-eta*lambda;

				if (s>0) {
					old_wscale = wscale;
					wscale *= s;
				}

				for (i=0; i<work_set.size(); i++) {
					SingleVector max_vect = work_set.get(i);
					double zy=0.0, old_wy=0.0;

					// Dividing by wscale makes the true weights move by eta*diff/buf even though
					// only theta is stored.
					factor = (1/wscale)*eta*max_vect.factor/buf;
					for (j=0; j<max_vect.vect.size(); j++) {
						fid = max_vect.vect.get(j).first;
						double val = max_vect.vect.get(j).second;

						zy = factor*val;

						old_wy = theta[ fid ];
						theta[ fid ] += zy;

						// Without domain adaptation, obj is updated per changed entry so the norm
						// never needs a full pass.
						if (!domain_adaptation) {
							obj -= old_wy*old_wy;
							obj += theta[ fid ] * theta[ fid ];
						}
					}
				}
				if (domain_adaptation)	{
					// Adds eta*lambda*w0 to the true weights, pulling them back toward the prior.
					factor = (1/wscale)*eta*lambda;
					for ( int i_theta=0 ; i_theta < n_theta ; ++i_theta )
						theta[ i_theta ] += factor*prior_theta[i_theta] ;
				}

				// When the scale gets very small it is folded into theta and reset to 1 before it
				// can underflow; obj scales by wscale squared to stay consistent.
				if (wscale<1e-7) {
					System.err.print("s");
					for (i=0;i<n_theta;i++) if (theta[ i ]!=0) theta[i] *= wscale;

					if (!domain_adaptation) obj*=wscale*wscale;

					wscale = 1;
					System.err.print(".");
				}
				work_set. clear();
				loss. clear();
				t_i++;

				time_qp += System.currentTimeMillis() - t_qp;
			} // loop each sentence		END

			iter_time = System.currentTimeMillis() - t;
			time += iter_time;

			if (domain_adaptation) {
				obj = 0.0;
				diff_obj = 0.0;
				for (j=0; j<n_theta; j++) {
					obj += theta[ j ] * theta[ j ];
					// Dividing w0 by wscale puts it in theta's units, so wscale squared times
					// diff_obj is the squared distance between the true weights and w0.
					diff_obj += (theta[ j ] - prior_theta[ j ]/wscale)
													*(theta[ j ] - prior_theta[ j ]/wscale);
				}
			}
			if (domain_adaptation) f += 0.5*lambda*(wscale*wscale*diff_obj);
			else f += 0.5*lambda*(wscale*wscale*obj);

			// dcost is a running mean of the relative change in the objective. In the first
			// iteration old_f is 0, so the change is 1; later, old_f 2 and f 1.8 with dcost 1 give
			// (1 + 0.1) / 2 = 0.55.
			dcost = (dcost+Math.abs(old_f-f)/Math.max(old_f,f))/2;

			// training
			acc = (double)correct/total;
			// Resetting the counters lets test_acc come out as 0 when evaluation is skipped.
			total = 0;
			correct = 0;

			// Evaluation
			if (!skip_eval 
							|| (period==0 && niter%10==0) 
							|| (period>0 && niter%period==0)
							|| (dcost<threshold) 
							|| (niter==iter)) {

				// Argmax over theta does not depend on a positive scale; folding here only keeps
				// theta in range.
				if (wscale<1e-7)	{
					System.err.print("s");
					for (i=0;i<n_theta;i++) if (theta[ i ]!=0) theta[i] *= wscale;
					obj*=wscale*wscale;
					wscale = 1;
				}

				for (i=0; i<test_data.size(); i++) {
					List<Syllable> sent = test_data.get(i);
					double [] r_vec = make_R_matrix ( sent );
					int y_hat = -1;
					int h = -1;
					double max = -1e10;
					for (j=0; j<sent.size(); j++) {
						for (y=0; y<n_outcome; y++) {
							if (r_vec[n_outcome * j + y] > max) {
								h = j;
								y_hat = y;
								max = r_vec[n_outcome * j + y];
							}
						}
					}

					total++;
					if (sent.get(h).outcome==y_hat)
						correct++;
					}
			}
			// The >= comparison moves best_iter to the latest iteration among equal accuracies.
			test_acc = (total>0) ? 100*(double)correct/total : 0.0;
			if (test_acc>=best_acc) {
				best_acc = test_acc;
				best_iter = niter;
			}

			if (domain_adaptation)
				System.out.print("\n "+niter+"  "+cost*f+" "+Math.sqrt(wscale*wscale*obj)+" "+Math.sqrt(wscale*wscale*diff_obj)+" "
						+dcost+" "+(acc*100)+"% "+test_acc+"% "+iter_time/1000+" "+time/1000+" ");
			else
				System.out.print("\n "+niter+" "+cost*f+" "+Math.sqrt(wscale*wscale*obj)+" "
							+dcost+" "+(acc*100)+"% "+test_acc+"% "+iter_time/1000+" "+time/1000+" ");

			if (correct>0) print_status();
			System.out.flush();

			/* stopping criterion */
			if(dcost<threshold)	{
				System.out.println("\nTraining terminats succesfully in "+time/1000+" seconds");
				break;
			}

			// A checkpoint happens on period boundaries, or when the current accuracy ties the
			// best after the first period. The scale is folded first so the saved theta holds the
			// true weights, and a file is written only when this iteration is the best so far.
			if(period>0 && niter<iter && (niter%period==0 || (best_acc==test_acc && niter>period))) {
				if (wscale<1) {
					System.err.print("s");
					for (i=0;i<n_theta;i++) if (theta[ i ]!=0) theta[i] *= wscale;
					obj*=wscale*wscale;
					wscale = 1;
				}

				if (model_file != null && best_acc==test_acc) {
					t = System.currentTimeMillis();

					StringBuilder temp = new StringBuilder();

					if (!model_file.isEmpty()) {
						System.out.print("model saving to "+model_file+"."+niter+" ... ");
						temp.append( model_file );
						temp.append(".");
						temp.append( Integer.toString(niter) );

						ModelInfo mInfo =  new ModelInfo();

						mInfo.n_pred_num = n_pred_num;
						mInfo.outcome_vec = outcome_vec;
						mInfo.pred_vec = pred_vec;
						mInfo.support_feature = support_feature;
						mInfo.params = params;

						mInfo.initTheta(theta, null, null );

						mInfo. hash_feature = hash_feature;

						ModelManager.save_bin( mInfo , temp.toString() );
					}

					System.out.println("done ("+(System.currentTimeMillis()-t)+").");
					}
			}
		}// main iteration end

		// Folds any remaining scale so that callers read true weights from theta.
		if (wscale<1) {
			System.err.print("s");
			for (i=0;i<n_theta;i++) if (theta[ i ]!=0) theta[i] *= wscale;
			obj*=wscale*wscale;
			wscale = 1;
		}

		// niter passes iter only when the loop ran out without the dcost break.
		if (niter>iter)	System.out.print("\nMaximum numbers of "+iter+" iterations reached in "+time/1000+" seconds");
		System.out.print("\nBest acc: "+best_acc+" % at "+best_iter);
		System.out.print("\nRuntime(%): SGD="+100*time_qp/time+" Argmax="+100*time_viol/time);
		System.out.println(" psi="+100*time_psi/time+" others="+100*(time-time_qp-time_viol-time_psi)/time);
		System.out.println("Number of calls to 'find_most_violated_constraint': "+argmax_count);

		if (domain_adaptation) prior_theta = null;
		return time;
	}

	/*
	Evaluation of a given sentence with the feature weights
	*/
	public double eval (List<Syllable> sent, uInteger y, uInteger h) {
		// Fills y and h with the best (outcome, candidate) pair and returns its score. The strict
		// comparison keeps the first pair on ties; an empty sentence leaves both at -1 and returns
		// -1e10.
		int i,j;
		
		double [] r_vec = make_R_matrix( sent );
		
	    y.set( -1 );
	    h.set( -1 );

		double max = -1e10;
		for (i=0; i<sent.size(); i++) {
			int row = i*n_outcome;
			for (j=0; j<n_outcome; j++) {
				if (r_vec[row+j] > max) {
					h.set( i );
					y.set( j );
					max = r_vec[ row+j ];
				}
			}
		}
		
		return max;
	}
	
	/*
	Create h-hidden and y-outcome candidates pair of z
	*/
	private SingleVector make_diff_vector ( List<Syllable> sent , int yi , int hi , int y , int h ) {
		// Builds psi(gold) minus psi(hat): the gold candidate's features count under outcome yi
		// and the predicted candidate's features count negatively under outcome y, all merged by
		// feature id.
		SingleVector vect = new SingleVector();

		// accumulated feature values per feature id
		Map<Integer, Float> vect_map = new HashMap<Integer, Float> ();

		// identical candidates give an empty difference vector
		if ( yi==y && hi==h )	return vect;
		else {
			// Sign_y
			// Outcome yi, index hi
			List<pair<Integer, Float>> gold_context = sent.get( hi ).featureList;
			int fid, outcome = yi;
			for ( int i=0 ; i < gold_context.size() ; ++i ) {
				pair<Integer, Float> feat = gold_context.get( i );
				int pid = feat.first;
				float fval = feat.second;
				Float value;

				if ( support_feature ) {
					// make_fid may reject a predicate-outcome pair with a negative id; such
					// features are dropped.
					fid = make_fid( pid , outcome );
					if ( fid>=0 ) {
						value = vect_map.get( fid );
						if ( value==null )	vect_map.put( fid , fval );
						else	vect_map.put( fid , value+fval );
					}
				}
				else {
					// Without support features the id is dense, so pid 7 with 3 outcomes and
					// outcome 2 gives 23.
					fid = pid*n_outcome+outcome;
					value = vect_map.get( fid );					
					if ( value==null )	vect_map.put( fid , fval );
					else	vect_map.put( fid , value+fval );
				}
			}

			// Sign_(y_hat,h_hat)
			// Outcome y, index h
			List<pair<Integer, Float>> hat_context=  sent.get( h ).featureList;
			outcome = y;
			for ( int i=0 ; i< hat_context.size() ; ++i ) {
				pair<Integer, Float> feat = hat_context.get( i );
				int pid = feat.first;
				float fval = feat.second;
				Float value;
				
				if ( support_feature ) {
					fid = make_fid( pid , outcome );
					if ( fid>=0 ) {
						value = vect_map.get( fid );
						if ( value==null )	vect_map.put( fid , -fval );
						else	vect_map.put( fid , value-fval );
					}
				}
				else {
					fid = pid*n_outcome+outcome;
					value = vect_map.get( fid );
					if ( value==null )	vect_map.put( fid , -fval );
					else vect_map.put( fid , value-fval );
				}
			}

			double norm = 0.0;
			for ( Iterator<Integer> it = vect_map.keySet().iterator() ; it.hasNext() ; ) {
				Integer key = it.next();				
				Float value = vect_map.get( key );
				
				// Entries that cancel out, such as features shared by both candidates under the
				// same outcome, are left out of the sparse vector and its squared norm.
				if ( value!=0 ) {
					vect.vect.add( new pair<Integer, Float>( key , value ) );
					norm+= value*value;
				}
			}
			vect.twonorm_sq = norm;
		}
		vect.factor =1;

		return vect;
	}

	/*
	Predict
	*/
	@Override
	public int predict ( BufferedWriter f ) throws Exception {
		int i, j;
		int correct = 0, total = 0, y, h, ans;
		int sent_i = 0;

		// Each line holds the predicted outcome, the gold outcome of the chosen candidate, the
		// candidate index, the candidate count and the score.
		f.write("# output answer latent_var candidate_num score (feature)\n");

		for (i=0; i<test_data.size(); i++) {
			List<Syllable> sent = test_data.get(i);

			uInteger y_hat = new uInteger( -1 );
			uInteger h_hat = new uInteger( -1 );
			double score = eval( sent , y_hat, h_hat );

			if (this.use_comment)
				f.write(test_data_comment.get(sent_i++)+"\n");

			y = y_hat.value;
			h = h_hat.value;
			ans = sent.get(h).outcome;

			// A gold outcome id at or beyond n_outcome has no label and is written as **UNK**.
			f.write(outcome_vec.get( y )+"\t"+(ans<n_outcome ? outcome_vec.get( ans ) : "**UNK**")+"\t"+h+"\t"+sent.size()+"\t"+score);

			// feature strings are only available when hash_feature is 0
			if (hash_feature==0 && h!=0)	{
				List<pair<Integer, Float>> context = sent.get(h).featureList;
				// Only the first feature of the chosen candidate whose string does not start with
				// "pred=" is written.
				for (j=0; j<context.size(); j++)	{
					int pid = context.get(j).first;
					String feature = pred_vec.get(pid);
					if (!feature.startsWith("pred="))	{
						f.write("\t"+feature);
						break;
					}
				}				
			}
			f.write("\n");

			total++;
			// Correct means the predicted outcome equals the gold outcome of the candidate that
			// was chosen, and the count of correct sentences is returned.
			if (y==ans) correct++;
		}
		System.out.println("Accuracy: "+100*(double)correct/total+"%\t("+correct+"/"+total+")\n");
		return correct;
	}

}
