/*
 * Computes lipid tail order parameters by running the external g_order program once per tail and
 * averaging what it writes. setupOrderStuff builds the Chain list: one chain per lipid group and
 * tail, with an unsaturated chain right after any tail that has one, repeated as control chains
 * when useControl is set. getOrderParameters starts one thread per chain. Each thread writes an
 * index file from the box and the lipid or control indices, runs g_order, and adds the parsed
 * values to a Chain. join must follow; it waits for all threads and writes the averaged agr files.
 */
package order;

import arguments.ArgumentsScanner;

import io.MDWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import molecule.Box;
import molecule.MoleculeIndexer;
import molecule.ResIdentifier;

public class GromacsOrderParameters {
	Box b;
	Chain[] chain;
	String[] lipidGroups;
	public Thread[] gOrderThread;
	int[] lipids;
	int[] control;
	boolean running = false;
	boolean useControl = false;
	boolean useSingleFrame = false;
	File tprFile;
	File xtcFile;
	String outputPath;

	public GromacsOrderParameters(ArgumentsScanner args, Box b, File tprFile, String[] lipidGroups, boolean useSingleFrame) {
		this.b = b;
		this.lipidGroups = lipidGroups;
		this.tprFile = tprFile;
		this.outputPath = args.getOutputPath();
		this.useSingleFrame = useSingleFrame;
		if (useSingleFrame) {
			// In single-frame mode, g_order reads the current box, which getOrderParameters writes
			// to this file.
			this.xtcFile = new File("temp.gro");
		}
		else {
			this.xtcFile = args.getInFile();
		}
		setupOrderStuff();
		gOrderThread = new Thread[chain.length];
	}

	public GromacsOrderParameters(ArgumentsScanner args, Box b, File tprFile, String[] lipidGroups, boolean useSingleFrame, boolean useControl) {
		this.b = b;
		this.lipidGroups = lipidGroups;
		this.tprFile = tprFile;
		this.outputPath = args.getOutputPath();
		this.useSingleFrame = useSingleFrame;
		if (useSingleFrame) {
			this.xtcFile = new File("temp.gro");
		}
		else {
			this.xtcFile = args.getInFile();
		}
		this.useControl = useControl;
		setupOrderStuff();
		gOrderThread = new Thread[chain.length];
	}

	public void setupOrderStuff() {
		ArrayList<Chain> chains = new ArrayList<>();
		boolean controlBool = false;

		for (int l = 0; l < 2; l++) {
			for (int i = 0; i < lipidGroups.length; i++) {
				for (int j = 1; j <=2; j++) {
					String[] orderAtomTypes = ResIdentifier.getOrderAtomTypes(lipidGroups[i], j);
					// chains.size() gives each chain a distinct number, so its chainN.ndx and
					// chainN.xvg names never clash, the control pass included.
					chains.add(new Chain(lipidGroups[i], orderAtomTypes, false, chains.size(), j, outputPath, controlBool));
					
					String[] unsatAtomTypes = ResIdentifier.getOrderAtomTypesUnsat(lipidGroups[i], j);

					if (unsatAtomTypes != null) {
						chains.add(new Chain(lipidGroups[i], unsatAtomTypes, true, chains.size(), j, outputPath, controlBool));

						// Mark where the unsaturated values replace those of the saturated chain
						for (int k = 0; k < orderAtomTypes.length; k++) {
							// unsatAtomTypes[1] is matched against each saturated type used as a
							// regular expression. A match at k sets replaceIndex k-1 on the chain
							// added just before: k = 9 gives 8, so positions 8 and 9 of that chain
							// come from the unsaturated chain. With no match, replaceIndex stays
							// -2.
							if (unsatAtomTypes[1].matches(orderAtomTypes[k])) {
								chains.get(chains.size()-2).setReplaceIndex(k-1);
								break;
							}
						}
					}
				}
			}
			if (!useControl) { // Only one pass unless control chains are wanted
				break;
			}

			// The second pass repeats the same chains flagged as control. These index the control
			// molecules and get _control output names.
			controlBool = true;
		}

		chain = chains.toArray( new Chain[chains.size()] );
	}

	public void getOrderParameters(int[] lipids, int[] control) throws IOException {
		this.lipids = lipids;
		this.control = control;
		getOrderParameters();
	}

	public void getOrderParameters(int[] lipids) throws IOException {
		this.lipids = lipids;
		getOrderParameters();
	}

	public void getOrderParameters() throws IOException {
		if (useSingleFrame) {
			// The frame is written before any thread starts, so every g_order call reads it.
			MDWriter.writeTrajectory(b, xtcFile);
		}
		running = true;
		for (int i = 0; i < gOrderThread.length; i++) {
			gOrderThread(i);
		}
	}

