// Stand-in for the crash reporter's key sanitizer: trims a value and caps it at 1024 characters.
package o2;

public class j0_2 {
	public String a(String value) {
		if (value == null) {
			return null;
		}
		String trimmed = value.trim();
		return trimmed.length() > 1024 ? trimmed.substring(0, 1024) : trimmed;
	}
}
