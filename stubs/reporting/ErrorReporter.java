// Stand-in for the error reporter under its readable name: hands on to the crash reporter k2.e_2.
package reporting;

import k2.e_2;

public class ErrorReporter {
	private static final ErrorReporter instance = new ErrorReporter();

	public static ErrorReporter getInstance() {
		return instance;
	}

	public void log(String message) {
		e_2.a().b(message);
	}

	public void report(Throwable throwable) {
		e_2.a().c(throwable);
	}
}