	private void gOrderThread(int thread) {
		gOrderThread[thread] = new Thread() {
			@Override
			public void run() {
				try {
					FileWriter fw = new FileWriter(chain[thread].getIndexName());
					BufferedWriter bw = new BufferedWriter(fw);
					PrintWriter writer = new PrintWriter(bw);

					// Control chains index the control array and the others index lipids. Both
					// arrays must be set before the threads start.
					if (chain[thread].isControl()) {
						MoleculeIndexer.outputLipidOrderParameters(b, writer, control, chain[thread].getOrderAtomTypes(), chain[thread].getResname());
					}
					else {
						MoleculeIndexer.outputLipidOrderParameters(b, writer, lipids, chain[thread].getOrderAtomTypes(), chain[thread].getResname());
					}
					writer.close();
					bw.close();
					fw.close();

					new File(chain[thread].getXVGName()).delete(); // a failed g_order must not leave an earlier output to be read
					// executeGOrder blocks until g_order exits, so the xvg is complete before it
					// is read.
					executeGOrder(thread);

					if (!chain[thread].isUnsat()) {
						readOrderXVG(thread, thread, 0);
					}
					else {
						// Unsaturated values go into the preceding chain, starting at its
						// replaceIndex. This relies on the unsaturated chain directly following
						// its saturated one.
						readOrderXVG(thread, thread-1, chain[thread-1].getReplaceIndex());
					}
				} catch (IOException e) {
					System.out.println("ERROR:  No order parameters for chain " + thread + " (see chain" + thread + ".txt): " + e.getMessage());
				}

			}
		};

		gOrderThread[thread].start();
	}

	private void readOrderXVG(int thread, int targetThread, int counter) throws FileNotFoundException, IOException  {
		FileReader fr = new FileReader(chain[thread].getXVGName());
		BufferedReader indexReader = new BufferedReader(fr);
		int replaceIndex = chain[thread].getReplaceIndex();

		String s;
		// Reading stops at end of file, when the null line raises a NullPointerException
		try {
			while (true) {
				s = indexReader.readLine();

				// Data lines follow the @TYPE header. Each line holds an integer and then the
				// order value, and counter gives the position.
				if (s.contains("@TYPE")) {
					try {
						while (true) {
							s = indexReader.readLine();

							Scanner scan = new Scanner(s);
							scan.nextInt();
							// A saturated chain skips the two positions its unsaturated chain
							// fills. An unsaturated chain has replaceIndex -2, so none of its
							// lines are skipped.
							if ((counter != replaceIndex) && (counter != replaceIndex+1)) {
								chain[targetThread].addOrderValue(counter, scan.nextDouble());
							}
							counter++;
						}

					} catch (NullPointerException e) {
					}
				}
			}
		} catch (NullPointerException e) {
			indexReader.close();
			fr.close();
		}

	}

	private void executeGOrder(int thread) {
		String s = "";
		if (chain[thread].isUnsat()) {
			s = "-unsat";
		}
		try {

			ArrayList<String> cmd;
	        ProcessBuilder pb;

			try {
				// The arguments are passed as separate strings with no shell. Unsaturated chains
				// get -unsat appended.
				cmd = new ArrayList<>(Arrays.asList("g_order", "-f", String.valueOf(xtcFile), "-s", String.valueOf(tprFile), "-n", chain[thread].getIndexName(), "-o", chain[thread].getXVGName()));
				if (!s.isEmpty()) {
					cmd.add(s);
				}
				pb = new ProcessBuilder(cmd);
				pb.redirectErrorStream(true);
				// The output and errors of g_order go to chainN.txt, the file named in the error
				// message above.
				pb.redirectOutput(new File("chain" + thread + ".txt"));

				Process shell = pb.start();
				// A failure to start and an interrupt are both swallowed. The deleted xvg is then
				// missing, and reading it raises the reported error.
				shell.waitFor();
                shell.getInputStream().close();
                shell.getOutputStream().close();
                shell.getErrorStream().close();

			} catch (IOException e1) {
			}
		} catch (InterruptedException e) {
		}
	}

	public void dumpChainOrderParameters() {
		try {
			for (int i = 0; i < chain.length; i++) {
				// The first IOException stops output for the remaining chains.
				chain[i].printOrder();
			}
		} catch (IOException e) {}
	}

	public void join() {
		try {
			for (int i = 0; i < gOrderThread.length; i++) {
				// Threads are null until getOrderParameters runs, and finished threads need no
				// join.
				if(gOrderThread[i] != null && gOrderThread[i].isAlive()) {
					gOrderThread[i].join();
				}
			}
		} catch (InterruptedException e) {

		}
		// Output is written only after the waiting loop, so the sums hold every thread's values.
		dumpChainOrderParameters();
	}

	public boolean isRunning() {
		return running;
	}

	public void setLipidIndices(int[] lipids) {
		this.lipids = lipids;
	}

	public void setControlIndices(int[] control) {
		this.control = control;
	}



}
