/*
 * Turns a command-line argument array into public settings for structural SVM training,
 * prediction, model display, conversion and domain adaptation. parse_option walks the arguments
 * once, left to right, matching each against fixed short and long spellings, storing the value in
 * a field and printing a confirmation line. Arguments without a leading dash are gathered in order
 * into inputs. Help, version, a missing value, an unknown option or an unparsable number all end
 * the process through System.exit, so a caller regains control only after a successful parse.
 */
package com.calmetor.lea.core.train;

import java.util.ArrayList;

public class ssvm_cmdline {

    /**
     * Printed with CMDLINE_PARSER_VERSION, separated by a space, when -V or --version is given.
     */
    public static final String CMDLINE_PARSER_PACKAGE = "ssvm_tool";
    public static final String CMDLINE_PARSER_VERSION = "2013.3 java";

    /**
     * Negative means feature hashing stays off; the training driver turns hashing on for any value
     * of zero or more, set with --hash=, and uses it as the number of predicates.
     */
    public int hashSize = -1;

    /**
     * These paths stay null until their option supplies one; a later occurrence replaces an
     * earlier one.
     */
    public String model_file = null;
    public String output_file = null;
    public String source_file = null;
    /**
     * Copied to the trainer as is, even when zero.
     */
    public int period = 0;
    /**
     * Zero means not given: the training driver copies rm_inactive, bufSize, iterCount, cost,
     * threshold, beamSize and train_num into the trainer only when positive, so the trainer's own
     * values, not the defaults printed in the help text, apply when these stay at zero.
     */
    public int rm_inactive = 0;
    public int bufSize = 0;
    public int iterCount = 0;
    public float cost = 0;
    public float threshold = 0;
    /**
     * Starts positive, so the driver overwrites the trainer's eps with 0.01 even when -e is
     * absent; only a value of zero or below leaves the trainer's own eps.
     */
    public float epsilon = (float) 0.01;
    /**
     * Seed for java.util.Random when shuffling training data; zero disables the shuffle, and any
     * nonzero value, negative included, gives a repeatable order.
     */
    public int random = 0;
    public int train_num = 0;
    /**
     * Values above 1 switch prediction to N-best output; 0 and 1 both give the single best result.
     */
    public int nbest = 0;
    public int beamSize = 0;
    public boolean verbose = false;
    /** Set by -b/--binary; models are saved and loaded in the binary format either way. */
    public boolean binary = false;
    /**
     * The boolean options below only ever set their flag to true; nothing clears them.
     */
    public boolean useComment = false;
    public boolean owps_format = false;
    public boolean support_feature = false;
    public boolean general_feature = false;
    public boolean final_opt_check = false;
    public boolean skip_eval = false;
    public boolean latent = false;
    /**
     * The only flag that starts true; -noshuffle, with one dash, clears it.
     */
    public boolean shuffle = true;

    /**
     * Empty means training; each mode option overwrites it, so the last one wins, e.g. -p --show
     * leaves show.
     */
    public String Mode = "";
    public String modifyModeValue = null;
    /**
     * Null when no method option is given; --latent sets it to latent, and a later --fsmo,
     * --fsmo_joint, --fsmo_joint2 or --pegasos replaces it while latent stays true.
     */
    public String estimate = null;

    /**
     * Positional arguments in command-line order; the driver reads the first as the data file and
     * the second as the test file.
     */
    public ArrayList<String> inputs = new ArrayList<String>();

