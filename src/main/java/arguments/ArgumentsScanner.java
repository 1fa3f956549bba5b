package arguments;

/**
 * Extend this class for modest increases in functionality.
 */
public abstract class ArgumentsScanner extends Arguments {

	@Override
	public int localArgs(String[] args, int i) {
		return i;
	}

	@Override
	public void localSummary() {		
	}

}
