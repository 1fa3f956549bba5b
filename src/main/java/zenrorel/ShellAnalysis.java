package zenrorel;

/**
 * The shell analysis of programs/PeptideLipidShells (-analysis).
 */
public class ShellAnalysis {
}