    /**
     * Holds one line per option plus section headings; curr_parse is the index of an option's own
     * line, e.g. -r is 10, -i is 25, --pegasos is 43, so inserting or removing an entry shifts the
     * line printed for every later option.
     */
    private static final String[] gengetopt_args_info_help = {
            "  -h, --help             Print help and exit",
            "  -V, --version          Print version and exit",
            "\nTraining options:",
            "  -c, --cost=FLOAT       set cost of SSVMs  (default=`1')",
            "  -m, --model=STRING     set model file name",
            "  -b, --binary           save/load model in binary format  (default=off)",
            "      --source=STRING    source model file for domain adaptation",
            "      --skip_eval        skip test set evaluation in the middle of training  \n                           (default=off)",
            "      --owps_format      use One Word Per Sentence (OWPS) format  (default=off)",
            "  -s, --support_feature  use support feature (default is all feature)  \n                           (default=off)",
            "  -r, --random=INT       use random_shuffle in train_data (disabled if use 0)  \n                           (default=`0')",
            "      --train_num=INT    set number of sentence in train_data for training (for \n                           experiments) (disabled if use 0)  (default=`0')",
            "      --general          general feature mode (feature:value format) (default \n                           is binary feature)  (default=off)",
            "  -v, --verbose          verbose mode  (default=off)",
            "\nPredict options:",
            "  -o, --output=STRING    prediction output filename",
            "      --nbest=INT        print N-best result  (default=`1')",
            "      --beam=INT         set number of beam in search (disabled if use 0)  \n                           (default=`0')",
            "\nStructural SVM options:",
            "  -e, --epsilon=FLOAT    set epsilon (fsmo, fsmo_joint)  (default=`0.01')",
            "      --buf=INT          set the number of new constraints to accumulated \n                           before recomputing the QP (fsmo, pegasos)  \n                           (default=`100')",
            "      --rm_inactive=INT  inactive constraints are removed (iteration) (fsmo, \n                           fsmo_joint)  (default=`50')",
            "      --final_opt        do final optimal check in shrinking (fsmo, fsmo_joint) \n                            (default=off)",
            "      --comment          use comment info in save_slack() (fsmo)  (default=off)",
            "\nPegasos options:",
            "  -i, --iter=INT         iterations for training algorithm (pegasos)  \n                           (default=`100')",
            "      --period=INT       save model periodically (pegasos)  (default=`0')",
            "      --latent           use CCCP-based Latent SSVM (doesn't support sequence \n                           labeling)  (default=off)",
            "      --hash=INT         use Feature Hashing SSVM and set number of predicates  \n                           (default=`1000001')",
            "\nConvert option:",
            "  -t, --threshold=FLOAT  set threshold (convert mode)  (default=`1e-04')",
            "\n Group: MODE",
            "  -p, --predict          prediction mode, default is training mode",
            "      --show             show-feature mode",
            "      --convert          convert mode ('txt model to bin model' or 'bin model \n                           to txt model (with -b)') and remove zero features \n                           (with --threshold threshold)",
            "      --convert2         convert2 mode (all_feaure model to support_feature \n                           model) and remove zero features (with --threshold \n                           threshold)",
            "      --convert3         convert3 mode (support_feature model to all_feature \n                           model) and remove zero features (with --threshold \n                           threshold)",
            "      --modify=STRING    modify mode (modify feature weight), the option file \n                           is a list of feature weight",
            "      --domain           domain adaptation (Prior model) for structural SVM \n                           (with fsmo/fsmo_joint/pegasos and source option)",
            "\n Group: Parameter Estimate Method",
            "      --fsmo             use Fixed-threshold SMO for structural SVM (shared \n                           slack)",
            "      --fsmo_joint       use FSMO + joint constraint (1-slack) using Gram \n                           matrix",
            "      --fsmo_joint2      use FSMO + joint constraint (1-slack) without Gram \n                           matrix (slow version)",
            "      --pegasos          use Pegasos in primal optimization (random shuffled \n                           train_data)" };

