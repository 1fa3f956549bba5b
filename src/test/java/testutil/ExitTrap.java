package testutil;

/**
 * Runs code that may call System.exit and returns the exit status it asked for, or null when it
 * returned normally, so that a test can check a program's error path without ending the JVM.
 */
@SuppressWarnings("removal")
public class ExitTrap {

	public interface Code {
		void run() throws Exception;
	}

	static class ExitException extends SecurityException {
		final int status;

		ExitException(int status) {
			this.status = status;
		}
	}

	public static Integer exitCode(Code code) throws Exception {
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			public void checkExit(int status) {
				throw new ExitException(status);
			}

			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			code.run();
			return null;
		} catch (ExitException e) {
			return e.status;
		} finally {
			System.setSecurityManager(before);
		}
	}
}