    /**
     * An option given twice keeps its last value, because each match simply assigns its field
     * again.
     */
    public void parse_option(String[] args) {
        if (args == null || args.length == 0) {
            // 넣은 인자가 없을 때 런타임 에러 방지를 위한 부분
            for (int i = 0; i < gengetopt_args_info_help.length; i++)
                System.out.println(gengetopt_args_info_help[i]);
            System.exit(0);
        }
        // cnt is also advanced inside the loop when a two-character option consumes the following
        // argument as its value, so that value is never read as an option or an input.
        int cnt = 0;
        int argc = args.length;
        String arg;
        String value = null;
        // Index into the help table of the option being handled, read by the catch block; it stays
        // -1 until some option matches.
        int curr_parse = -1;
        try {
            for (; cnt < argc; cnt++) {
                arg = args[cnt];

                if (arg.equals("-h") || arg.equals("--help")) {
                    curr_parse = 0;
                    for (int i = 0; i < gengetopt_args_info_help.length; i++)
                        System.out.println(gengetopt_args_info_help[i]);
                    System.exit(0);
                } else if (arg.equals("-V") || arg.equals("--version")) {
                    curr_parse = 1;
                    System.out.format("%s %s\n", CMDLINE_PARSER_PACKAGE,
                            CMDLINE_PARSER_VERSION);
                    System.exit(0);
                } else if (arg.equals("-c") || arg.startsWith("--cost=")) {
                    curr_parse = 3;
                    if (arg.length() == 2) {
                        // "-c" 2
                        cnt++;
                        // A short option at the end of the array has no value, so this option's
                        // help line is printed and the process exits with -1.
                        if (cnt >= argc) {
                            System.out.println(gengetopt_args_info_help[curr_parse]);
                            System.exit(-1);
                        }
                        // The next argument is taken even if it begins with a dash, e.g. -m -b
                        // sets model_file to -b and binary stays false.
                        value = args[cnt];
                    } else {
                        // length = 7 "--cost="
                        value = arg.substring(7);
                    }
                    // A malformed number throws NumberFormatException, which the catch below turns
                    // into a message and exit status -1.
                    cost = Float.parseFloat(value);
                    System.out.println("Set cost = " + cost);

                } else if (arg.equals("-m") || arg.startsWith("--model=")) {
                    curr_parse = 4;
                    if (arg.length() == 2) {
                        cnt++;
                        if (cnt >= argc) {
                            System.out.println(gengetopt_args_info_help[curr_parse]);
                            System.exit(-1);
                        }
                        value = args[cnt];
                    } else {
                        // length = 8 "--model="
                        value = arg.substring(8);
                    }
                    model_file = value;
                    System.out.println("Set model_file = " + model_file);
                } else if (arg.equals("-b") || arg.equals("--binary")) {
                    curr_parse = 5;
                    binary = true;
                    System.out.println("Set binary = true");

                } else if (arg.startsWith("--source=")) {
                    // --source has only the '=' form; the text after it, possibly empty, becomes
                    // source_file.
                    curr_parse = 6;
                    // 9 = "--source="
                    source_file = arg.substring(9);
                    System.out.println("Set source_file = " + source_file);
                } else if (arg.equals("--skip_eval")) {
                    curr_parse = 7;
                    skip_eval = true;
                    System.out.println("Set skip_eval = " + skip_eval);

                } else if (arg.equals("--owps_format")) {
                    curr_parse = 8;
                    owps_format = true;
                    System.out.println("Set owps_format = " + owps_format);

                } else if (arg.equals("-s") || arg.equals("--support_feature")) {
                    curr_parse = 9;
                    support_feature = true;
                    System.out.println("Set support_feature = " + support_feature);

                } else if (arg.equals("-r") || arg.startsWith("--random=")) {
                    curr_parse = 10;
                    if (arg.length() == 2) {
                        cnt++;
                        if (cnt >= argc) {
                            System.out.println(gengetopt_args_info_help[curr_parse]);
                            System.exit(-1);
                        }
                        value = args[cnt];
                    } else {
                        // "--random=" is 9 characters long, e.g. --random=7 gives 7.
                        value = arg.substring(9);
                    }
                    random = Integer.parseInt(value);
                    System.out.println("Set random = " + random);
                }

                else if (arg.startsWith("--train_num=")) {
                    // Long form only, e.g. --train_num=500 gives substring(12) = 500.
                    curr_parse = 11;
                    train_num = Integer.parseInt(arg.substring(12));
                    System.out.println("Set train_num = " + train_num);

                } else if (arg.equals("--general")) {
                    curr_parse = 12;
                    general_feature = true;
                    System.out.println("Set general_feature = " + general_feature);

                } else if (arg.equals("-v") || arg.equals("--verbose")) {
                    curr_parse = 13;
                    verbose = true;
                    System.out.println("Set verbose = " + verbose);


                } else if (arg.equals("-o") || arg.startsWith("--output=")) {
                    curr_parse = 15;
                    if (arg.length() == 2) {
                        cnt++;
                        if (cnt >= argc) {
                            System.out.println(gengetopt_args_info_help[curr_parse]);
                            System.exit(-1);
                        }
                        value = args[cnt];
                    } else {
                        // "--output=" is 9 characters long.
                        value = arg.substring(9);
                    }
                    output_file = value;
                    System.out.println("Set output_file = " + output_file);

                } else if (arg.startsWith("--nbest=")) {
                    curr_parse = 16;
                    // "--nbest=" is 8 characters long, e.g. --nbest=5 gives 5.
                    nbest = Integer.parseInt(arg.substring(8));
                    System.out.println("Set nbest = " + nbest);

                } else if (arg.startsWith("--beam=")) {
                    curr_parse = 17;
                    // "--beam=" is 7 characters long.
                    beamSize = Integer.parseInt(arg.substring(7));
                    System.out.println("Set beamSize = " + beamSize);
                } else if (arg.equals("-e") || arg.startsWith("--epsilon=")) {
                    curr_parse = 19;
                    if (arg.length() == 2) {
                        cnt++;
                        if (cnt >= argc) {
                            System.out.println(gengetopt_args_info_help[curr_parse]);
                            System.exit(-1);
                        }
                        value = args[cnt];
                    } else {
                        // "--epsilon=" is 10 characters long, e.g. --epsilon=0.001 gives 0.001.
                        value = arg.substring(10);
                    }
                    epsilon = Float.parseFloat(value);
                    System.out.println("Set epsilon = " + epsilon);

                } else if (arg.startsWith("--buf=")) {
                    curr_parse = 20;
                    // "--buf=" is 6 characters long, and "--rm_inactive=" below is 14.
                    bufSize = Integer.parseInt(arg.substring(6));
                    System.out.println("Set bufSize = " + bufSize);

                } else if (arg.startsWith("--rm_inactive=")) {
                    curr_parse = 21;
                    rm_inactive = Integer.parseInt(arg.substring(14));
                    System.out.println("Set rm_inactive = " + rm_inactive);
                } else if (arg.equals("-final_opt") || arg.equals("--final_opt")) {
                    curr_parse = 22;
                    final_opt_check = true;
                    System.out.println("Set final_opt_check = " + final_opt_check);

                } else if (arg.equals("--comment")) {
                    curr_parse = 23;
                    useComment = true;
                    System.out.println("Set useComment = " + useComment);
                }

                else if (arg.equals("-i") || arg.startsWith("--iter=")) {
                    curr_parse = 25;
                    if (arg.length() == 2) {
                        // "-i" to len
                        cnt++;
                        if (cnt >= argc) {
                            System.out.println(gengetopt_args_info_help[curr_parse]);
                            System.exit(-1);
                        }
                        value = args[cnt];
                    } else {
                        // --iter 를 뺀 스트링
                        value = arg.substring(7);
                    }
                    iterCount = Integer.parseInt(value);
                    System.out.println("Set iterCount = " + iterCount);
                } else if (arg.startsWith("--period=")) {
                    curr_parse = 26;
                    // --period= 뺀 스트링
                    period = Integer.parseInt(arg.substring(9));
                    System.out.println("Set period = " + period);

                }

                else if (arg.startsWith("--latent")) {
                    // Matched by prefix, so any argument beginning with --latent sets latent and
                    // selects latent as the estimate.
                    curr_parse = 27;
                    latent = true;
                    estimate = "latent";
                    System.out.println("Set latent = " + latent);
                } else if (arg.startsWith("--hash=")) {
                    curr_parse = 28;
                    // "--hash=" is 7 characters long; --hash=0 is accepted and still counts as set
                    // because hashSize then is no longer negative.
                    hashSize = Integer.parseInt(arg.substring(7));
                    System.out.println("Set hashSize = " + hashSize);

                } else if (arg.equals("-t") || arg.startsWith("--threshold=")) {
                    curr_parse = 30;
                    if (arg.length() == 2) {
                        cnt++;
                        if (cnt >= argc) {
                            System.out.println(gengetopt_args_info_help[curr_parse]);
                            System.exit(-1);
                        }
                        value = args[cnt];
                    } else {
                        // start 12 , "--threshold=" 12
                        value = arg.substring(12);
                    }
                    // Float.parseFloat accepts scientific notation, so --threshold=1e-04 yields
                    // 1.0E-4.
                    threshold = Float.parseFloat(value);
                    System.out.println("Set threshold = " + threshold);

                } else if (arg.equals("-p") || arg.equals("--predict")) {
                    curr_parse = 32;
                    Mode = "predict";
                    System.out.println("Set Mode = " + Mode);
                }

                else if (arg.equals("--show")) {
                    curr_parse = 33;
                    Mode = "show";
                    System.out.println("Set Mode = " + Mode);
                } else if (arg.equals("--convert")) {
                    curr_parse = 34;
                    Mode = "convert";
                    System.out.println("Set Mode = " + Mode);
                } else if (arg.equals("--convert2")) {
                    curr_parse = 35;
                    Mode = "convert2";
                    System.out.println("Set Mode = " + Mode);
                } else if (arg.equals("--convert3")) {
                    curr_parse = 36;
                    Mode = "convert3";
                    System.out.println("Set Mode = " + Mode);
                } else if (arg.startsWith("--modify=")) {
                    // Sets Mode and keeps the text after the 9-character prefix, e.g.
                    // --modify=w.txt gives w.txt.
                    curr_parse = 37;
                    Mode = "modify";
                    modifyModeValue = arg.substring(9);
                    System.out.println("Set Mode = " + Mode);
                    System.out.println("Set modifyModeValue = " + modifyModeValue);

                } else if (arg.equals("--domain")) {
                    curr_parse = 38;
                    Mode = "domain";
                    System.out.println("Set Mode = " + Mode);
                }

                else if (arg.equals("--fsmo")) {
                    // The estimate options overwrite one another; the last on the command line is
                    // passed to training.
                    curr_parse = 40;
                    estimate = "fsmo";
                    System.out.println("Set estimate = " + estimate);

                } else if (arg.equals("--fsmo_joint")) {
                    curr_parse = 41;
                    estimate = "fsmo_joint";
                    System.out.println("Set estimate = " + estimate);

                } else if (arg.equals("--fsmo_joint2")) {
                    curr_parse = 42;
                    estimate = "fsmo_joint2";
                    System.out.println("Set estimate = " + estimate);
                } else if (arg.equals("--pegasos")) {
                    curr_parse = 43;
                    estimate = "pegasos";
                    System.out.println("Set estimate = " + estimate);
                } else if (arg.equals("-noshuffle")) {
                    // Single-dash spelling, with no entry of its own in the help table.
                    curr_parse = 44;
                    shuffle = false;
                    System.out.println("Set dont use shuffle Mode");
                } else if (arg.startsWith("-")) {
                    throw new Exception("unknown option " + arg);
                } else {
                    // Empty strings, which String.split yields between repeated spaces, are
                    // skipped instead of being stored as inputs.
                    if (arg.length() > 0)
                        inputs.add(arg);
                }
            }
        } catch (Exception e) {
            // Reached for unknown options and for numbers parseInt or parseFloat cannot read; for
            // an unknown option curr_parse still holds the index of the previously matched option,
            // if any.
            System.out.println("Option parse Exception " + e.getMessage());
            // curr_parse may be unset (-1) or point past the help table
            if (curr_parse >= 0 && curr_parse < gengetopt_args_info_help.length)
                System.out.println(gengetopt_args_info_help[curr_parse]);
            System.exit(-1);
        }
    }

    public static void main(String[] args) {
        String argLine = "-r  ";
        ssvm_cmdline parser = new ssvm_cmdline();
        parser.parse_option(argLine.split(" "));
    }
}
